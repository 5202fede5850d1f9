package com.norrebex.cloudvideo.app;

import android.app.Application;
import android.content.Context;

import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.util.EvmUtils;

/**
 * The application: keeps the package name the flavour checks switch on, the application context
 * for context-free helpers, the push flags, and the H5 base address taken from AppConfig.
 */
public class MainApp extends Application {
    private static MainApp instance;
    /** The installed package name; PackageConfig and the screens branch on it. */
    public static String mPackageNanme;
    /** H5 base address; the screens append "#/route". Follows the addresses kept in AppConfig. */
    public static String mDEFAULT_H5URL_ADDRESS = "";
    /** True while the app itself polls PNS; MessageReceiver shows local call reminders when false. */
    public static boolean isGetNotification = true;
    /** Set when a push notification is tapped; the PNS poller then pauses. */
    public static boolean isXGPushClient = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mPackageNanme = getPackageName();
        mDEFAULT_H5URL_ADDRESS = AppConfig.getInstance(this).getH5Address();
    }

    public static MainApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public boolean isNetworkConnected(Context context) {
        return EvmUtils.isNetworkAvailables(context);
    }
}
