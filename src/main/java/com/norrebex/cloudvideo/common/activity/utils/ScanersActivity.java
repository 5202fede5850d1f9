/*
 * Screen that reads a QR code either live through the camera view or from an image picked in the
 * gallery, then returns the decoded text to the calling screen as the "result" extra with result
 * code 2 and finishes. onCreate picks a layout and status-bar colouring for the running package,
 * and init wires the back and gallery buttons and registers this activity as the scan delegate.
 * onStart and onStop start and stop the camera. A gallery pick is turned into a file path in
 * onActivityResult, decoded on a worker thread and posted to mHandler, which feeds it into the
 * same success path as a camera scan. A friend-request dialog sends its request through
 * AsyncInvokeAdapter, and asyncGroupInvokeHandler matches the reply by serial.
 */
package com.norrebex.cloudvideo.common.activity.utils;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.util.PackageConfig;

public class ScanersActivity extends BaseActivity implements QRCodeView.Delegate,View.OnClickListener{
	private static final String TAG = "ScanersActivity";
	private QRCodeView mQRCodeView;
	/**
	 * Serial returned by the latest friend-request invocation; asyncGroupInvokeHandler ignores
	 * replies whose serial differs.
	 */
	private int requestJoinUser;
	/**
	 * Invoke type tag handed to AsyncInvokeAdapter and matched again in asyncGroupInvokeHandler's
	 * switch.
	 */
	private final static String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";
	private final int REQUEST_CODE_PATH = 10000007;
	private final int REQUEST_CODE_INFO = 10000008;

