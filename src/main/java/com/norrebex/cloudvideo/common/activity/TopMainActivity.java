/*
 * Hosts the main screen: a bottom bar of six tabs that swaps fragments inside R.id.content, plus
 * some startup work. onCreate binds the tabs, registers for EventBus messages and screen
 * broadcasts, and selects tab 0. It then either requests permissions or starts the update check; a
 * full grant later runs that check and fetches location. setChioceItem is the one path for
 * switching tabs: it gates non-home tabs on stored login data, resets the bar through clearChioce,
 * hides every cached fragment and shows or lazily adds one, then records currentSelectIndex.
 * Back-key handling and onActivityResult use that index to reach the visible fragment.
 */
package com.norrebex.cloudvideo.common.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.bean.Message;
import com.norrebex.cloudvideo.common.fragment.info.VideoTopMainFragment;
import com.norrebex.cloudvideo.common.fragment.monitor.LookHouseFamily;
import com.norrebex.cloudvideo.common.fragment.showplatform.SHOWHomeFragment;
import com.norrebex.cloudvideo.common.sc.SCMainFragment;
import com.norrebex.cloudvideo.common.fragment.showplatform.SHOWValFragment;
import com.norrebex.cloudvideo.common.fragment.showplatform.SHOWVideoFragment;
import com.norrebex.cloudvideo.common.fragment.showplatform.SHOWVoiceFragment;
import com.norrebex.cloudvideo.common.sc.SCMyFragment;
import com.norrebex.cloudvideo.common.sc.SCSecWebActivity;
import com.norrebex.cloudvideo.common.view.album.widget.ConfirmDialog2;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.services.Receivers;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.CheckApkExist;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.cloudvideo.util.LocationUtil;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.PermissionUtil;
import com.norrebex.util.EWebView;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopMainActivity extends BaseFragmentActivity implements OnClickListener {
    private final static String TAG = "TopMainActivity";
    private View decorView;
    private RelativeLayout firstLayout;
    private RelativeLayout secondLayout;
    private RelativeLayout thirdLayout;
    private RelativeLayout fourthLayout;
    private RelativeLayout fiveLayout;
    private RelativeLayout sixLayout;
    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fiveImage;
    private ImageView sixImage;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView fourthText;
    private TextView fiveText;
    private TextView sixText;
    private FragmentManager fragmentManager;
    /**
     * Text colour of unselected tabs; the selected tab gets R.color.color_12bd00 in setChioceItem
     * instead. whirt is the background clearChioce gives every tab.
     */
    private int gray = 0XFF7597B3;
    private int whirt = 0XFFFFFFFF;
    /**
     * Index last accepted by setChioceItem after its login gate, normally 0 to 6, where 6 is the
     * alternate content of the fifth tab. Back handling and onActivityResult read it to find the
     * visible fragment.
     */
    private int currentSelectIndex = 0;
    private LinearLayout main_layout;

    /****************
     * 底部导航对应的Fragment
     ***********/
    SCMainFragment scMainFragment ;
    /**
     * Each fragment field stays null until setChioceItem first adds that fragment or
     * onAttachFragment captures an attached instance; hideFragments and the back and result
     * handlers rely on null meaning not present.
     */
    SHOWValFragment showValFragment ;
    SHOWHomeFragment showHomeFragment ;
    SCMyFragment scMyFragment ;
    LookHouseFamily lookHouseFamily ;
    VideoTopMainFragment videoTopMainFragment ;
    SHOWVideoFragment showVideoFragment ;
    SHOWVoiceFragment showVoiceFragment ;

    private Receivers mScreenReceiver;

    /**
     * These are requested together under one code, so denying any single one counts as failure for
     * both the update check and the location lookup in onRequestPermissionsResult.
     */
    static final String[] UPDATA_VERSION_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写存储卡
            Manifest.permission.RECORD_AUDIO,//录音
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION


    };
    final int UPDATA_VERSION_PERMISSIONS_CODE = 0XB1;


    /**
     * Order matters here: initCreateView must run before setChioceItem(0), which needs
     * fragmentManager and the tab views, and mScreenReceiver must exist before registerListener
     * registers it. When permissions still have to be requested, the update check is left to
     * onRequestPermissionsResult instead of running here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_app_top_main);
        // Sizes the iv_status_height spacer to the status bar height, so the content below it
        // starts under the status bar.
        findViewById(R.id.iv_status_height).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        AppManager.getAppManager().addActivity(this);
        EventBus.getDefault().register(this);
        initCreateView();
        mScreenReceiver = new Receivers();
        registerListener();
        setChioceItem(0);
        if (PermissionUtil.getInstance().getRequestPermissions(UPDATA_VERSION_PERMISSIONS, TopMainActivity.this)) {
            ActivityCompat.requestPermissions(this, UPDATA_VERSION_PERMISSIONS, UPDATA_VERSION_PERMISSIONS_CODE);
        } else {
            PgyUpdateManager(false);
        }
    }

    /**
     * Recreates the back-press runnable on every start. On API 23 and later it fetches location
     * when at least one of fine or coarse location is granted; only when both are denied does it
     * log instead. Below API 23 no lookup starts here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        backTimeRunBle = new BackTimeRunBle();
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "没有GPS 权限");
            } else {
                LocationUtil.getCurrentLocation(this, callBack);
            }
        }
    }

    /**
     * A new intent can switch tabs through the ChioceItem extra; -1, the default when the extra is
     * absent, leaves the tab unchanged. The login gate in setChioceItem still applies.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int ChioceItem = intent.getIntExtra("ChioceItem", -1);
        if (ChioceItem != -1) {
            this.setChioceItem(ChioceItem);
        }
    }

    public int getCurrentSelectIndex() {
        return this.currentSelectIndex;
    }

    /**
     * Registers the one Receivers instance twice: once for screen on, screen off and user-present
     * actions, and once with a filter holding only the package data scheme.
     */
    private void registerListener() {
        IntentFilter intentFilter = new IntentFilter();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        intentFilter1.addDataScheme("package");

        // The receiver is registered on the application context, not on this activity; onDestroy
        // unregisters it.
        getApplicationContext().registerReceiver(mScreenReceiver, intentFilter);
        // One unregisterReceiver call removes every registration of a receiver, so the single call
        // in onDestroy covers both filters.
        getApplicationContext().registerReceiver(mScreenReceiver, intentFilter1);
    }

    /**
     * Registers with the update SDK. isMessage false is the quiet startup mode: an available
     * version is offered only if it differs from the stored skipped version, and no update stays
     * silent. isMessage true always offers the update and toasts when there is none. Example: with
     * skipped version 2.0, an available 2.0 shows nothing in quiet mode, while 2.1 shows the
     * dialog.
     */
    public void PgyUpdateManager(final boolean isMessage) {
        PgyUpdateManager.setIsForced(false);
        PgyUpdateManager.register(TopMainActivity.this,
                new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(final String appBeanString) {
                        AppBean appBean = getAppBeanFromString(appBeanString);
                        if (!isMessage) {
                            // A null skipped version means the user never chose to skip, so the
                            // dialog is shown.
                            if (AppConfig.getInstance(TopMainActivity.this).getSkippedUpdateVersion() == null) {
                                UpdateDialog(appBean);
                            } else if (!appBean.getVersionName().equals(AppConfig.getInstance(TopMainActivity.this).getSkippedUpdateVersion())) {
                                UpdateDialog(appBean);
                            }

                        } else {
                            UpdateDialog(appBean);
                        }
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                        if (isMessage) {
                            Toast.makeText(TopMainActivity.this, "已经是最新的版本了", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The checkbox state lives in the one-element checked array because anonymous listeners can
     * only capture effectively final variables; the multi-choice listener writes it and the
     * confirm button reads it.
     */
    public void UpdateDialog(final AppBean appBean) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(TopMainActivity.this);
        dialog.setTitle("更新到" + appBean.getVersionName() + "版本？");
        final String[] items = new String[]{"不再提示"};
        final boolean[] checked = {false};
        dialog.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        });
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Ticking the box and confirming stores this version as skipped and does not
                // download; quiet checks then stay silent until a different version appears.
                if (checked[0]) {
                    AppConfig.getInstance(TopMainActivity.this).setSkippedUpdateVersion(appBean.getVersionName());
                } else {
                    UpdateManagerListener.startDownloadTask(
                            TopMainActivity.this,
                            appBean.getDownloadURL());
                }
                dialogInterface.dismiss();
            }
        });
        // Cancel neither downloads nor stores a skip, so the next quiet check offers the same
        // version again.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Captures fragments the FragmentManager attaches, including instances it re-creates for a
     * restored activity, so setChioceItem shows them rather than adding second copies. Only the
     * first instance of each type is kept. Fragments added by setChioceItem already have their
     * field set before the commit runs, so they pass through unchanged.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {

        if (scMainFragment == null && fragment instanceof SCMainFragment) {
            scMainFragment = (SCMainFragment) fragment;
        }

        if (showValFragment == null && fragment instanceof SHOWValFragment) {
            showValFragment = (SHOWValFragment) fragment;
        }

        if (showHomeFragment == null && fragment instanceof SHOWHomeFragment) {
            showHomeFragment = (SHOWHomeFragment) fragment;
        }
        if (showVideoFragment == null && fragment instanceof SHOWVideoFragment) {
            showVideoFragment = (SHOWVideoFragment) fragment;
        }

        if (showVoiceFragment == null && fragment instanceof SHOWVoiceFragment) {
            showVoiceFragment = (SHOWVoiceFragment) fragment;
        }

        if (scMyFragment == null && fragment instanceof SCMyFragment) {
            scMyFragment = (SCMyFragment) fragment;
        }

        if (lookHouseFamily == null && fragment instanceof LookHouseFamily) {
            lookHouseFamily = (LookHouseFamily) fragment;
        }


        if (videoTopMainFragment == null && fragment instanceof VideoTopMainFragment) {
            videoTopMainFragment = (VideoTopMainFragment) fragment;
        }

    }


    /**
     * granted ends true only if every returned result is PERMISSION_GRANTED; an empty result array
     * leaves it true.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;

        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted failed!!!");
                granted = false;
            } else {
                Log.d(TAG, "onRequestPermissionsResult permissions[" + i + "] = " + permissions[i] + " granted.");
            }
        }
        switch (requestCode) {
            // Both the update check and the location lookup run only on a full grant; one denial
            // shows a toast and skips both.
            case UPDATA_VERSION_PERMISSIONS_CODE:
                if (granted) {
                    PgyUpdateManager(false);
                    LocationUtil.getCurrentLocation(this, callBack);
                } else {
                    Toast.makeText(this, "没有获取到权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Caches the fragment manager and binds the image, label and clickable layout of all six tabs.
     * It then hides the whole bottom bar when MainApp.mPackageNanme matches one package variant.
     */
    private void initCreateView() {
        fragmentManager = getSupportFragmentManager();

        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        firstImage = (ImageView) findViewById(R.id.first_image);
        secondImage = (ImageView) findViewById(R.id.second_image);
        thirdImage = (ImageView) findViewById(R.id.third_image);
        fourthImage = (ImageView) findViewById(R.id.four_image);
        fiveImage = (ImageView) findViewById(R.id.five_image);
        sixImage = (ImageView) findViewById(R.id.six_image);

        firstText = (TextView) findViewById(R.id.first_text);
        secondText = (TextView) findViewById(R.id.second_text);
        thirdText = (TextView) findViewById(R.id.third_text);
        fourthText = (TextView) findViewById(R.id.four_text);
        fiveText = (TextView) findViewById(R.id.five_text);
        sixText = (TextView) findViewById(R.id.six_text);

        secondLayout = (RelativeLayout) findViewById(R.id.second_layout);
        firstLayout = (RelativeLayout) findViewById(R.id.first_layout);
        thirdLayout = (RelativeLayout) findViewById(R.id.third_layout);
        fourthLayout = (RelativeLayout) findViewById(R.id.four_layout);
        fiveLayout = (RelativeLayout) findViewById(R.id.five_layout);
        sixLayout = (RelativeLayout) findViewById(R.id.six_layout);

        firstLayout.setOnClickListener(this);
        secondLayout.setOnClickListener(this);
        thirdLayout.setOnClickListener(this);
        fourthLayout.setOnClickListener(this);
        fiveLayout.setOnClickListener(this);
        sixLayout.setOnClickListener(this);


        if ("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
            main_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes the registrations made in onCreate and registerListener. A NullPointerException from
     * the update SDK unregister is logged rather than ending teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getApplicationContext().unregisterReceiver(mScreenReceiver);
        try {
            PgyUpdateManager.unregister();
        } catch (NullPointerException e) {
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
     * Resets every tab to gray text, white background and unselected icon, then sets the labels
     * and the third and fourth icons for the running package: one pair of packages, then
     * getZhongYuanVersion() or one other package, then the default set. setChioceItem calls this
     * on every switch, so labels and hidden tabs are reapplied each time before it highlights the
     * chosen tab.
     */
    private void clearChioce() {
        firstText.setTextColor(gray);
        firstLayout.setBackgroundColor(whirt);
        secondText.setTextColor(gray);
        secondLayout.setBackgroundColor(whirt);
        thirdText.setTextColor(gray);
        thirdLayout.setBackgroundColor(whirt);
        fourthText.setTextColor(gray);
        fourthLayout.setBackgroundColor(whirt);
        fiveText.setTextColor(gray);
        fiveLayout.setBackgroundColor(whirt);
        sixText.setTextColor(gray);
        sixLayout.setBackgroundColor(whirt);
        firstImage.setImageResource(R.mipmap.nav1_a);
        secondImage.setImageResource(R.mipmap.nav2_a);
        fiveImage.setImageResource(R.mipmap.nav3_a);
        sixImage.setImageResource(R.mipmap.nav6_a);
        if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.village")
                || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.huailai")) {
            thirdImage.setImageResource(R.mipmap.nav5_a);
            fourthImage.setImageResource(R.mipmap.nav4_a);
            firstText.setText("首页");
            thirdText.setText("政府之声");
            fiveText.setText("我爱我家");
            sixText.setText("我的");
            secondText.setText("小村大事");
            fourthText.setText("乡村直播");

        } else {
            if (new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion() || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")) {
                thirdImage.setImageResource(R.mipmap.nav4_a);
                fourthImage.setImageResource(R.mipmap.icon_watch);
                fiveText.setText("看家宝");
                firstText.setText("首页");
                thirdText.setText("乡音");
                if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")) {
                    fiveLayout.setVisibility(View.GONE);
                }
                sixText.setText("我的");
                secondText.setText("亲情通");
                fourthText.setText("看电视");
                if (MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")) {
                    secondLayout.setVisibility(View.GONE);
                    fourthLayout.setVisibility(View.GONE);
                }


            } else {
                thirdImage.setImageResource(R.mipmap.nav5_a);
                fourthImage.setImageResource(R.mipmap.nav4_a);
                firstText.setText("首页");
                thirdText.setText("我爱我家");
                fiveText.setText("政府之声");
                sixText.setText("我的");
                secondText.setText("小区大事");
                fourthText.setText("乡音直播");
            }
        }
    }

    /**
     * Hides every fragment created so far within the caller's transaction. Nothing is removed, so
     * each fragment keeps its state across tab switches.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (scMainFragment != null) {
            transaction.hide(scMainFragment);
        }

        if (showValFragment != null) {
            transaction.hide(showValFragment);
        }
        if (showHomeFragment != null) {
            transaction.hide(showHomeFragment);
        }

        if (showVideoFragment != null) {
            transaction.hide(showVideoFragment);
        }

        if (showVoiceFragment != null) {
            transaction.hide(showVoiceFragment);
        }

        if (scMyFragment != null) {
            transaction.hide(scMyFragment);
        }

        if (lookHouseFamily != null) {
            transaction.hide(lookHouseFamily);
        }

        if (videoTopMainFragment != null) {
            transaction.hide(videoTopMainFragment);
        }
    }

    /**
     * 展示提示弹窗，提示先登录
     */
    private void showCompelteInfoDialog() {
        // The login button opens MainActivity over this activity; the cancel listener itself does
        // nothing.
        ConfirmDialog2 dialog = new ConfirmDialog2(TopMainActivity.this,
                "您还没有登录，请先进行登录",
                "登录", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopMainActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }, "取消", new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        dialog.show();
    }

    /**
     * AlertDialog form of the same login prompt: confirm opens MainActivity, close only dismisses.
     */
    private void isLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TopMainActivity.this);
        builder.setTitle("是否登录");
        builder.setMessage("您还没有登录，请先登录");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(TopMainActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Any index other than 0 needs a non-empty stored login name and password. Without them the
     * login prompt shows and the highlight, fragments and currentSelectIndex stay as they were.
     * Otherwise one transaction resets the bar, hides all fragments and shows the chosen one,
     * creating and adding it to R.id.content on first use.
     */
    private void setChioceItem(int index) {
        //未登录不能进行操作了
        if (index != 0) {
            AppConfig config = AppConfig.getInstance(TopMainActivity.this);
            String loginName = config.getUserLoginName();
            String passWord = config.getUserLoginPassword();
            if (null == loginName || loginName.isEmpty()|| passWord == null || passWord.isEmpty()) {
                showCompelteInfoDialog();
                return;
            }

        }


        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearChioce();// 清空, 重置选项, 隐藏所有Fragment
        hideFragments(transaction);
        // Set before the switch, so an index outside 0 to 6 leaves every fragment hidden and that
        // index recorded.
        currentSelectIndex = index;
        switch (index) {
            case 0:
                firstImage.setImageResource(R.mipmap.nav1_f);
                firstText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (scMainFragment == null) {
                    scMainFragment = new SCMainFragment();
                    transaction.add(R.id.content, scMainFragment);
                } else {
                    transaction.show(scMainFragment);
                }
                break;

            case 1:
                secondImage.setImageResource(R.mipmap.nav2_f);
                secondText.setTextColor(getResources().getColor(R.color.color_12bd00));
                // Tab 1 content depends on the variant: when getZhongYuanVersion() is true or one
                // other package runs, it is VideoTopMainFragment, otherwise SHOWValFragment.
                if (new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion() || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")) {
                    if (videoTopMainFragment == null) {
                        videoTopMainFragment = new VideoTopMainFragment();
                        transaction.add(R.id.content, videoTopMainFragment);
                    } else {
                        transaction.show(videoTopMainFragment);
                    }
                } else {
                    if (showValFragment == null) {
                        showValFragment = new SHOWValFragment();
                        transaction.add(R.id.content, showValFragment);
                    } else {
                        transaction.show(showValFragment);
                    }
                }
                break;

            case 2:
                // Same variant test as tab 1. In that variant, index 2 and index 3 both use the
                // one showVideoFragment instance, so switching between them shows the same
                // fragment.
                if (new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion() || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")) {
                    thirdImage.setImageResource(R.mipmap.nav4_f);
                    thirdText.setTextColor(getResources().getColor(R.color.color_12bd00));
                    if (showVideoFragment == null) {
                        showVideoFragment = new SHOWVideoFragment();
                        transaction.add(R.id.content, showVideoFragment);
                    } else {
                        transaction.show(showVideoFragment);
                    }

                } else {
                    thirdImage.setImageResource(R.mipmap.nav5_f);
                    thirdText.setTextColor(getResources().getColor(R.color.color_12bd00));
                    if (showVoiceFragment == null) {
                        showVoiceFragment = new SHOWVoiceFragment();
                        transaction.add(R.id.content, showVoiceFragment);
                    } else {
                        transaction.show(showVoiceFragment);
                    }

                }
                break;

            case 3:
                fourthImage.setImageResource(R.mipmap.nav4_f);
                fourthText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (showVideoFragment == null) {
                    showVideoFragment = new SHOWVideoFragment();
                    transaction.add(R.id.content, showVideoFragment);
                } else {
                    transaction.show(showVideoFragment);
                }
                break;

            case 4:
                fiveImage.setImageResource(R.mipmap.nav3_f);
                fiveText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (showHomeFragment == null) {
                    showHomeFragment = new SHOWHomeFragment();
                    transaction.add(R.id.content, showHomeFragment);
                } else {
                    transaction.show(showHomeFragment);
                }
                break;


            case 5:

                sixImage.setImageResource(R.mipmap.nav6_f);
                sixText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (scMyFragment == null) {
                    scMyFragment = new SCMyFragment();
                    transaction.add(R.id.content, scMyFragment);
                } else {
                    transaction.show(scMyFragment);
                }
                break;

            // onClick reaches index 6 from the fifth tab when getZhongYuanVersion() is true, so
            // this case highlights the fifth tab while showing LookHouseFamily.
            case 6:
                fiveImage.setImageResource(R.mipmap.nav3_f);
                fiveText.setTextColor(getResources().getColor(R.color.color_12bd00));
                if (lookHouseFamily == null) {
                    lookHouseFamily = new LookHouseFamily();
                    transaction.add(R.id.content, lookHouseFamily);
                } else {
                    transaction.show(lookHouseFamily);
                }
                break;

            default:
                break;
        }
        // commit schedules the transaction, so the fragment is actually added or shown after this
        // method returns.
        transaction.commit();
    }

    /**
     * Created anew in every onStart; onKeyDown posts it and may cancel it.
     */
    private BackTimeRunBle backTimeRunBle;
    /**
     * Time of the back press that opened the current double-press window; 0 means none yet.
     */
    private long firstTime = 0;
    /**
     * Built with the looper of the thread that constructs the activity, the main thread, so the
     * runnable runs on the UI thread.
     */
    private Handler BackTimeHandler = new Handler();

    /**
     * Runs 250 ms after a back press unless a quick second press cancels it. It forwards the back
     * press to the web fragment of the current index. Indices 5 and 6, and index 1 when it shows
     * VideoTopMainFragment, get no forwarding.
     */
    private class BackTimeRunBle implements Runnable {

        @Override
        public void run() {
            if (currentSelectIndex == 0) {
                scMainFragment.onBackKey();
            }

            if (currentSelectIndex == 1 && showValFragment != null) {
                showValFragment.onBackKey();
            }

            // For index 2, whichever of the voice or video fragment exists gets the key, matching
            // the fragment setChioceItem added for that index in the current variant.
            if (currentSelectIndex == 2) {
                (showVoiceFragment != null ? showVoiceFragment : showVideoFragment).onBackKey();
            }

            if (currentSelectIndex == 3) {
                showVideoFragment.onBackKey();
            }

            if (currentSelectIndex == 4) {
                showHomeFragment.onBackKey();
            }
        }

    }


    /**
     * Both branches defer to the superclass; the back key is consumed in onKeyDown instead.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getAction();
            return super.onKeyUp(keyCode, event);
        } else {
            return super.onKeyUp(keyCode, event);
        }

    }

    /**
     * Every back press schedules backTimeRunBle for 250 ms later and returns true, so back never
     * finishes the activity here. A press within 200 ms of the one that opened the window launches
     * the home screen and cancels all pending runs. Example: presses at 1000 and 1150 ms; the
     * first sets firstTime to 1000 and schedules a run at 1250, the second finds 150 ≤ 200, goes
     * home and removes both runs, so no fragment sees the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 单击返回交给当前页面处理，快速连按两次回到桌面
            BackTimeHandler.postDelayed(backTimeRunBle, 250);
            long nowTime = System.currentTimeMillis();
            if (nowTime - firstTime > 200) {
                // A slow press opens a new window, and its scheduled run goes ahead.
                firstTime = nowTime;
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
                BackTimeHandler.removeCallbacks(backTimeRunBle);
            }

            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Logs each touch event that reaches the activity, then leaves handling to the superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("litao", event.toString() + "TopMainActivity");
        return super.onTouchEvent(event);
    }

    /**
     * The fifth tab selects index 6 when getZhongYuanVersion() is true and index 4 otherwise; all
     * other tabs map to one fixed index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.first_layout:
                setChioceItem(0);

                break;
            case R.id.second_layout:
                setChioceItem(1);
                break;
            case R.id.third_layout:
                setChioceItem(2);
                break;
            case R.id.five_layout:
                if (new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion()) {
                    setChioceItem(6);
                } else {
                    setChioceItem(4);

                }
                break;
            case R.id.four_layout:
                // When getZhongYuanVersion() is true or one other package runs, the fourth tab
                // opens an external app instead of a fragment: it launches the app if installed,
                // else views CheckApkExist.PkgURL. This path has no login check and leaves the
                // selected tab unchanged.
                if (new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion() || MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.jiyuan")) {
                    if (CheckApkExist.checkJinerTVExist(this, CheckApkExist.fPkgName)) {
                        CheckApkExist.openApp(this, CheckApkExist.fPkgName);
                    } else {

                        Uri uri = Uri.parse(CheckApkExist.PkgURL);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                } else {
                    setChioceItem(3);
                }

                break;
            case R.id.six_layout:
                setChioceItem(5);
                break;

            default:
                break;
        }

    }

    /**
     * Shared by onStart and the permission result. Success stores longitude and latitude as
     * strings in AppConfig, and a null location leaves the stored values untouched. Failure clears
     * both to empty strings and shows a toast.
     */
    private LocationUtil.LocationCallBack callBack = new LocationUtil.LocationCallBack() {
        @Override
        public void onSuccess(Location location) {

            if (location != null) {
                Log.v("gps", "setLongitude:" + location.getLongitude() + "setLatitude" + location.getLatitude());
                AppConfig.getInstance(TopMainActivity.this).setLongitude("" + location.getLongitude());
                AppConfig.getInstance(TopMainActivity.this).setLatitude("" + location.getLatitude());
            }
        }

        @Override
        public void onFail(String message) {
            AppConfig.getInstance(TopMainActivity.this).setLongitude("");
            AppConfig.getInstance(TopMainActivity.this).setLatitude("");
            Toast.makeText(TopMainActivity.this, "获取GPS数据失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 处理网页刷新及扫码返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches are tested in order and each returns, so one result is handled by at most
        // one branch.
        super.onActivityResult(requestCode, resultCode, data);
        // A closed page reloads the current tab's web view through pageEnter; indices 2 and 3 both
        // use showVideoFragment. Indices 1, 5 and 6, or a fragment not created yet, leave eWebView
        // null, and then nothing happens.
        if (requestCode == CloudVideoJavascriptInterface.REQUEST_OPEN_PAGE && resultCode == CloudVideoJavascriptInterface.RESULT_PAGE_CLOSED) {
            int index = this.currentSelectIndex;
            EWebView eWebView = null;
            switch (index) {
                case 0:
                    if (scMainFragment != null) {
                        eWebView = scMainFragment.eWebView;
                    }
                    break;
                case 4:
                    if (showHomeFragment != null) {
                        eWebView = showHomeFragment.eWebView;
                    }
                    break;
                case 3:
                    if (showVideoFragment != null) {
                        eWebView = showVideoFragment.eWebView;
                    }
                    break;
                case 2:
                    if (showVideoFragment != null) {
                        eWebView = showVideoFragment.eWebView;
                    }
                    break;
            }
            if (eWebView != null) {
                eWebView.pageEnter();
            }
            return;
        }
        // Request 1100 reloads the video fragment's page only for result 1101, whichever tab is
        // showing; any other result for 1100 is ignored.
        if (requestCode == 1100) {
            if (resultCode == 1101) {
                if (showVideoFragment != null) {
                    showVideoFragment.eWebView.pageEnter();
                }
            }
            return;
        }
        // Handles a scan result. A null result and a string that fails Patterns.WEB_URL each show
        // their own toast; a matching URL opens SCSecWebActivity with it under securl. A null data
        // intent is ignored.
        if (requestCode == 1001) {
            if (data != null) {
                String result = data.getStringExtra("result");
                Log.i(TAG, "result jsonData=" + result);
                //Web_url匹配类,来判断是否为地址
                if (result == null) {
                    BuildUtils.setToast(TopMainActivity.this, "无效的二维码1");
                } else if (Patterns.WEB_URL.matcher(result).matches()) {
                    //地址链接，跳转，

                    Intent intent = new Intent(TopMainActivity.this, SCSecWebActivity.class);
                    intent.putExtra("securl", result);
                    startActivity(intent);

                } else {
                    BuildUtils.setToast(TopMainActivity.this, "二维码解析有误");
                }
            }
            return;
        }

        // This scan result is not parsed here; it is posted as MSG_SCAN_HEALTHWALK for EventBus
        // subscribers and may be null.
        if (requestCode == 61441 && data != null) {
            String contents = data.getStringExtra("result");
            EventBus.getDefault().post(new Message<>().setMsg_id(Message.MsgId.MSG_SCAN_HEALTHWALK).setData(contents));
        }
    }

    /**
     * Runs on the main thread because it changes views. HIDE_BOTTOM_TAB hides the bar;
     * SHOW_BOTTOM_TAB shows it, except for the package variant that initCreateView keeps hidden.
     * Other message ids are ignored.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsg(Message msg) {
        if (msg.getMsg_id() == Message.MsgId.HIDE_BOTTOM_TAB) {
            main_layout.setVisibility(View.GONE);
        } else if (msg.getMsg_id() == Message.MsgId.SHOW_BOTTOM_TAB) {
            main_layout.setVisibility(View.VISIBLE);
            if ("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)) {
                main_layout.setVisibility(View.GONE);
            }
        }
    }

}
