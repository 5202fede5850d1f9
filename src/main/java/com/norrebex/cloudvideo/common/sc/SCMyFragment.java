/*
 * Shows the user's own account page: it styles the header and the certification label by package
 * name and sends each menu row to one shared click listener. It requests the user's info
 * asynchronously and fills name, card number and avatar when the reply matches the latest request.
 * UserGUID, UserName and IconUrl come from that reply or from EventBus name and head events, and
 * are passed on to the person-info and QR pages. EventBus registration is made in onCreateView and
 * undone in onDestroyView, so the subscriber and the views it touches exist together. Logging out
 * clears stored credentials, cached areas and state, then restarts at MainActivity.
 */
package com.norrebex.cloudvideo.common.sc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.AppMainActivity;
import com.norrebex.cloudvideo.common.activity.MainActivity;
import com.norrebex.cloudvideo.common.activity.TopMainActivity;
import com.norrebex.cloudvideo.common.activity.my.AccountRelationActivity;
import com.norrebex.cloudvideo.common.activity.my.KindergartenMyActivity;
import com.norrebex.cloudvideo.common.activity.my.MyDimensionActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.core.CachedData;
import com.norrebex.cloudvideo.core.StateMachine;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetUserInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.GlideCircleTransform;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SCMyFragment extends Fragment {
    private View view;
    private ImageView main_picture=null;
    private ImageView iv_ewm,iv_gl;
    private Activity mActivity;
    private CountDownTimer timer;
    private Button btn_title;
    private TextView tv_modify,tvName,tvCard,tv_five_version,text_ewm;
    private RelativeLayout relGL,rel_wem,rel_app,rel_sc,rel_bbxx,rel_gsd,rel_glzh,rel_tc,rel_xx,rel_czsm,rel_sz;
    /**
     * These stay null until the user-info reply or a MODIFY_NAME or MODIFY_HEAD event sets them,
     * so tapping tv_modify or rel_gsd before then puts null extras into the intent.
     */
    private String IconUrl,UserGUID,UserName;
    private Boolean isFriend;

    /**
     * The handler's switch matches this key against the reply bundle's invokeType to know which
     * request a reply belongs to.
     */
    private static final String ASYNC_INVOKE_TYPE_USER_INFO = "userInfo";      // 我的人员信息
    /**
     * Serial returned by AsyncInvokeAdapter.invoke for the most recent user-info request; the
     * handler only uses a reply whose serial equals it, so replies to earlier requests are
     * dropped.
     */
    private int ReturnUserInfo;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; the cast fails otherwise, and mActivity is later
        // used for intents, Glide and the PgyUpdateManager casts.
        mActivity = (Activity) context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only OutOfMemoryError is caught here; any other exception from inflation or setup
        // propagates out of onCreateView.
        try {
            view = inflater.inflate(R.layout.sc_myfragment,container, false);
            //注册要接收消息的事件
            EventBus.getDefault().register(this);
            RelativeLayout relative=(RelativeLayout)view.findViewById(R.id.title_image);
            //根据不同的apk提供不同的背景样式
            if("com.norrebex.cloudvideo.jilin".equals(MainApp.mPackageNanme)) {
                relative.setBackground(getResources().getDrawable(R.drawable.jl_my_bg));
            }else if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
                relative.setBackground(getResources().getDrawable(R.drawable.youeryuan_my_bg));
            }
            main_picture=(ImageView)view.findViewById(R.id.main_picture);
            tvName= (TextView)view.findViewById(R.id.tv_name);
            tvCard= (TextView)view.findViewById(R.id.tv_card);
            tv_modify=(TextView)view.findViewById(R.id.tv_modify);
            iv_ewm=(ImageView)view.findViewById(R.id.iv_ewm);
            iv_gl=(ImageView)view.findViewById(R.id.iv_gl);
            tv_five_version=(TextView)view.findViewById(R.id.tv_five_version);
            rel_wem=(RelativeLayout)view.findViewById(R.id.rel_wem);
            rel_tc=(RelativeLayout)view.findViewById(R.id.rel_tc);
            rel_bbxx=(RelativeLayout)view.findViewById(R.id.rel_bbxx);
            rel_gsd=(RelativeLayout)view.findViewById(R.id.rel_gsd);
            rel_app=(RelativeLayout)view.findViewById(R.id.rel_app);
            rel_glzh=(RelativeLayout)view.findViewById(R.id.rel_glzh);
            text_ewm=(TextView)view.findViewById(R.id.text_ewm);
            rel_sc=(RelativeLayout)view.findViewById(R.id.rel_sc);
            rel_xx=(RelativeLayout)view.findViewById(R.id.rel_xx);
            rel_czsm=(RelativeLayout)view.findViewById(R.id.rel_czsm);
            rel_sz=(RelativeLayout)view.findViewById(R.id.rel_sz);
            //根据不同的横向样式来决定显示的类型
            if(new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion()){
                //如果是幼儿园就显示身份信息
                if("com.norrebex.cloudvideo.youeryuan".equals(MainApp.mPackageNanme)){
                    text_ewm.setText("身份认证");
                }else {
                    text_ewm.setText("居民认证");
                }
            }else {
                text_ewm.setText("村民认证");
            }

            // These rows share the listener `click`, which switches on the view id; rel_gl below
            // has its own listener.
            rel_tc.setOnClickListener(click);
            rel_wem.setOnClickListener(click);
            tv_modify.setOnClickListener(click);
            rel_bbxx.setOnClickListener(click);
            rel_gsd.setOnClickListener(click);
            rel_app.setOnClickListener(click);
            rel_glzh.setOnClickListener(click);
            rel_sc.setOnClickListener(click);
            rel_xx.setOnClickListener(click);
            rel_czsm.setOnClickListener(click);
            rel_sz.setOnClickListener(click);
            //点击跳转到管理中心
            relGL=(RelativeLayout)view.findViewById(R.id.rel_gl);
            relGL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The red flag is cleared and RED_POINT_GONE posted before the manager center
                    // opens, so the next onStart shows the plain icon and other subscribers can
                    // drop their dots.
                    AppConfig.APP_IS_RED = false;
                    EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.RED_POINT_GONE));
                    iv_gl.setBackgroundResource(R.drawable.sc_my_gl);
                    Intent intent=new Intent(mActivity,ManagerCenterActivity.class);
                    mActivity.startActivity(intent);
                }
            });
            tv_five_version.setText("版本号："+ AppManager.getAppManager().getVersionName(mActivity));
            // A fresh request is sent each time the view is created; its reply reaches
            // AsyncUserMassageHandler.
            upDataUserMassage();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The red icon needs both a non-empty stored phone number and APP_IS_RED; otherwise the
        // plain icon is set, which also undoes a red icon set earlier by a RED_POINT event.
        if(0 < AppConfig.getInstance(getActivity()).getUserTel().length() && AppConfig.APP_IS_RED) {
            iv_gl.setBackgroundResource(R.drawable.sc_my_gl_red);
            EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.RED_POINT_MAIN));
        } else {
            iv_gl.setBackgroundResource(R.drawable.sc_my_gl);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreateView, so a view made again registers anew.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A user-info reply that comes later then finds no activity and loads no icon.
        mActivity = null;
    }

    /*更新用户信息*/
    private void upDataUserMassage(){
        // The returned serial is kept so the handler can tell this request's reply from others of
        // the same type.
        ReturnUserInfo = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // GUID and login password are read from AppConfig when the block runs, not when it
                // is created.
                return UMSInteractive.getInstance().getUserInfo(AppConfig.getInstance(getContext()).getUserGUID(), AppConfig.getInstance(getContext()).getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_USER_INFO, AsyncUserMassageHandler);
    }
    /*接受来自用户中心发送的消息*/
    @SuppressLint("HandlerLeak")
    private Handler AsyncUserMassageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_USER_INFO:
                    // 获取当前用户信息回调
                    if (ReturnUserInfo == serial) {
                        if(result instanceof GetUserInfoResult) {
                            GetUserInfoResult getUserInfoResult = (GetUserInfoResult)result;
                            // Fields and views change only when the result code is SUCCESS and a
                            // user is present; any other reply leaves the page as it was.
                            if(getUserInfoResult != null && getUserInfoResult.getResult() == BaseResult.SUCCESS && getUserInfoResult.getUser() != null) {
                                UMSUser user = getUserInfoResult.getUser();
                                IconUrl = user.getIconUrl();UserName=user.getUserName() ;
                                UserGUID=user.getUserGUID();
                                isFriend=user.isFriend();
                                tvName.setText(UserName);
                                tvCard.setText("卡号:"+UserGUID);
                                // Name and card text are set before this check; only the icon save
                                // and the Glide load need an attached activity.
                                if(mActivity == null) {
                                    return;
                                }
                                // The icon URL is stored in AppConfig as well as in IconUrl.
                                AppConfig.getInstance(MainApp.getContext()).setUserIcon(IconUrl);
                                // The sc_img_header placeholder shows until the image loads, and
                                // the result is passed through GlideCircleTransform before being
                                // set on main_picture.
                                Glide.with(mActivity).load(IconUrl).placeholder(R.drawable.sc_img_header).transform(new GlideCircleTransform(getContext())).into(main_picture);
                            }
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The same four extras (type "account", GUID, name, iconurl) are sent here and for
                // rel_gsd.
                case R.id.tv_modify:  //点击进入个人信息页面  进行个人信息修改
                    Intent intent=new Intent(getContext(),SCPersonInfoActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("type","account");
                    bundle.putString("GUID",UserGUID);
                    bundle.putString("name",UserName);
                    bundle.putString("iconurl",IconUrl);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                // rel_sc, rel_xx, rel_czsm and rel_sz only show a toast and open nothing.
                case R.id.rel_sc:
                    BuildUtils.setToast(getContext(),"该栏目即将开放，敬请期待。");
                    break;
                case R.id.rel_xx:
                    BuildUtils.setToast(getContext(),"该栏目即将开放，敬请期待。");
                    break;
                case R.id.rel_wem:  //点击进入我的领域
                    Intent intent2=new Intent(getContext(),SCMyAreaActivity.class);
                    startActivity(intent2);
                    break;
                // AppMainActivity and KindergartenMyActivity (which a home page opens) are
                // recognised by type; other hosts are cast by package config.
                // PgyUpdateManager is called on SCMainActivity or TopMainActivity, and a host of
                // another type throws ClassCastException.
                case R.id.rel_bbxx:  //点击检测版本信息
                    //星存检测版本升级要传参数
                        if (mActivity instanceof AppMainActivity) {
                            ((AppMainActivity) mActivity).PgyUpdateManager(true);
                        } else if (mActivity instanceof KindergartenMyActivity) {
                            ((KindergartenMyActivity) mActivity).PgyUpdateManager(true);
                        } else if (new PackageConfig(MainApp.mPackageNanme).gotoPackageByXingCun()) {
                            ((SCMainActivity) mActivity).PgyUpdateManager(true);
                        } else
                        /**
                         * 中原检测版本升级的类不同
                         */
                        if (new PackageConfig(MainApp.mPackageNanme).gotoPackageByVal()) {
                            // For the val package check, the kindergarten package casts to
                            // KindergartenMyActivity and any other to TopMainActivity; when
                            // neither config check matches, tapping does nothing.
                            if(MainApp.mPackageNanme.equals("com.norrebex.cloudvideo.youeryuan")){
                                ((KindergartenMyActivity) mActivity).PgyUpdateManager(true);
                            }else{
                                ((TopMainActivity) mActivity).PgyUpdateManager(true);
                            }
                        }
                    break;
                case R.id.rel_czsm:  //点击进入操作说明
                    BuildUtils.setToast(getContext(),"该栏目即将开放，敬请期待。");
                    break;
                case R.id.rel_glzh:  //点击进入关联账号

                    Intent intent4=new Intent(getContext(),AccountRelationActivity.class);
                    startActivity(intent4);
                    break;
                case R.id.rel_sz:
                    BuildUtils.setToast(getContext(),"该栏目即将开放，敬请期待。");
                    break;
                case R.id.rel_gsd:  //点击进入我的二维码页面
                    // getPackageInVersion true opens SCMyScanActivity, which builds a QR code from
                    // these extras; false opens MyDimensionActivity.
                    Intent intent3=new Intent(getContext(),new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()?SCMyScanActivity.class:MyDimensionActivity.class);
                    Bundle bundle2=new Bundle();
                    bundle2.putString("type","account");
                    bundle2.putString("GUID",UserGUID);
                    bundle2.putString("name",UserName);
                    bundle2.putString("iconurl",IconUrl);
                    intent3.putExtras(bundle2);
                    startActivity(intent3);
                    break;
                case R.id.rel_app:  //点击进入应用

                    Intent intent5=new Intent(getContext(),SCAppZxingActivity.class);
                    startActivity(intent5);
                    break;

                case R.id.rel_tc:  //点击进入退出

                    // GUID and password are read into finals before the stored values are cleared
                    // below, so the token call still sends the logged-in user's credentials.
                    final  String userGUID = AppConfig.getInstance(null).getUserGUID();  //获取当前用户的userguid
                    final  String password = AppConfig.getInstance(null).getUserLoginPassword();
                    // An empty device token is saved for the user; no type or handler is given, so
                    // the result is not handled.
                    AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                        @Override
                        public BaseResult run() {
                            return UMSInteractive.getInstance().saveDeviceToken(userGUID, password, "");
                        }
                    }, null, null);


                    // Clearing login name, password and GUID means a later getUserGUID returns an
                    // empty string.
                    AppConfig.getInstance(mActivity).setUserLoginName("");  //清空app缓存login账号
                    AppConfig.getInstance(mActivity).setUserLoginPassword("");  //清空app缓存login密码
                    AppConfig.getInstance(mActivity).setUserGUID("");


                    StateMachine.getInstance().stopNotificationMonitor(getContext());
                    StateMachine.getInstance().reset();
                    CachedData.getInstance().reset();

                    // The notification monitor and the StateMachine and CachedData resets run
                    // again below with mActivity as context.
                    Intent intent6 = new Intent(mActivity, MainActivity.class);
                    // CLEAR_TOP removes only the activities above an existing MainActivity in the
                    // task, so the host is also finished explicitly after the start.
                    intent6.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Stored area list and current area are set to empty strings so the next login
                    // starts without them.
                    SPUtils.saveString("storage_user_area_list", "");
                    SPUtils.saveString("storage_current_user_area", "");
                    StateMachine.getInstance().stopNotificationMonitor(mActivity);
                    StateMachine.getInstance().reset();
                    CachedData.getInstance().reset();
                    AppConfig.getInstance(mActivity).cleanLastCheckCodeTime();
                    // The new activity is started before finish is called on the host.
                    mActivity.startActivity(intent6);
                    //顺便结束主页面当前界面
                    mActivity.finish();


                    break;

            }

        }
    };

    //监听接收消息,当头像更换时接收消息更新头像
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMsg(com.norrebex.cloudvideo.common.bean.Message message){
        // ThreadMode.MAIN delivers on the main thread; the data is cast to String, so a message of
        // this id carrying another type throws ClassCastException.
        if(message.getMsg_id()==com.norrebex.cloudvideo.common.bean.Message.MsgId.MODIFY_NAME){
            UserName=(String) message.getData();
            tvName.setText((String) message.getData());
        }else if (message.getMsg_id()==com.norrebex.cloudvideo.common.bean.Message.MsgId.MODIFY_HEAD){  //用来接收获取头像的消息
            // As with the server reply, the new URL goes into both IconUrl and AppConfig before
            // loading.
            IconUrl=(String) message.getData();
            AppConfig.getInstance(MainApp.getContext()).setUserIcon(IconUrl);
            Glide.with(this.getContext()).load(IconUrl).placeholder(R.drawable.sc_img_header).transform(new GlideCircleTransform(this.getContext())).into(main_picture);
	  } else if(message.getMsg_id() == com.norrebex.cloudvideo.common.bean.Message.MsgId.RED_POINT) {
            // APP_IS_RED is not set here, so the next onStart recomputes the icon from that flag
            // and the stored phone and may show the plain one again.
            iv_gl.setBackgroundResource(R.drawable.sc_my_gl_red);
            EventBus.getDefault().post(new com.norrebex.cloudvideo.common.bean.Message().setMsg_id(com.norrebex.cloudvideo.common.bean.Message.MsgId.RED_POINT_MAIN));
        }
    }


}
