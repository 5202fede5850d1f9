/*
 * Launch screen. It sets a splash image for the package and sets up the cookie manager, AppConfig
 * and CachedData. It then stores the JPush registration ID as the device token, except in the
 * xingcun package, and picks the next screen. The shanxi and jilin packages go straight to fixed
 * screens. The others pass through LogIntent: missing server addresses trigger a QR scan, whose
 * JSON result saves them before LogIntent runs again. When addresses and saved credentials exist,
 * an async auto-login runs and its reply chooses the main, login or guide screen. Every route is
 * posted with a 1000 ms delay and then finishes the splash.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.utils.ScanersActivity;
import com.norrebex.cloudvideo.common.sc.ManagerCenterActivity;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.LoginResult;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.SPUtils;
import com.norrebex.util.ECookieManager;
import com.norrebex.util.ELog;

import org.json.JSONObject;

public class SplashScreen extends BaseActivity{

	private static final String TAG = SplashScreen.class.getSimpleName();
	private ImageView imgSplash;// 启动闪屏图片
	
	/**
	* 动态申请权限，相机权限
	 */
	private final String[] mDynamicPermissions = {
			Manifest.permission.CAMERA,
	};
	/**
	 * Runs only on API 23 or later. If any permission in the list is not granted, it requests the
	 * whole list with request code 1. Exceptions are only printed.
	 */
	private void requestDynamicPermission() {
		if (Build.VERSION.SDK_INT >= 23) {
			boolean flag = true;
			try {
				for (int i = 0; i < mDynamicPermissions.length; i++){
					int result = checkSelfPermission(mDynamicPermissions[i]);
					if (result != PackageManager.PERMISSION_GRANTED){
						flag = false;
					}
				}
				if (!flag){
					requestPermissions(mDynamicPermissions, 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AppConfig mAppConfig;
	/**
	 * Request code for the QR scan; onActivityResult runs LogIntent again for this code whatever
	 * the result code is.
	 */
	private final int SCAN_REQUEST_PORT_IP = 0xf001;
	private static final String ASYNC_INVOKE_TYPE_LOGIN = "login";
	/**
	 * user and pass are loaded by LogIntent and read later by the async login block.
	 */
	private String user;
	private String pass;
	private int asyncLoginSerial;
	/**
	 * Read from SPUtils key "FIRST_OPEN", defaulting to false. When it is true, or the package is
	 * youeryuan, the routes go straight to a screen instead of through GuideActivity.
	 */
	private boolean isFirstOpen;

	/**
	 * Kept in a field so that onDestroy can cancel it.
	 */
	private AlertDialog alert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A 32-bit window format with dithering keeps gradients in the splash image smooth.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.splashscreen);

		imgSplash = (ImageView)findViewById(R.id.img_splash);
		//根据不同的包名修改启动页的图片
		PackageConfig mPackageConfig=new PackageConfig(MainApp.mPackageNanme);
		mPackageConfig.setSplashActBg(imgSplash);

		mAppConfig = AppConfig.getInstance(this);

		lowLevelInit();

		// The xingcun package skips JPush, so the device token stays whatever AppConfig already
		// holds.
		if (!MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.xingcun"))
		checkJPush();

		isFirstOpen = SPUtils.getBoolean("FIRST_OPEN", false);

		// The shanxi and jilin packages skip both the address check and the login.
		if("com.norrebex.cloudvideo.shanxi".equals(MainApp.mPackageNanme) || "com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)) {
			gotoWebAct(MainApp.mPackageNanme);
		} else {
			LogIntent();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sets up the shared singletons before anything reads them. AppConfig.getInstance is called
	 * only for its setup effect.
	 */
	private void lowLevelInit() {
		ECookieManager.init(this);
		AppConfig.getInstance(this);
		CachedData.getInstance();
	}

	/**
	 * An empty or null registration ID only logs a warning and leaves the stored token as it was.
	 * Otherwise the ID is saved as the device token that the login calls send.
	 */
	private void checkJPush() {
		String deviceToken = JPushInterface.getRegistrationID(this);
		if (deviceToken == null || deviceToken.isEmpty()) {
			ELog.w(TAG, "get registration ID failed");
		}
		else {
			ELog.i(TAG, "device token is " + deviceToken);
			AppConfig.getInstance(this).setDeviceToken(deviceToken);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling the open prompt keeps the dialog from outliving the activity window.
		if (alert != null)
			alert.cancel();
	}

	/**
	 * After one second, opens the main screen in the same package order MainActivity uses:
	 * XingCun, then Val, then the default. Each branch starts the network monitor and finishes the
	 * splash.
	 */
	private void gotoMainView() {
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				//根据包名选择程序主页面
				PackageConfig mPackageConfig=new PackageConfig(MainApp.mPackageNanme);
				if (mPackageConfig.gotoPackageByXingCun()){
					//根据包名选择程序主页
					Intent intent = new Intent(SplashScreen.this, SCMainActivity.class);
					startActivity(intent);
					//启动StateMachine监听网络状态
					StateMachine.getInstance().startNotificationMonitor(SplashScreen.this);
					finish();
				} else if (mPackageConfig.gotoPackageByVal()){
					//根据包名选择程序主页
					Intent intent = new Intent(SplashScreen.this, TopMainActivity.class);
					startActivity(intent);
					StateMachine.getInstance().startNotificationMonitor(SplashScreen.this);
					finish();
				}else {
					Intent intent = new Intent(SplashScreen.this, AppMainActivity.class);
					startActivity(intent);
					//启动StateMachine监听网络状态
					StateMachine.getInstance().startNotificationMonitor(SplashScreen.this);
					finish();
				}
			}
		}, 1000);
	}

	/**
	 * After one second, ZhongYuan packages open TopMainActivity; all others open the login screen.
	 * No network monitor is started on this route.
	 */
	private void gotoLoginView() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//根据包名选择程序页面
				PackageConfig mPackageConfig=new PackageConfig(MainApp.mPackageNanme);
				if (mPackageConfig.getZhongYuanVersion()){
					Intent intent = new Intent(SplashScreen.this, TopMainActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = new Intent(SplashScreen.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 1000);
	}

	/**
	 * shanxi opens ManagerCenterActivity explicitly. jilin uses the implicit action
	 * "android.intent.action.MAIN_JILIN", which the system resolves to a matching activity.
	 */
	private void gotoWebAct(final String pkgTag) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				//根据包名选择程序主页
				Intent intent = new Intent();
				if (pkgTag.equals("com.norrebex.cloudvideo.shanxi")) {
					intent.setClass(SplashScreen.this, ManagerCenterActivity.class);
				} else if (pkgTag.equals("com.norrebex.cloudvideo.jilin")) {
					intent.setAction("android.intent.action.MAIN_JILIN");
				}
				startActivity(intent);
				finish();
			}
		}, 1000);
	}

	/**
	 * Uses the same bundle keys and serial matching as the login handler in MainActivity.
	 */
	private Handler asyncInvokeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			final String invokeType = b.getString("invokeType");
			final int serial = b.getInt("serial");
			final BaseResult result = b.getParcelable("result");
			Log.d("chnjun", "invokeType:" + invokeType);
			switch (invokeType) {
				case ASYNC_INVOKE_TYPE_LOGIN:
					if (serial == asyncLoginSerial && result instanceof LoginResult) {
						LoginResult loginResult = (LoginResult) result;
						// A successful result leads to the main route. Any other result, such as a
						// wrong password, a failure or null, leads to the login route.
						if (loginResult != null && loginResult.getResult() == BaseResult.SUCCESS) {
							if (isFirstOpen || "com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
								gotoMainView();
							} else {
								// The guide path starts the network monitor before it opens
								// GuideActivity with "view" set to "main".
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										StateMachine.getInstance().startNotificationMonitor(SplashScreen.this);
										PackageConfig mPackageConfig = new PackageConfig(MainApp.mPackageNanme);
										if (mPackageConfig.getPackageInVersion()) {
											Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
											intent.putExtra("view", "main");
											startActivity(intent);
											finish();
										} else {
											Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
											intent.putExtra("view", "main");
											startActivity(intent);
											finish();
										}
									}
								}, 1000);
							}
						} else {
							if (isFirstOpen || "com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
								gotoLoginView();
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										PackageConfig mPackageConfig = new PackageConfig(MainApp.mPackageNanme);
										if (mPackageConfig.getPackageInVersion()) {
											Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
											// The extra "view"="login" goes to GuideActivity on
											// this path; a successful login sends "main" instead.
											intent.putExtra("view", "login");
											startActivity(intent);
											finish();
										} else {
											Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
											intent.putExtra("view", "login");
											startActivity(intent);
											finish();
										}
									}
								}, 1000);
							}
						}
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Both server addresses must be set before any login. If either is empty, the user is asked to
	 * scan a QR code. If both are set but a saved name or password is missing, the login route is
	 * taken. Otherwise the app logs in with the saved credentials.
	 */
	private void LogIntent() {
		user = mAppConfig.getUserLoginName();// 从配置文件中获取用户名
		pass = mAppConfig.getUserLoginPassword();
		String dmsAddress = AppConfig.getInstance(this).getDmsAddress();
		if (dmsAddress.isEmpty() || AppConfig.getInstance(this).getPnsAddress().isEmpty()) {
			requestDynamicPermission();//动态申请相机权限
			requestDynamicPermission();//动态申请相机权限
			// The prompt cannot be cancelled, so its only way forward is the button, which opens
			// ScanersActivity for a result.
			alert = new AlertDialog.Builder(this).create();
			alert.setIcon(R.drawable.main_monitor);
			alert.setTitle("温馨提示");
			alert.setCancelable(false);
			alert.setMessage("请扫描机顶盒云视通>视频通话>我的设置>本地信息二维码进行登录验证！");

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 打开摄像头扫描二维码
					Intent it = new Intent(SplashScreen.this, ScanersActivity.class);
					startActivityForResult(it, SCAN_REQUEST_PORT_IP);
				}
			});
			alert.show();
		} else {
			// For example, a saved name "a" with an empty saved password still takes the login
			// route, not the auto-login.
			if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
				if (isFirstOpen || "com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
					gotoLoginView();
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							PackageConfig mPackageConfig = new PackageConfig(MainApp.mPackageNanme);
							if (mPackageConfig.getPackageInVersion()) {
								Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
								intent.putExtra("view", "login");
								startActivity(intent);
								finish();
							} else {
								Intent intent = new Intent(SplashScreen.this, GuideActivity.class);
								intent.putExtra("view", "login");
								startActivity(intent);
								finish();
							}
						}
					}, 1000);
				}
			} else {
				//使用保存的账号自动登录
				asyncLoginSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
					public BaseResult run() {
						return CPNSInteractive.getInstance().login(user, pass, mAppConfig.getDeviceToken());
					}
				}, ASYNC_INVOKE_TYPE_LOGIN, asyncInvokeHandler);
			}
		}
	}

	/**
	 *自动登录提示-写DMS等信息扫描二维码返回函数onActivityResult
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String jsonData;
		JSONObject entityObj;
		String retype = null;
		String cpns = null;
		String dms = null;

		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 from the scan request is parsed. The "result" extra must be a JSON
		// object with the string fields type, cpns and dms.
		if (resultCode == 2 && requestCode == SCAN_REQUEST_PORT_IP) {
			jsonData = data.getStringExtra("result");
			Log.i(TAG, "result jsonData=" + jsonData);
			if (jsonData == null) {
				BuildUtils.setToast(SplashScreen.this, "无效的二维码");
			} else {
				try {
					entityObj = new JSONObject(jsonData);
					retype = entityObj.getString("type");
					cpns = entityObj.getString("cpns");
					dms = entityObj.getString("dms");

					if (!entityObj.has("type")) {
						BuildUtils.setToast(SplashScreen.this, "无效的二维码");
						return;
					}
					if (!entityObj.has("cpns")) {
						BuildUtils.setToast(SplashScreen.this, "无效的二维码");
						return;
					}
					if (!entityObj.has("dms")) {
						BuildUtils.setToast(SplashScreen.this, "无效的二维码");
						return;
					}

					// Only type "account" saves the addresses. For
					// {"type":"account","cpns":"A","dms":"B"}, "B" becomes the DMS address and "A"
					// becomes the PNS address; any other type shows the invalid-code toast and
					// saves nothing.
					if (retype.equals("account")) {
						AppConfig.getInstance(this).setDmsAddress(dms);
						AppConfig.getInstance(this).setPnsAddress(cpns);
					} else {
						ELog.i(TAG, "type=" + retype);
						ELog.i(TAG, "cpns=" + cpns);
						ELog.i(TAG, "dms=" + dms);
						BuildUtils.setToast(SplashScreen.this, "无效的二维码");
					}

				} catch (Exception e) {
					e.printStackTrace();
					BuildUtils.setToast(SplashScreen.this, "无效的二维码");
				}
			}
		}
		// Runs again after every return from the scanner, including a cancel or a bad code. If the
		// addresses are still empty, a new prompt appears, so the user is asked again until a
		// valid code is saved.
		if (requestCode == SCAN_REQUEST_PORT_IP) LogIntent();
	}
}
