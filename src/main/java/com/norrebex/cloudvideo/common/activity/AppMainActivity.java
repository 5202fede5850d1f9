/*
 * Hosts the app's bottom tab bar. Each tab click maps to an index, and setChioceItem turns that
 * index into the one fragment shown in R.id.content while hiding the rest. Which tabs are visible,
 * their labels and icons, and the click-to-index mapping all depend on MainApp.mPackageNanme, so
 * initCreateView, clearChioce, setChioceItem and onClick must agree on the same per-package
 * layout. On creation it registers a screen-state receiver and picks a starting tab from the
 * ChioceItem extra or from the package. It then runs a PgyUpdateManager update check, requesting
 * storage and audio permissions first when getRequestPermissions returns true. Back presses are
 * delayed, so a single press is forwarded to the active fragment and a quick double press opens
 * the home screen instead.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.fragment.healthy.HealthWalk;
import com.norrebex.cloudvideo.common.fragment.info.FimalyCallFragment;
import com.norrebex.cloudvideo.common.fragment.info.MoreWebFragment;
import com.norrebex.cloudvideo.common.fragment.info.VideoTopMainFragment;
import com.norrebex.cloudvideo.common.fragment.info.VoiceCallFragment;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.common.fragment.monitor.ServiceFragment;
import com.norrebex.cloudvideo.common.sc.SCMyFragment;
import com.norrebex.cloudvideo.common.fragment.school.HomeSchoolFragment;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.services.Receivers;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

/**
 * Implements View.OnClickListener itself, so one onClick dispatches every tab layout by view id.
 */