	/**
	 * Extra key under which the decoded text goes back to the caller.
	 */
	public static final String INTENT_RESULT_KEY = "result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		// With a translucent status bar the window draws beneath it, so a view 60 pixels high is
		// pinned to the top of the decor view to colour that strip.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		ViewGroup decorView = (ViewGroup) window.getDecorView();
		View statusBarView = new View(window.getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
		layoutParams.gravity = Gravity.TOP;
		statusBarView.setLayoutParams(layoutParams);
		decorView.addView(statusBarView);
		// When PackageConfig reports true, the sc_ layout is used and two named packages get solid
		// colours for the strip, iv_1 and title_image; any other package in this branch gets the
		// sc_title_imag drawable on the strip only. Otherwise the plain layout with the
		// title_image1 strip is used.
		if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
			if ("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)) {
				statusBarView.setBackground(getResources().getDrawable(
						R.color.title_background));
			}else if ("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
				statusBarView.setBackground(getResources().getDrawable(
						R.color.youeryuanBg));
			}else {
				statusBarView.setBackground(getResources().getDrawable(
						R.drawable.sc_title_imag));
			}
			setContentView(R.layout.sc_activity_zxing_scan);
			if ("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)) {
				findViewById(R.id.iv_1).setBackgroundResource(
						R.color.title_background);
				findViewById(R.id.title_image).setBackgroundResource(
						R.color.title_background);
			}else if ("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
				findViewById(R.id.iv_1).setBackgroundResource(
						R.color.youeryuanBg);
				findViewById(R.id.title_image).setBackgroundResource(
						R.color.youeryuanBg);
			}

		} else {
			statusBarView.setBackground(getResources().getDrawable(
					R.drawable.title_image1));
			setContentView(R.layout.activity_zxing_scan);
		}
		// Must run after setContentView because it looks up views in the chosen layout; both
		// layouts have to contain iv_scaner_back, add_friend and zxingview.
		init();
	}

	private void init() {
		findViewById(R.id.iv_scaner_back).setOnClickListener(this);
		findViewById(R.id.add_friend).setOnClickListener(this);
		mQRCodeView = (ZXingView) findViewById(R.id.zxingview);
		mQRCodeView.setDelegate(this);
	}

	@Override
	protected void onStop() {
		// The camera is released whenever the screen stops and is reopened in onStart.
		mQRCodeView.stopCamera();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mQRCodeView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 打开后置摄像头开始预览，但是并未开始识别
		mQRCodeView.startCamera();
		// showScanRect draws the scan frame and startSpot begins recognition, whose results arrive
		// in onScanQRCodeSuccess.
		mQRCodeView.showScanRect();
		mQRCodeView.startSpot();
	}

	private void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 200 milliseconds to confirm a result.
		vibrator.vibrate(200);
	}

	@Override
	public void onScanQRCodeSuccess(String result) {
		// Shared end point for camera scans and gallery decodes, including the fallback text
		// mHandler passes when decoding finds nothing. The text is returned with result code 2,
		// not RESULT_OK. The vibration and startSpot run after finish is requested, while the
		// activity is still alive.
		Log.i(TAG,"result:" + result);
		Intent intent = new Intent();
		intent.putExtra(INTENT_RESULT_KEY,result);
		setResult(2,intent);
		finish();
        vibrate();
		mQRCodeView.startSpot();
	}


	@Override
	public void onScanQRCodeOpenCameraError() {
		// Only tells the user; the activity stays open.
		Toast.makeText(getApplicationContext(),"打开相机出错", Toast.LENGTH_SHORT).show();
		Log.e(TAG, "打开相机出错");
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_scaner_back) {
			finish();
		} else if (id == R.id.add_friend) {
			choseHeadImageFromGallery();
		}
	}
	// 打开相册的方法
	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setAction(Intent.ACTION_PICK);
		intentFromGallery.setType("image/*");
		// Request code 17 is the only one onActivityResult handles; a cancelled pick does not
		// return RESULT_OK and is ignored there.
		startActivityForResult(intentFromGallery, 17);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 如果是直接从相册获取
			switch (requestCode) {
				case 17:
					Uri uri = data.getData();
					String file_path;
					// A URI with an authority, such as a content URI, is resolved by querying its
					// DATA column. One without an authority, such as a bare file URI, already
					// carries the path.
					if(!TextUtils.isEmpty(uri.getAuthority())){
						//查询选择图片
						Cursor cursor = getContentResolver().query(
								uri,
								new String[] {MediaStore.Images.Media.DATA},
								null,
								null,
								null);
						//返回 没找到选择图片
						if (null == cursor) {
							Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
							return;
						}
						//光标移动至开头 获取图片路径
						int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// The path comes only from the first row, and only when the DATA column
						// exists.
						file_path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
						// Closed before the path check, so the early return below leaves no open
						// cursor.
						cursor.close();
					}else{
						file_path = uri.getPath();
					}
					// The path is null when the query found no row or no DATA column, or the column
					// holds no path.
					if(file_path == null){
						Toast.makeText(this, "图片路径无效", Toast.LENGTH_SHORT).show();

						return;
					}
					//识别图片中的二维码
					codeDiscriminate(file_path);

					break;
			}
		}
	}


	private void codeDiscriminate(final String path){
		// Decoding an image file is kept off the main thread. The result, which may be null, is
		// posted as what = 1 to mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				String result= QRCodeDecoder.syncDecodeQRCode(path);
				Log.i("zbar_result",Build.VERSION.SDK_INT+"--->"+result);
				Message m = mHandler.obtainMessage();
				m.what = 1;
				m.obj = result;
				mHandler.sendMessage(m);
			}
		}).start();
	}

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it is bound
	 * to the looper of the thread that constructs the activity. A null decode result is replaced
	 * by a fixed fallback text, so the caller always gets some result.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(1 == msg.what){
				if(msg.obj != null) {
					// Recognition is stopped before the shared success path runs.
					mQRCodeView.stopSpot();
					onScanQRCodeSuccess(msg.obj.toString());
				}else
					onScanQRCodeSuccess("无法识别");
			}
		};
	};

	/**
	 * Turns a URI into a file path. A missing scheme or the file scheme yields the URI's own path,
	 * and the content scheme yields the DATA column of the first row. A null uri, any other
	 * scheme, a null cursor, an empty result or a missing column yields null.
	 */
	public static String getRealFilePath( final Context context, final Uri uri ) {
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme ) ) {
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				cursor.close();
			}
		}
		return data;
	}

	/**
	 * Asks the user to confirm a friend request to guid. On confirm, addFriend runs through
	 * AsyncInvokeAdapter with the stored user GUID and login password, and its serial is kept in
	 * requestJoinUser so that only the reply to this latest request is acted on. Cancelling only
	 * logs.
	 */
	private void showMultiDiaUser(String name,final String guid){
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setIcon(R.drawable.me)
				.setMessage("你确认申请“"+name+"”加好友吗！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
							@Override
							public BaseResult run() {
								return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(ScanersActivity.this).getUserGUID(),
										guid, AppConfig.getInstance(ScanersActivity.this).getUserLoginPassword());
							}
						},ASYNC_INVOKE_TYPE_JOIN_USER,asyncGroupInvokeHandler);
					}
				})
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("alertdialog", " 请保存数据！");
					}
				})
				.show();
	}
	private Handler asyncGroupInvokeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Each reply carries invokeType, serial and result in its message bundle.
			Bundle data = msg.getData();
			String invokeType = data.getString("invokeType");
			int serial = data.getInt("serial");
			BaseResult result = data.getParcelable("result");
			switch (invokeType) {
				case ASYNC_INVOKE_TYPE_JOIN_USER:
					// A reply to an earlier request has a different serial and is dropped.
					if(serial != requestJoinUser)
						break;
					if(result instanceof AddFriendResult){
						AddFriendResult addFriendResult = (AddFriendResult) result;
						// SUCCESS shows a sent confirmation, code 5 shows the result's own error
						// message, and any other code is ignored.
						switch (addFriendResult.getResult()){
							case BaseResult.SUCCESS:
								Toast.makeText(ScanersActivity.this,"加入好友申请已发出", Toast.LENGTH_SHORT).show();
								break;
							case 5:
								Toast.makeText(ScanersActivity.this,addFriendResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
								break;
						}
					}
					break;
			}
		}
	};
}
