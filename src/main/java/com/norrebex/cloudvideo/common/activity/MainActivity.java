/*
 * Login screen: it fills in the saved name and password, checks the input and the network, and
 * then runs the CPNS login off the UI thread through AsyncInvokeAdapter while a progress dialog is
 * shown. The reply comes back as a Message to asyncInvokeHandler, which acts on it only if its
 * serial matches the latest request. On success the handler saves the name, password and GUID,
 * starts the StateMachine notification monitor and opens a main screen picked by PackageConfig.
 * The userName and userPassword fields are shared by LogEntry and the handler, so the saved values
 * are the ones that were sent. The forgot-password and register links open their own screens.
 */
package com.norrebex.cloudvideo.common.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.CPNSInteractive;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.LoginResult;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;
import com.norrebex.util.EvmUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "MainActivity";
	private Button login;
	private EditText username, password;
	private TextView forget_password, register_now;
	/**
	 * Root layout of the screen; PackageConfig sets its background per package, and a tap on it
	 * toggles the soft keyboard.
	 */
	private ConstraintLayout Hide_displayLinout;
	/**
	 * Stays null until the first login attempt; each attempt replaces it with a new dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the trimmed name from the last LogEntry call; the handler saves exactly this value on
	 * success.
	 */
	private String userName = "";
	private String userPassword = "";
	private static final String ASYNC_INVOKE_TYPE_LOGIN = "login";
	/**
	 * Serial returned by AsyncInvokeAdapter.invoke for the most recent login; the handler compares
	 * it with the serial in each reply, so only the reply to that request is acted on.
	 */
	private int asyncLoginSerial;
	private AppConfig mAppConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		initLint();
		initCreateView();
	}

	/**
	 * Binds the root layout and applies the package-specific background before any input views are
	 * set up.
	 */
	private void initLint() {
		// 设置点击输入法以外的区域隐藏
		Hide_displayLinout = (ConstraintLayout) findViewById(R.id.Hide_displayLinout);
		new PackageConfig(MainApp.mPackageNanme).setLoginActBg(Hide_displayLinout);
		Hide_displayLinout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取输入法
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				// 显示或者隐藏输入法
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

	}

	private void initCreateView() {
		// A launch extra "log" equal to "log" starts the network monitor and opens AppMainActivity
		// at once. This activity is not finished, and it still builds its views below.
		if (getIntent().getExtras() != null) {
			String type = getIntent().getExtras().getString("log");
			if (type != null && type.equals("log")) {
				//启动StateMachine监听网络状态
				StateMachine.getInstance().startNotificationMonitor(this);
				Intent intent = new Intent(this, AppMainActivity.class);
				startActivity(intent);
			}
		}

        mAppConfig = AppConfig.getInstance(this);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		forget_password = (TextView) findViewById(R.id.forget_password);
		register_now = (TextView) findViewById(R.id.register_now);
		forget_password.setOnClickListener(this);
		register_now.setOnClickListener(this);

		// These locals shadow the fields, so filling in the boxes does not change the values the
		// login sends; LogEntry reads the boxes again.
		String userName = mAppConfig.getUserLoginName();
		String userPassword = mAppConfig.getUserLoginPassword();
		username.setText(userName);
		password.setText(userPassword);

		// An empty saved name puts focus on the name box; otherwise focus goes to the password
		// box.
		if (userName == null || userName.isEmpty()) {
			username.requestFocus();
		} else {
            password.requestFocus();
        }
	}

	/**
	 * Reads both boxes and trims them into the fields, then needs both to be non-empty and a
	 * network to be available before it starts a login. For example, a name of "  " trims to ""
	 * and only shows the empty-input toast.
	 */
	private void LogEntry() {
		userName = username.getText().toString().trim();
		userPassword = password.getText().toString().trim();
		if (!userName.isEmpty() && !userPassword.isEmpty()) {
			if (EvmUtils.isNetworkAvailables(this)) {
				// The dialog is indeterminate and not cancelable, so it stays up until the handler
				// dismisses it.
				progressDialog = ProgressDialog.show(MainActivity.this, "请稍等", "正在登陆请稍后...", true, false);
				// The code block reads the fields and the device token when it runs on the
				// adapter, not when it is created.
				asyncLoginSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
					public BaseResult run() {
						return CPNSInteractive.getInstance().login(userName, userPassword,
								AppConfig.getInstance(getApplicationContext()).getDeviceToken());
					}
				}, ASYNC_INVOKE_TYPE_LOGIN, asyncInvokeHandler);
			} else {
				Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "用户登录:用户名和用户密码不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// login starts the async login; the two text links each open their own screen.
		switch (v.getId()) {
		case R.id.login: {
			LogEntry();
			break;
		}
		case R.id.forget_password: {
			Intent intent = new Intent();
			intent.setClass(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.register_now: {
			Intent intent = new Intent();
			intent.setClass(this, UserRegisterActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Receives the adapter's messages. Each bundle carries "invokeType", "serial" and a Parcelable
	 * "result", and the handler routes on the type string.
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
				// A reply with another serial, or one that is not a LoginResult, is ignored.
				if (serial == asyncLoginSerial && result instanceof LoginResult) {
					progressDialog.dismiss();
					LoginResult loginResult = (LoginResult) result;
					if (loginResult != null) {
						final int resultCode = loginResult.getResult();
						switch (resultCode) {
						// The credentials and GUID are saved before the monitor starts and the
						// next screen opens. finish() takes the login screen off the back stack.
						case BaseResult.SUCCESS:
							Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
							mAppConfig.setUserLoginName(userName);
							mAppConfig.setUserLoginPassword(userPassword);
							mAppConfig.setUserGUID(loginResult.getUserGUID());
							ELog.i(TAG, "GUID:" + loginResult.getUserGUID());
							//启动StateMachine监听网络状态
							StateMachine.getInstance().startNotificationMonitor(MainActivity.this);
							PackageConfig mPackageConfig = new PackageConfig(MainApp.mPackageNanme);
							// XingCun packages go to SCMainActivity, then Val packages go to
							// TopMainActivity, and all others go to AppMainActivity. This is the
							// same order SplashScreen.gotoMainView uses.
							Intent mWebIntent = new Intent(MainActivity.this, mPackageConfig.gotoPackageByXingCun() ? SCMainActivity.class
									: mPackageConfig.gotoPackageByVal() ? TopMainActivity.class : AppMainActivity.class);
							MainActivity.this.startActivity(mWebIntent);
							finish();
							break;
						// On wrong credentials the entered text is kept, so the user can correct
						// it and tap login again.
						case BaseResult.PASSWORD_ERROR:// 用户名或密码错误
							Toast.makeText(MainActivity.this, "用户名或密码错误，请重新输入！", Toast.LENGTH_SHORT).show();
							break;
						default:
							Toast.makeText(MainActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						Toast.makeText(MainActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

}