public class AppMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

    private static final String TAG = "AppMainActivity";

	/**
	 * Icon, label and container views for each tab, looked up once in initCreateView; clearChioce
	 * resets them all and setChioceItem highlights one set.
	 */
	private ImageView firstImage;
	private ImageView secondImage;
	private ImageView thirdImage;
	private ImageView fiveImage;
	private ImageView moreImage;
	private ImageView homeSchoolImage;
	private ImageView sptImage;

	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	private TextView sptText;
	private TextView moreText;
	private TextView fiveText;
	private TextView homeSchoolText;

	/**
	 * Opaque ARGB colours, where the 0xff high byte is full alpha: gray is the unselected label
	 * colour and whirt is the background clearChioce gives every tab.
	 */
	private int gray = 0xff7597b3;
	private int whirt = 0xffffffff;

	private RelativeLayout firstLayout, secondLayout, thirdLayout, fiveLayout,
			homeSchoolLayout,sptLayout, moreLayout;

	/**
	 * Fetched in initCreateView, so initCreateView must run before the first setChioceItem call.
	 */
	private FragmentManager fragmentManager;

	/**
	 * Index last passed to setChioceItem, read by BackTimeRunBle to choose the fragment for Back.
	 * It is stored even for an index with no case, such as 3.
	 */
	private int currentSelectIndex = 0;

	/**
	 * One instance per tab, created lazily by setChioceItem or captured in onAttachFragment when
	 * the manager restores them; null means that tab has not been added yet.
	 */
	private VideoTopMainFragment mVideoTopMainFragment;
	private FimalyCallFragment mFirstFragment;
	private LookHouseFamily mSecondFragment;
	private HealthWalk mThirdFragment;
	private SCMyFragment mFiveFragment;
	private HomeSchoolFragment mHomeSchoolFragment;
	private MoreWebFragment moreWebFragment;


	/**
	 * Created in onCreate before registerListener uses it, and unregistered in onDestroy.
	 */
	private Receivers mScreenReceiver;
	private VoiceCallFragment mVoiceCallFragment;
	private ServiceFragment serviceFragment;

	/**
	 * Permissions checked before the update check; if they must be requested, the check waits for
	 * onRequestPermissionsResult.
	 */
	static final String[] UPDATA_VERSION_PERMISSIONS =
			new String[]{
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.RECORD_AUDIO};
	/**
	 * Request code matched in onRequestPermissionsResult, so only this request leads to the update
	 * check.
	 */
	final int UPDATA_VERSION_PERMISSIONS_CODE = 177;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_main);

		AppManager.getAppManager().addActivity(this);

		// Views and fragmentManager must be ready before setChioceItem below touches them.
		initCreateView();

		mScreenReceiver = new Receivers();

		registerListener();

		// -1 marks an absent extra. Any other value is used unchecked as a tab index, so an index
		// with no case in setChioceItem leaves every fragment hidden.
		int chioce = getIntent().getIntExtra("ChioceItem", -1);
		// Default tab by package: henan.cw and guangxi open index 1; sicuang, common, shanxi and
		// liaoning open the video tab 6; every other package opens index 0.
		if (chioce == -1) {
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				setChioceItem(1);
			}else if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.guangxi")){
				setChioceItem(1);
			}else if (MainApp.mPackageNanme
					.equals("com.norrebex.cloudvideo.sicuang")
					|| MainApp.mPackageNanme
					.equals("com.norrebex.cloudvideo.common") || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.shanxi")|| MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.liaoning") ){
				setChioceItem(6);
			} else {
				setChioceItem(0);
			}

		} else {
			setChioceItem(chioce);
		}

		// When getRequestPermissions returns true, the update check is deferred to
		// onRequestPermissionsResult; otherwise it runs now in silent mode.
		if (PermissionUtil.getInstance().getRequestPermissions(
				UPDATA_VERSION_PERMISSIONS,
				AppMainActivity.this)){
			ActivityCompat.requestPermissions(AppMainActivity.this,
					UPDATA_VERSION_PERMISSIONS,
					UPDATA_VERSION_PERMISSIONS_CODE);
		}else{
			PgyUpdateManager(false);
		}

	}

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh runnable on each start; onKeyDown posts and cancels whichever instance is
        // current.
        backTimeRunBle = new BackTimeRunBle();
    }


    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only switches tab when the extra is present; fragments already added are shown again
		// rather than re-created.
		int chioce = intent.getIntExtra("ChioceItem", -1);
		if (chioce != -1) {
			setChioceItem(chioce);
		}
	}

	/**
	 * Returns the raw index, which for henan.cw differs from the visual tab position because that
	 * package remaps its tabs.
	 */
	public int getCurrentSelectIndex() {
		return this.currentSelectIndex;

	}

	private void registerListener() {
		// actionFilter gathers the three screen-state broadcasts that the shared receiver gets.
		IntentFilter actionFilter = new IntentFilter();
		IntentFilter pkgFilter = new IntentFilter();

		actionFilter.addAction(Intent.ACTION_SCREEN_ON);
		actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
		actionFilter.addAction(Intent.ACTION_USER_PRESENT);
		pkgFilter.addDataScheme("package");

		// Both registrations use the application context and the same receiver; onDestroy
		// unregisters it.
		getApplicationContext().registerReceiver(mScreenReceiver, actionFilter);
		getApplicationContext().registerReceiver(mScreenReceiver, pkgFilter);
	}

	/**
	 * isMessage selects the mode. false is the silent check from onCreate and
	 * onRequestPermissionsResult: it respects a skipped version and says nothing when the app is
	 * current. true shows the dialog whenever an update exists and toasts when none does. The
	 * update is never forced.
	 */
	public void PgyUpdateManager(boolean isMessage) {

		PgyUpdateManager.setIsForced(false);

		PgyUpdateManager.register(AppMainActivity.this,
				new UpdateManagerListener() {
					@Override
					public void onUpdateAvailable(final String result) {

						// Parsed once, so both dialog buttons read the same version name and
						// download URL.
						final AppBean appBean = getAppBeanFromString(result);

						// Silent mode returns without a dialog when the offered version name
						// exactly equals the one stored by the skip button. For example, stored
						// 2.1 and offered 2.1 returns; offered 2.2 shows the dialog.
						if (!isMessage) {
							if (AppConfig.getInstance(AppMainActivity.this)
									.getSkippedUpdateVersion() != null) {
								if (appBean
										.getVersionName()
										.equals(AppConfig
												.getInstance(AppMainActivity.this)
												.getSkippedUpdateVersion())) {
									return;
								}
							}
						}

						// The negative button starts the download from the bean's URL. The
						// positive button stores this version name, so later silent checks stay
						// quiet until a different version is offered.
						new AlertDialog.Builder(AppMainActivity.this)
								.setTitle("发现新的版本")
								.setMessage(
										"更新到" + appBean.getVersionName()
												+ "版本")
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												startDownloadTask(
														AppMainActivity.this,
														appBean.getDownloadURL());
											}
										})
								.setPositiveButton(
										"取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												AppConfig
														.getInstance(AppMainActivity.this)
														.setSkippedUpdateVersion(
																appBean.getVersionName());
											}
										}).show();
					}

					@Override
					public void onNoUpdateAvailable() {
						if (isMessage) {
							Toast.makeText(AppMainActivity.this, "已经是最新的版本了",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * When the manager re-creates fragments from saved state, it attaches them here before
	 * setChioceItem runs. Keeping them in the fields makes setChioceItem show the restored
	 * instances instead of adding duplicates. Only the first fragment of each type is kept.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		if (mVideoTopMainFragment == null && fragment instanceof VideoTopMainFragment) {
			mVideoTopMainFragment = (VideoTopMainFragment) fragment;
		}

		if (mFirstFragment == null && fragment instanceof FimalyCallFragment) {
			mFirstFragment = (FimalyCallFragment) fragment;
		}

		if (mSecondFragment == null && fragment instanceof LookHouseFamily) {
			mSecondFragment = (LookHouseFamily) fragment;
		}

		if (mThirdFragment == null && fragment instanceof HealthWalk) {
			mThirdFragment = (HealthWalk) fragment;
		}

		if (mFiveFragment == null && fragment instanceof SCMyFragment) {
			mFiveFragment = (SCMyFragment) fragment;
		}

		if (mHomeSchoolFragment == null
				&& fragment instanceof HomeSchoolFragment) {
			mHomeSchoolFragment = (HomeSchoolFragment) fragment;
		}

		if (moreWebFragment == null
				&& fragment instanceof MoreWebFragment) {
			moreWebFragment = (MoreWebFragment) fragment;
		}

		if (mVoiceCallFragment == null
				&& fragment instanceof VoiceCallFragment) {
			mVoiceCallFragment = (VoiceCallFragment) fragment;
		}

		if (serviceFragment == null
				&& fragment instanceof ServiceFragment) {
			serviceFragment = (ServiceFragment) fragment;
		}

	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Starts true, so any single denied permission fails the whole request. Empty arrays leave
		// it true, and the check then runs.
		boolean granted = true;
		for (int i = 0; i < permissions.length; i++) {
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				granted = false;
				Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
			}else{
				Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
			}
		}
		// Only this request code leads on to the silent update check, or to a toast when something
		// was denied.
		if(requestCode == UPDATA_VERSION_PERMISSIONS_CODE){
			if(granted) {
				PgyUpdateManager(false);
			}else{
				Toast.makeText(AppMainActivity.this, "没有获取到权限",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Looks up every tab view, wires each one to onClick and sets visibility per package; any view
	 * a branch does not touch keeps its layout visibility.
	 */
	private void initCreateView() {

		fragmentManager = getSupportFragmentManager();
		firstImage = (ImageView) findViewById(R.id.first_image);
		secondImage = (ImageView) findViewById(R.id.second_image);
		thirdImage = (ImageView) findViewById(R.id.third_image);
		fiveImage = (ImageView) findViewById(R.id.five_image);
		moreImage = (ImageView) findViewById(R.id.more_image);
		homeSchoolImage = (ImageView) findViewById(R.id.home_school_image);
		sptImage = (ImageView) findViewById(R.id.spt_image);

		firstText = (TextView) findViewById(R.id.first_text);
		secondText = (TextView) findViewById(R.id.second_text);
		thirdText = (TextView) findViewById(R.id.third_text);
		sptText = (TextView) findViewById(R.id.spt_text);
		// henan.cw and wujin relabel the spt tab with a string resource; for henan.cw, clearChioce
		// later overrides that label again.
		if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw") || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.wujin")){
			sptText.setText(R.string.qinqingtongtext);
		}
		moreText = (TextView) findViewById(R.id.more_text);
		fiveText = (TextView) findViewById(R.id.five_text);
		homeSchoolText = (TextView) findViewById(R.id.home_school_text);

		sptLayout = (RelativeLayout) findViewById(R.id.spt_layout);

		firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
		secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
		thirdLayout = (RelativeLayout) findViewById(R.id.third_layout);
		moreLayout = (RelativeLayout) findViewById(R.id.more_layout);
		fiveLayout = (RelativeLayout) findViewById(R.id.five_layout);
		homeSchoolLayout = (RelativeLayout) findViewById(R.id.home_school_layout);
		// The voice views are declared at the end of the class, but they must be assigned here
		// before clearChioce uses them.
		voiceImage = (ImageView) findViewById(R.id.voice_image);
		voiceText = (TextView) findViewById(R.id.voice_text);
		voiceLayout = (RelativeLayout) findViewById(R.id.voice_layout);


		firstLayout.setOnClickListener(this);
		secondLayout.setOnClickListener(this);
		thirdLayout.setOnClickListener(this);
		sptLayout.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		fiveLayout.setOnClickListener(this);
		homeSchoolLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		//默认不开启公益服务
		voiceLayout.setVisibility(View.GONE);

		// henan.cw, shanxi and liaoning hide more, voice, home school and third. guangxi also
		// hides spt. sicuang shows voice but hides home school, third and more. wujin hides voice,
		// home school, third and more. common hides home school and shows spt and more. Other
		// packages hide only spt and more. fiveLayout is never changed here.
		if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw") || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.shanxi") || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.liaoning")) {
			moreLayout.setVisibility(View.GONE);
			voiceLayout.setVisibility(View.GONE);
			homeSchoolLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.GONE);
		}else if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.guangxi")){
			voiceLayout.setVisibility(View.GONE);
			homeSchoolLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
			sptLayout.setVisibility(View.GONE);
		} else if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.sicuang")){
			voiceLayout.setVisibility(View.VISIBLE);
			homeSchoolLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		}else if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.wujin")){
			voiceLayout.setVisibility(View.GONE);
			homeSchoolLayout.setVisibility(View.GONE);
			firstLayout.setVisibility(View.VISIBLE);
			secondLayout.setVisibility(View.VISIBLE);
			sptLayout.setVisibility(View.VISIBLE);
			thirdLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		}else if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.common")){
			homeSchoolLayout.setVisibility(View.GONE);
			sptLayout.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.VISIBLE);
		}else{
			sptLayout.setVisibility(View.GONE);
			moreLayout.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the application context, the same context registerListener used.
		getApplicationContext().unregisterReceiver(mScreenReceiver);
        // A NullPointerException from unregister is caught and logged, so teardown continues.
        try {
            PgyUpdateManager.unregister();
        }catch (NullPointerException e){
            Log.e(TAG, e.getMessage());
        }

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Resets every tab to unselected colours and icons before setChioceItem highlights one. It
	 * also sets package-specific labels and icons, because henan.cw swaps which content each tab
	 * shows.
	 */
	private void clearChioce() {

		firstText.setTextColor(gray);
		firstLayout.setBackgroundColor(whirt);
		secondText.setTextColor(gray);
		secondLayout.setBackgroundColor(whirt);

		thirdText.setTextColor(gray);
		thirdLayout.setBackgroundColor(whirt);

		fiveText.setTextColor(gray);
		fiveLayout.setBackgroundColor(whirt);

		homeSchoolText.setTextColor(gray);
		homeSchoolLayout.setBackgroundColor(whirt);

		sptText.setTextColor(gray);
		sptLayout.setBackgroundColor(whirt);

		moreText.setTextColor(gray);
		moreLayout.setBackgroundColor(whirt);
		moreImage.setImageResource(R.mipmap.more_bottom);


		thirdImage.setImageResource(R.drawable.main_health);


        voiceLayout.setBackgroundColor(whirt);
        voiceText.setTextColor(gray);
        voiceImage.setImageResource(R.drawable.voice);

		fiveImage.setImageResource(R.drawable.main_my);
		homeSchoolImage.setImageResource(R.drawable.main_home_school);


		// For henan.cw the first tab carries the video icon, the second the family icon and spt
		// the monitor icon, matching the remapped indices in onClick and setChioceItem.
		if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
			sptText.setText("看家宝");
			sptImage.setImageResource(R.drawable.main_monitor);
			firstText.setText(R.string.qinqingtongtext);
			firstImage.setImageResource(R.mipmap.video_bottom);
			secondText.setText("亲情圈");
			secondImage.setImageResource(R.drawable.main_qinqing);
		}else if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.sicuang")){
            voiceText.setText("公益服务");
            voiceImage.setImageResource(R.drawable.service_bottom2);
			secondImage.setImageResource(R.drawable.main_monitor);
			sptImage.setImageResource(R.mipmap.video_bottom);
			firstImage.setImageResource(R.drawable.main_qinqing);
		}else{
			secondImage.setImageResource(R.drawable.main_monitor);
			sptImage.setImageResource(R.mipmap.video_bottom);
			firstImage.setImageResource(R.drawable.main_qinqing);
		}

	}

	/**
	 * Hides every fragment already created, so only the one shown in the same transaction stays
	 * visible after commit.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFirstFragment != null) {
			transaction.hide(mFirstFragment);
		}
		if (mSecondFragment != null) {
			transaction.hide(mSecondFragment);
		}
		if (mThirdFragment != null) {
			transaction.hide(mThirdFragment);
		}
		if (mFiveFragment != null) {
			transaction.hide(mFiveFragment);
		}
		if (mHomeSchoolFragment != null) {
			transaction.hide(mHomeSchoolFragment);
		}
		if (mVideoTopMainFragment != null) {
			transaction.hide(mVideoTopMainFragment);
		}
		if (moreWebFragment != null) {
			transaction.hide(moreWebFragment);
		}
		if (mVoiceCallFragment != null) {
			transaction.hide(mVoiceCallFragment);
		}
        if (serviceFragment != null){
            transaction.hide(serviceFragment);
        }
	}

	/**
	 * Switches the visible tab in one transaction: reset styling, hide everything, then highlight
	 * the tab and add or show the fragment for index. Index map: 0 FimalyCallFragment, 1
	 * LookHouseFamily, 2 HealthWalk, 4 SCMyFragment, 5 HomeSchoolFragment, 6 VideoTopMainFragment,
	 * 7 MoreWebFragment, and 8 ServiceFragment for sicuang or VoiceCallFragment otherwise. An
	 * index with no case commits with everything hidden.
	 */
	private void setChioceItem(int index) {
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 重置选项+隐藏所有Fragment
		clearChioce();
		hideFragments(transaction);

		this.currentSelectIndex = index;

		switch (index) {
		case 0:// 云智能
			// henan.cw shows index 0 under the second tab, so that tab is highlighted instead of
			// the first.
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				secondText.setTextColor(getResources().getColor(
						R.color.qinQingItem));
				secondImage.setImageResource(R.drawable.main_qinqing_selected);
			}else {
				firstImage.setImageResource(R.drawable.main_qinqing_selected);
				firstText.setTextColor(getResources().getColor(
						R.color.qinQingItem));
			}


			// Each fragment is added to R.id.content only once; later selections show the existing
			// instance and keep its state.
			if (null == mFirstFragment) {
				mFirstFragment = new FimalyCallFragment();
				transaction.add(R.id.content, mFirstFragment);
			} else {
				transaction.show(mFirstFragment);
			}
			break;
		case 1:// 要回家
			// For henan.cw, index 1 lives under the spt tab.
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				sptImage.setImageResource(R.drawable.main_monitor_select);
				sptText.setTextColor(getResources().getColor(
						R.color.qinQingItem));
			}else {
				secondImage.setImageResource(R.drawable.main_monitor_select);
				secondText.setTextColor(getResources().getColor(
						R.color.qinQingItem));
			}


			if (null == mSecondFragment) {
				mSecondFragment = new LookHouseFamily();
				transaction.add(R.id.content, mSecondFragment);
			} else {
				transaction.show(mSecondFragment);
			}
			break;

		case 2:// 健康
			thirdImage.setImageResource(R.drawable.main_health_selected);
			thirdText.setTextColor(getResources().getColor(
					R.color.qinQingItem));
			if (null == mThirdFragment) {
				mThirdFragment = new HealthWalk();
				transaction.add(R.id.content, mThirdFragment);
			} else {
				transaction.show(mThirdFragment);
			}
			break;
		case 4:// 我是领导
			fiveImage.setImageResource(R.drawable.main_my_select);
			fiveText.setTextColor(getResources().getColor(R.color.qinQingItem));

			if (null == mFiveFragment) {
				mFiveFragment = new SCMyFragment();
				transaction.add(R.id.content, mFiveFragment);
			} else {
				transaction.show(mFiveFragment);
			}
			break;
		case 5:// 家校
			homeSchoolImage.setImageResource(R.drawable.main_home_school_select);
			homeSchoolText.setTextColor(getResources().getColor(
					R.color.qinQingItem));

			if (null == mHomeSchoolFragment) {
				mHomeSchoolFragment = new HomeSchoolFragment();
				transaction.add(R.id.content, mHomeSchoolFragment);
			} else {
				transaction.show(mHomeSchoolFragment);
			}
			break;
		case 6:// 视频
			// For henan.cw the video content sits under the first tab.
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				firstText.setTextColor(getResources().getColor(
						R.color.qinQingItem));
				firstImage.setImageResource(R.mipmap.video_bottom1);
			}else {
				sptImage.setImageResource(R.mipmap.video_bottom1);
				sptText.setTextColor(getResources().getColor(R.color.qinQingItem));
			}

			if (null == mVideoTopMainFragment) {
				mVideoTopMainFragment = new VideoTopMainFragment();
				transaction.add(R.id.content, mVideoTopMainFragment);
			} else {
				transaction.show(mVideoTopMainFragment);
			}
			break;
		case 7:// WEB页
			moreImage.setImageResource(R.mipmap.more_bottom1);
            moreText.setTextColor(getResources().getColor(
                    R.color.qinQingItem));

            if (null == moreWebFragment){
                moreWebFragment = new MoreWebFragment();
                transaction.add(R.id.content, moreWebFragment);
            }else {
                transaction.show(moreWebFragment);
            }
			break;
		case 8:// 公益服务
             voiceImage.setImageResource(R.drawable.service_bottom1);
             voiceText.setTextColor(getResources().getColor(
                     R.color.qinQingItem));
             // sicuang's voice tab hosts ServiceFragment and other packages get VoiceCallFragment.
             // initCreateView hides this tab outside sicuang, but index 8 can still arrive through
             // the ChioceItem extra.
             if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.sicuang")){
                 if (null == serviceFragment){
                     serviceFragment = new ServiceFragment();
                     transaction.add(R.id.content, serviceFragment);
                 }else {
                     transaction.show(serviceFragment);
                 }
             }else {
                 if (null == mVoiceCallFragment){
                     mVoiceCallFragment = new VoiceCallFragment();
                     transaction.add(R.id.content, mVoiceCallFragment);
                 }else {
                     transaction.show(mVoiceCallFragment);
                 }
             }
			break;
		}
		transaction.commit();
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler BackTimeHandler = new Handler();
    private BackTimeRunBle backTimeRunBle;

    /**
     * Time of the last Back press treated as a single press; starting at 0 makes the first press
     * always count as single.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each Back press schedules the fragment back action 250 ms later. A press more than 200
        // ms after the recorded one counts as single and is consumed. A press within 200 ms opens
        // the home screen and removes every pending post of the runnable. Example: a press at 1000
        // ms records 1000 and schedules a run at 1250; a second press at 1150 gives 150, so home
        // opens and nothing is forwarded. Back never reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            BackTimeHandler.postDelayed(backTimeRunBle,
                    250L);

            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 200L) {
                firstTime = secondTime;
                return true;
            } else {
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);

                BackTimeHandler.removeCallbacks(backTimeRunBle);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards Back only for tabs 2, 5 and 7; other tabs ignore it. The fragment field is set
     * here, because setChioceItem creates the fragment whenever it stores one of these indices.
     */
    private class BackTimeRunBle implements Runnable {

        @Override
        public void run() {
            if (currentSelectIndex == 2) {
                mThirdFragment.onBackKey();
            }
            if (currentSelectIndex == 5) {
                mHomeSchoolFragment.onBackKey();
            }
            if (currentSelectIndex == 7) {
                moreWebFragment.onBackKey();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Logs touches that no view consumed, tagged TouchTrace, before deferring to the
        // superclass.
        Log.i("TouchTrace", event.toString() + TAG);

        return super.onTouchEvent(event);
    }

	/**
	 * Maps each tab layout to an index. For henan.cw, spt opens 1, first opens 6 and second opens
	 * 0, matching its relabelled tabs. Unlisted ids do nothing.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.spt_layout:
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				setChioceItem(1);
			}else {
				setChioceItem(6);
			}
			break;
		case R.id.first_layout:
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				setChioceItem(6);
			}else {
				setChioceItem(0);
			}
			break;
        case R.id.voice_layout:
            setChioceItem(8);
            break;
		case R.id.second_layout:
			if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.henan.cw")){
				setChioceItem(0);
			}else {
				setChioceItem(1);
			}
			break;
		case R.id.third_layout:
			setChioceItem(2);
			break;
		case R.id.home_school_layout:
			setChioceItem(5);
			break;
		case R.id.more_layout:
			setChioceItem(7);
			break;
		case R.id.five_layout:
			setChioceItem(4);
			break;
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Voice tab views, assigned in initCreateView and restyled by clearChioce and by setChioceItem
     * case 8.
     */
    private RelativeLayout voiceLayout;
    private TextView voiceText;
    private ImageView voiceImage;

}
