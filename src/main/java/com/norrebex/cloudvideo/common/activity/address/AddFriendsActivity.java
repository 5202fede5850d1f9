/*
 * Shows the phone contacts that the UMS service recognises, so the user can send friend requests
 * to them. Once permissions are held, a background thread reads all contact numbers and submits
 * them to a multi-number search. The reply comes back through asyncRequestTelHandler on the main
 * thread. There each result gets a contact name, a pinyin sort key and de-duplication before it is
 * sorted into the adapter and the letter sidebar. Friend request and voice call replies travel
 * through the same handler, and a reply is acted on only when its serial matches the one stored
 * when the request was made.
 */
package com.norrebex.cloudvideo.common.activity.address;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.VoiceWaitActivity;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterAddFriends;
import com.norrebex.cloudvideo.common.view.NewSideBar;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.VoiceCallResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.BuildUtils;
import com.norrebex.cloudvideo.util.ContactUtil;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterAddFriends.MultiDiaUserInter {

    /**
     * Marker put in the message's invokeType when there are no numbers to search, so the handler
     * only hides the progress bar.
     */
    private static final String HIDE_PROGRESS_BAR = "hideProgressBar";//开始隐藏progressBar

    /**
     * These invoke types are passed to AsyncInvokeAdapter and read back as invokeType in
     * asyncRequestTelHandler to choose the branch.
     */
    private static final String ASYNC_INVOKE_TYPE_MULT_TEL_GROUP = "MultiTelGroup";
    private static final String ASYNC_INVOKE_TYPE_JOIN_USER = "requestJoinFriends";//请求加入好友
    private static final String ASYNC_INVOKE_TYPE_VOICE = "voicecall";

    private static final String TAG = "AddFriendsActivity";

    private AdapterAddFriends adapterAddFriends;
    private ListView listView;
    private AppConfig mAppConfig;

    private ProgressBar pb_time;

    /**
     * The list shown by the adapter; it is cleared and refilled on each successful search reply.
     */
    private List<MultiTELSearchResult.User> UMSUsers =new ArrayList<>();
    /**
     * Serials returned by AsyncInvokeAdapter.invoke for the latest search, friend request and
     * voice call; the handler compares each reply's serial against these.
     */
    private int MultiTELSearchGroup;
    private int requestJoinUser;
    private int voiceofCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout choice depends on PackageConfig for the running package, and both layouts
        // must provide the view ids that initView and sideBarInit look up.
        if(new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()){
        setContentView(R.layout.sc_activity_add_friends);
        }
        else{
            setContentView(R.layout.activity_add_friends);
        }
        mAppConfig = AppConfig.getInstance(this);
        // initView must run before requestDynamicPermission, because getContact can start at once
        // and uses pb_time, and the reply handler fills adapterAddFriends.
        initView();
        requestDynamicPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Contacts are read only if every requested permission was granted, and a single denial
        // shows a toast instead; with empty result arrays permiss stays 1 and getContact still
        // runs.
        int permiss=1;
        for(int i=0;i<permissions.length;i++) {
            if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                permiss=0;
            }
        }
        if(permiss==1){
            getContact();
        }else{
            Toast.makeText(this, "没有获取到权限，重新请求，或者关闭app", Toast.LENGTH_SHORT).show();
        }


    }

    private void initView() {
        findViewById(R.id.tv_add_friend_close).setOnClickListener(this);
        findViewById(R.id.search_user).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_Contact);
        pb_time=(ProgressBar)findViewById(R.id.pb_time);
        // The adapter starts with no data and setToItem fills it when the search reply arrives; it
        // calls back into sendMultiDiaUser through MultiDiaUserInter.
        adapterAddFriends = new AdapterAddFriends(null, this);
        adapterAddFriends.setMultiDiaUserInter(this);
        listView.setAdapter(adapterAddFriends);

        // 设置监听事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Tapping a row only warns about unregistered numbers; a tap on a registered row
                // does nothing here.
                if (!((MultiTELSearchResult.User)adapterAddFriends.getItem(position)).isRegist()) {
                    Toast.makeText(getApplicationContext(), "未注册好友无法添加", Toast.LENGTH_SHORT).show();
                }
            }
        });

        sideBarInit();
    }

    private TextView dialog;
    public List<String> arrA_Z=null;
    private NewSideBar sidebar;

    private void sideBarInit() {

        sidebar=(NewSideBar)findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.dialog);
        sidebar.setTextViewDialog(dialog);
        sidebar.setOnLetterTouchedChangeListener(new NewSideBar.onLetterTouchedChangeListener() {
            @Override
            public void onTouchedLetterChange(String letter) {
                Log.d("sidebar", "sidebar is touched " + letter);
                if(adapterAddFriends==null) return;
                // The adapter maps the letter's first character to a row position, and -1 means no
                // such row, in which case the list is left where it is.
                int position = adapterAddFriends.getPositionForSelection(letter.charAt(0));

                Log.d("sidebar", "position is " + position);

                if(position != -1){
                        listView.setSelection(position);
                }
            }
        });
    }


    /**
     * Gives each user a pinyin name and a one-letter section key, and builds the sorted letter
     * index for the sidebar. Example: a name whose pinyin is "zhangsan" gets "Z", while empty
     * pinyin or a first character outside A-Z, such as a digit, gets "#". Users are changed in
     * place, so the caller's list carries the new fields.
     */
    public void setPinYing(List<MultiTELSearchResult.User> dataList) {
        arrA_Z=new ArrayList<>();
        //汉字转换成拼音
        for (int i = 0; i < dataList.size(); i++) {
            UMSUser sortModel = dataList.get(i);
            String pinyin = PinyinUtils.getPingYin(sortModel.getUserName());
            String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
            sortModel.setPinYin(pinyin);
            //正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setFirstPinYin(sortString);
                // Each letter is stored once in arrA_Z, however many users share it.
                if(!arrA_Z.contains(sortString)){
                    arrA_Z.add(sortString);
                }
            } else {
                sortModel.setFirstPinYin("#");
                if(!arrA_Z.contains("#")){
                    arrA_Z.add("#");
                }
            }

        }


        // Natural string order puts "#" before "A" because its character code is lower.
        Collections.sort(arrA_Z);




        //将列表中的字母数据也赋值到array数组,在给侧边栏设置数据的时候使用
        String[] chars = new String[arrA_Z.size()];
        for (int i = 0; i < arrA_Z.size(); i++) {
            chars[i] = arrA_Z.get(i);
        }
        // With no users the sidebar keeps whatever letters it already had.
        if (chars.length > 0) {
            sidebar.setA_Z(chars);
        }
    }
    /**
     * Returns the key of the last entry whose value equals value, or "" when none matches or the
     * map is empty; entries with null values are skipped.
     */
    public static String getKeyByValue(Map<String, String> map, String value) {
        String result="";
        for (Map.Entry<String, String> entry : map.entrySet()) {
            //应该等于value！
            if (entry.getValue()!=null&&entry.getValue().equals(value)){
                result = entry.getKey();
            }
        }
        return result;
    }   private void getContact() {
        // The progress bar is shown here and hidden by the handler, either after the search reply
        // or through HIDE_PROGRESS_BAR.
        pb_time.setVisibility(View.VISIBLE);
        // Contacts are read off the main thread; the network call is then handed to
        // AsyncInvokeAdapter, which delivers its reply to asyncRequestTelHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String[] tel=ContactUtil.getInstance(AddFriendsActivity.this).getAllContactNumbers();
                    if(tel!=null&&tel.length>0) {
                        // The returned serial is stored so the handler can recognise this search's
                        // reply.
                        MultiTELSearchGroup = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return UMSInteractive.getInstance().multiTELSearch(AppConfig.getInstance(getApplicationContext()).getUserGUID(),"",tel,"");
                            }
                        }, ASYNC_INVOKE_TYPE_MULT_TEL_GROUP, asyncRequestTelHandler);
                    }else{
                        // The bundle is filled after setData, which still works because the
                        // message holds the same Bundle object.
                        Message message = new Message();
                        Bundle bundle = new Bundle();

                            message.setData(bundle);
                            bundle.putString("invokeType", HIDE_PROGRESS_BAR);
                            asyncRequestTelHandler.sendMessage(message);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * All three permissions are requested together, and contacts are read only when every one is
     * held.
     */
    private final String[] mDynamicPermissions = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    private void requestDynamicPermission() {
        int requestCode = 1;
        //6.0以上才需要动态申请权限
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                int permiss=1;
                for(int i=0;i<mDynamicPermissions.length;i++) {
                    if ((checkSelfPermission(mDynamicPermissions[i]) != PackageManager.PERMISSION_GRANTED)){
                        permiss=0;
                    }
                }
                if (permiss==0) {
                    // Requests all three permissions, including any already held; the answer
                    // arrives in onRequestPermissionsResult.
                    requestPermissions(mDynamicPermissions, requestCode);
                } else {
                    //执行操作
                    getContact();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //执行操作
            getContact();
        }
    }
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * handleMessage runs on that thread's looper and may touch views. Every message carries
     * invokeType, and async replies also carry serial and result.
     */
    private Handler asyncRequestTelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            final BaseResult baseResult = bundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_MULT_TEL_GROUP:
                    // A reply with a stale serial or a different result type skips the list update
                    // but still hides the progress bar below.
                    if (serial == MultiTELSearchGroup && baseResult instanceof MultiTELSearchResult) {
                        final MultiTELSearchResult _baseResult = (MultiTELSearchResult) baseResult;

                        if (_baseResult != null) {
                            switch (_baseResult.getResult()) {
                                case BaseResult.SUCCESS:
                                    if (_baseResult.getList() != null) {

                                        List<MultiTELSearchResult.User> _list = _baseResult.getList();
                                        for (int i = 0; i < _list.size(); i++) {
                                            // Each user is named after the contact whose number
                                            // equals its TEL, with the map holding name to number.
                                            // With several matches the last one wins, and with
                                            // none the name is "". Example: a map entry "Li" to
                                            // "123" names the user whose TEL is "123" as "Li".
                                            Map<String, String>_mapPhoneNumb= ContactUtil.getInstance(getApplicationContext()).getMapGetPhoneNumb();
                                            String name="";
                                            for (Map.Entry<String, String> entry : _mapPhoneNumb.entrySet()) {
                                                //应该等于value！
                                                if (entry.getValue()!=null&&entry.getValue().equals(_list.get(i).getTEL())){
                                                    name = entry.getKey();
                                                }
                                            }
                                            _list.get(i).setUserName(name);
                                        }
                                        // Must run after the names are set, since the pinyin and
                                        // section keys come from getUserName.
                                        setPinYing(_list);
                                        //去重
                                        List<MultiTELSearchResult.User> deWeightList=new ArrayList<MultiTELSearchResult.User>();
                                        if(_list!=null) {
                                            // Take a user whose name contains "_***_", who is not
                                            // registered and is not first. When the user before it
                                            // is registered, it replaces the row added last and
                                            // takes that user's name; otherwise it is dropped. Any
                                            // other user is kept unless its TEL is the logged-in
                                            // user's own. Example: [registered "Li", unregistered
                                            // "Li_***_2"] leaves one row, the unregistered entry,
                                            // named "Li".
                                            for (int i = 0; i < _list.size(); i++) {
                                                if (_list.get(i).getUserName().contains("_***_") && !_list.get(i).isRegist() && i != 0) {
                                                    if (_list.get(i - 1).isRegist()) {
                                                        deWeightList.remove(deWeightList.size() - 1);
                                                        deWeightList.add(_list.get(i));
                                                        deWeightList.get(deWeightList.size() - 1).setUserName(_list.get(i - 1).getUserName());
                                                    }
                                                } else if (!_list.get(i).getTEL().equals(AppConfig.getInstance(AddFriendsActivity.this).getUserTel())) {
                                                    deWeightList.add(_list.get(i));
                                                }
                                            }
                                        }
                                        UMSUsers.clear();
                                        UMSUsers.addAll(deWeightList);
                                        // The sort order comes from the User type's compareTo.
                                        Collections.sort(UMSUsers);
                                        if (adapterAddFriends != null) {
                                            adapterAddFriends.setToItem(UMSUsers);
                                        }
                                    } else {
                                        Log.d(TAG, "MultiTELSearchGroup getTEL is null");
                                    }
                                    break;
                                case BaseResult.UNKNOWN_ERROR:
                                    break;
                                default:
                                    Log.d(TAG, "err");
                            }
                        } else {
                            Log.d(TAG, "nulll");
                        }
                    }
                    // Runs for every search reply, matched or not, so the spinner is hidden once
                    // any search reply arrives.
                    pb_time.setVisibility(View.GONE);
                    break;
                case ASYNC_INVOKE_TYPE_JOIN_USER://申请加入好友
                    if (serial == requestJoinUser && baseResult instanceof AddFriendResult) {
                        final AddFriendResult addFriendResult = (AddFriendResult) baseResult;
                        //处理请求加入好友
                        switch (addFriendResult.getResult()) {
                            case BaseResult.SUCCESS:
                                Toast.makeText(getApplicationContext(), "加入好友申请已发出", Toast.LENGTH_SHORT).show();
                                adapterAddFriends.getTextView().setText("等待验证");
                                adapterAddFriends.getTextView().setEnabled(false);
                                break;
                            // Result code 5 shows the server's own error message, and any other
                            // failure shows a generic network toast.
                            case 5:
                                Toast.makeText(AddFriendsActivity.this, addFriendResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(getApplicationContext(), "网络情况不稳定", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;
                case HIDE_PROGRESS_BAR:
                    pb_time.setVisibility(View.GONE);
                    break;
                case ASYNC_INVOKE_TYPE_VOICE:
                    // A successful voice call reply opens VoiceWaitActivity; any other result
                    // shows a failure toast.
                    if (voiceofCall == serial) {
                        if (baseResult instanceof VoiceCallResult) {
                            VoiceCallResult voiceResult = (VoiceCallResult) baseResult;
                            int result = voiceResult.getResult();
                            if (result == BaseResult.SUCCESS) {
                                Intent intent = new Intent();
                                intent.setClass(AddFriendsActivity.this,VoiceWaitActivity.class);
                                startActivity(intent);
                            }
                            else{
                                BuildUtils.setToast(AddFriendsActivity.this,"语音拨号失败");
                            }
                        }
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        // The search entry opens AddMainActivity, which offers the contact list and number search
        // as separate routes.
        switch (view.getId()) {
            case R.id.tv_add_friend_close:
                finish();
                break;
            case R.id.search_user:
                Intent intent = new Intent();
                intent.setClass(this, AddMainActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Called by the adapter with a row position and its list. On confirmation it sends addFriend
     * with the logged-in user's GUID, the target's GUID and the stored login password, and saves
     * the serial in requestJoinUser. The reply is handled under ASYNC_INVOKE_TYPE_JOIN_USER, and
     * cancelling sends nothing.
     */
    @Override
    public void sendMultiDiaUser(final int position, final List<MultiTELSearchResult.User> item) {
        new AlertDialog.Builder(this).setTitle("温馨提示").setIcon(R.drawable.me).setMessage("你确认申请“" + item.get(position).getUserName() + "”加好友吗！").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestJoinUser = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(getApplicationContext()).getUserGUID(), item.get(position).getUserGUID(),AppConfig.getInstance(getApplicationContext()).getUserLoginPassword());
                    }
                }, ASYNC_INVOKE_TYPE_JOIN_USER, asyncRequestTelHandler);
            }
        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {// 显示取消按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    // 通讯录联系人打电话
    public int showJoinMeetingDialog(final String phoneNum) {
        // Shows a bottom sheet with a single voice-call entry and a cancel button, and returns 0
        // right after showing it.
        final List<CharSequence> strings = new ArrayList<>();
        strings.add(getString(R.string.dialog_voice_call));
        DialogUIUtils.showBottomSheetAndCancel(this, strings, "取消", new DialogUIItemListener() {
            @Override
            public void onItemClick(CharSequence text, int position) {
            }

            @Override
            public void onBottomBtnClick() {
                Log.i("asd", "asd");
            }
        }).show();
        return 0;
    }
}
