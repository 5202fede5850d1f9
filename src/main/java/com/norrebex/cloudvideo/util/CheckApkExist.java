/*
 * Helpers for working with other installed apps: checking whether a package is installed,
 * launching a package's launcher activity, and opening a fixed activity in another app with the
 * stored login credentials. The public static fields hold the package names, activity name and
 * download locations these helpers and their callers use.
 */
package com.norrebex.cloudvideo.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.norrebex.cloudvideo.config.AppConfig;

import java.util.Iterator;
import java.util.List;

public class CheckApkExist {
    public static String PkgMainAct_xueliang = "com.norrebex.mianyang.xueliang.MainActivity";
    public static String PkgURL = "https://fir.im/1nse";
    public static String PkgURL_xueliang = "http://downloads.example:9000/down/phoneapp.apk";
    public static String fPkgName = "com.test.android.app.jinertv";
    public static String fPkgName_xueliang = "xueliang.phone.honggv.com.appphone";

    /**
     * Returns false for a null or empty name; otherwise it returns true exactly when the package
     * manager resolves the name, because a missing package throws NameNotFoundException.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Delegates unchanged to checkApkExist.
     */
    public static boolean checkJinerTVExist(Context context, String packagename) {
        return checkApkExist(context, packagename);
    }

    //只适用于已经安装的程序, 不适用于还存在本地文件的安装包
    public static void openApp(Context context, String pkg) {
        //获取包管理器
        PackageManager pm = context.getPackageManager();
        //获取要跳转Activity的名称,通过隐式意图过滤出跳转的Activity
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        //给隐式意图添加类别
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Limiting the query to pkg means only that package's launcher activities are returned.
        mainIntent.setPackage(pkg);
        //获取跟隐式意图匹配的集合
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(mainIntent, 0);
        //取出名称
        // PackageManager.ResolveInfo类的name属性:代表清单文件中对应的Activity名称
        Iterator<ResolveInfo> iterator = resolveInfos.iterator();
        //要跳转的Activity清单文件类名即原理为通过隐式意图到所有应用程序中过滤，找出即满足条件主要意图-category为Launcher
        //也有在包信息中说明这个Activity要跳转到的包名，
        if (iterator.hasNext()) {//判断是否有下一个元素，如果有就执行下面的操作
            //获取ResolveInfo对象
            ResolveInfo resolveInfo = iterator.next();
            // Only the first matching activity is launched; if the package has none, the method
            // silently does nothing.
            if (resolveInfo != null) {
                //获取名称
                String pkActivityName = resolveInfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                //给意图添加类别
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                //给意图添加标记为Activity栈激活状态
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The explicit component names the activity found above, and
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
                intent.setComponent(new ComponentName(pkg, pkActivityName));
                context.startActivity(intent);
            }
        }
    }

    public static void ComponentApp(Context context) {
        try {
            //要启动第三方应用程序中的那个界面
            ComponentName componentName = new ComponentName(fPkgName_xueliang,PkgMainAct_xueliang);
            Intent intent=new Intent();
            //传参     需要跳转之后的页面来接收参数
            intent.putExtra("id", AppConfig.getInstance(context).getUserLoginName());
            intent.putExtra("password",AppConfig.getInstance(context).getUserLoginPassword());
            intent.setComponent(componentName);
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            // If the other app or its activity is not installed, the error is only printed and
            // nothing is launched.
            e.printStackTrace();
        }
    }
}
