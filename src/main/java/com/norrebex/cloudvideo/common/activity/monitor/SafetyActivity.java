/*
 * Lists the accounts bound to the set-top box account linked to the logged-in user, and shows a QR
 * code that another account can scan to bind. On creation the activity asks for the bound DMS
 * account. When that request succeeds, the account's GUID drives a second request for the accounts
 * bound by that TV user, and the result fills the list adapter. Each request runs through
 * AsyncInvokeAdapter and replies to asyncInvokeHandler with an invoke type and a serial. The
 * handler drops any reply whose serial differs from the one stored for that type, so only the
 * newest request of each kind takes effect.
 */
package com.norrebex.cloudvideo.common.activity.monitor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.AdapterSafetyItem;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetMainBindedDMSAccountResult;
import com.norrebex.cloudvideo.csInteractive.dms.entity.UnBindDMSAccountResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetBindedAccountResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetBindedAccountResultTV;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.CodeUtils;
import com.google.zxing.WriterException;

import java.util.List;

public class SafetyActivity extends BaseActivity implements View.OnClickListener {

    private Button codeView;
    private ListView lv_content;
    private ImageView imgCodeView;

    private AdapterSafetyItem adapterSafetyItem;


    /**
     * Invoke-type tags are the keys the handler switches on, so each must stay distinct from the
     * others.
     */
    private static final String ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT_BY_TV = "setUserInfoByTV";
    //绑定机顶盒账号
    public static final String BIND_DMS_ACCOUNT_INVOKE_TYPE = "bindDMSAccount";
    //解除绑定机顶盒账号
    public static final String UN_BIND_DMS_ACCOUNT_INVOKE_TYPE = "unBindDMSAccount";


    private final String GET_BINDED_DMS_ACCOUNT_INVOKE_TYPE = "getBindedDMSAccount";
    /**
     * Holds -1 until getBindedDMSAccount stores the serial that invoke returns; the handler
     * ignores replies carrying any other serial.
     */
    private int getBindedDMSAccountSerial = -1;
    private int bindedAccountByTvSerial;


    /**
     * Nothing in this class assigns these two serials. Being public static, they can be set from
     * other code, and the handler here accepts a bind or unbind reply only when its serial
     * matches.
     */
    public static int bindDMSAccountSerial = -1;
    public static int unBindDMSAccountSerial = -1;

    /**
     * Read from the "bn" intent extra; it is passed to the adapter and embedded as the GUID in the
     * QR payload.
     */
    private String bn;
    private String mStbUserId;

    private ImageView imageViewQRCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safety);

        // onPause removes this runnable from the handler and then clears the reference.
        refreshRunnable = new RefreshRunnable();

        initView();
        getBindedDMSAccount();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check keeps a second onPause from touching a runnable that was already cleared;
        // removeCallbacks drops any pending 2000 ms repost.
        if (refreshRunnable != null) {
            asyncInvokeHandler.removeCallbacks(refreshRunnable);
            refreshRunnable = null;
        }
    }

    private void initView() {
        bn = getIntent().getStringExtra("bn");
        ((TextView)findViewById(R.id.tv_title)).setText("绑定用户");
        imgCodeView = (ImageView) findViewById(R.id.iv_btn_title);
        findViewById(R.id.btn_title).setVisibility(View.GONE);
        imgCodeView.setVisibility(View.VISIBLE);
        imgCodeView.setImageResource(R.drawable.safety_add);
        imgCodeView.setOnClickListener(this);
        lv_content = (ListView) findViewById(R.id.lv_content);
        findViewById(R.id.iv_back).setOnClickListener(this);

        //init Data
        adapterSafetyItem = new AdapterSafetyItem(null, this, asyncInvokeHandler, bn);
        lv_content.setAdapter(adapterSafetyItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title:
            case R.id.iv_btn_title:
                //添加绑定.
                showBindDialog();
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    public void showBindDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this, R.style.dialog).create();
        imageViewQRCode = new ImageView(this);
        imageViewQRCode.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // bn goes in unquoted, so for bn abc the payload is {"type":"account","GUID":abc}.
        // imageViewQRCode must already exist, because createQRCode draws into it.
        writeQRCode("{\"type\":\"account\","+"\"GUID\":"+bn+"}");
        dlg.setView(imageViewQRCode);
        // The second setView replaces the first one and sets the dialog's view spacing to zero on
        // all sides.
        dlg.setView(imageViewQRCode,0,0,0,0);
        dlg.show();
    }

    /**
     * Decodes the logo and delegates to createQRCode; the image reaches the dialog because
     * createQRCode sets it on imageViewQRCode, not through this return value.
     */
    private Bitmap writeQRCode(String content){
        Bitmap logo =  BitmapFactory.decodeResource(getResources(), R.drawable.ic_video_);
        createQRCode(logo,content);
        return null;
    }

    private Bitmap createQRCode(Bitmap logo,String content){
        // The logo is placed on the rounded background by modifyLogo, and that composite goes to
        // createCode together with the content. If encoding throws WriterException, a toast is
        // shown and the image view stays empty.
        Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.setting_code_fillet);
        Bitmap resultBitmap = CodeUtils.getInstance().modifyLogo(background,logo);
        Bitmap bitmap = null;
        try {
            bitmap = CodeUtils.getInstance().createCode(content,resultBitmap);
        }catch (WriterException e){
            Log.e("error",e.getMessage());
            Toast.makeText(SafetyActivity.this, "图片加载失败", Toast.LENGTH_SHORT).show();
        }
        if(null != bitmap){
            imageViewQRCode.setImageBitmap(bitmap);
        }
        return null;
    }

    /**
     * 通过机顶盒用户ID获取绑定的账号列表
     *
     */
    private void getBindedAccountByTV(final String stbUserId) {
        // Storing the serial lets the handler ignore replies from earlier TV-account requests.
        bindedAccountByTvSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

            @Override
            public BaseResult run() {
                // The first argument is passed as an empty string, and the STB user GUID is passed
                // as the second.
                return UMSInteractive.getInstance().getBindedAccountByTV("",stbUserId);
            }

        }, ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT_BY_TV, asyncInvokeHandler);
    }

    /**
     * 获取绑定的机顶盒账号
     */
    private void getBindedDMSAccount(){
        getBindedDMSAccountSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

            @Override
            public BaseResult run() {
                // The user GUID and login password are both read from AppConfig each time the
                // request runs.
                return UMSInteractive.getInstance().getBindedAccount(AppConfig.getInstance(SafetyActivity.this).getUserGUID(),AppConfig.getInstance(SafetyActivity.this).getUserLoginPassword());
            }
        }, GET_BINDED_DMS_ACCOUNT_INVOKE_TYPE, asyncInvokeHandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every reply carries three bundle entries: invokeType, serial and a parcelable
            // result. A missing type ends handling at once.
            Bundle bundle = msg.getData();
            String asyncInvokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            if (asyncInvokeType == null)
                return;

            switch (asyncInvokeType) {
                case GET_BINDED_DMS_ACCOUNT_INVOKE_TYPE:

                    if (getBindedDMSAccountSerial != serial)
                        return;

                    // The instanceof check also rejects a null result, so the null test in the
                    // next condition only applies after a successful cast.
                    if (!(result instanceof GetBindedAccountResult))
                        return;
                    GetBindedAccountResult resultedAccount = (GetBindedAccountResult) result;
                    if (resultedAccount == null || resultedAccount.getResult() != BaseResult.SUCCESS)
                        return;

                    // When a DMS account is bound, its GUID is kept in mStbUserId and starts the
                    // TV-account request. When none is bound, a toast is shown and the activity
                    // closes.
                    if (resultedAccount.isHasBindedAccount()) {
                        mStbUserId = resultedAccount.getBindedAccount().getUserGUID();
                        getBindedAccountByTV(resultedAccount.getBindedAccount().getUserGUID());
                    } else {
                        Toast.makeText(SafetyActivity.this, "未绑定机顶盒", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;

                case ASYNC_INVOKE_TYPE_GET_BINDED_ACCOUNT_BY_TV:
                    if (bindedAccountByTvSerial != serial) {
                        return;
                    }
                    if (!(result instanceof GetBindedAccountResultTV)) {
                        return;
                    }
                    GetBindedAccountResultTV bindedAccountsResult = (GetBindedAccountResultTV) result;
                    if (bindedAccountsResult == null) {
                        return;
                    }

                    switch (bindedAccountsResult.getResult()) {
                        case BaseResult.SUCCESS:
                            // Moves the first user whose isMainClient is 1 to the front and hands
                            // the list to the adapter. For example, [A, B(main), C] becomes [B, A,
                            // C]. If no user is marked as main client, the loop ends without
                            // calling setItems.
                            List<UMSUser> list = bindedAccountsResult.getList();
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getIsMainClient() == 1) {
                                    UMSUser umsUser = list.get(i);
                                    list.remove(i);
                                    list.add(0, umsUser);
                                    adapterSafetyItem.setItems(list);
                                    return;
                                }
                            }

                            break;
                        // Only UNKNOWN_ERROR shows a toast; any other result code leaves the list
                        // unchanged without notice.
                        case BaseResult.UNKNOWN_ERROR:
                            Toast.makeText(SafetyActivity.this, "未知错误，获取绑定信息失败", Toast.LENGTH_SHORT).show();
                            break;
                    }

                    break;

                case UN_BIND_DMS_ACCOUNT_INVOKE_TYPE :
                    if (unBindDMSAccountSerial != serial)
                        return;
                    if (!(result instanceof UnBindDMSAccountResult))
                        return;
                    UnBindDMSAccountResult unBindDMSAccountResult = (UnBindDMSAccountResult)result;
                    // A failed unbind only shows a toast. A successful unbind restarts the whole
                    // chain through getBindedDMSAccount, which reloads the list.
                    if(unBindDMSAccountResult == null || unBindDMSAccountResult.getResult() != BaseResult.SUCCESS){
                        Toast.makeText(SafetyActivity.this, "解除关联失败", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(SafetyActivity.this, "解除关联成功", Toast.LENGTH_SHORT).show();
                        getBindedDMSAccount();
                    }
                    break;

                case BIND_DMS_ACCOUNT_INVOKE_TYPE :
                    if (bindDMSAccountSerial != serial)
                        return;
                    if (!(result instanceof GetMainBindedDMSAccountResult))
                        return;
                    GetMainBindedDMSAccountResult getMainBindedDMSAccountResult = (GetMainBindedDMSAccountResult)result;
                    // A failed bind shows the error message carried in the result. A successful
                    // bind shows a confirmation toast and closes the activity.
                    if(getMainBindedDMSAccountResult == null || getMainBindedDMSAccountResult.getResult() != BaseResult.SUCCESS){
                        Toast.makeText(SafetyActivity.this, getMainBindedDMSAccountResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(SafetyActivity.this, "更换主号码成功", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each run reloads the bound account and then posts itself on the same handler 2000 ms later,
     * so the refresh repeats until onPause removes it.
     */
    private class RefreshRunnable implements Runnable{
        @Override
        public void run() {
            getBindedDMSAccount();
            asyncInvokeHandler.postDelayed(this, 2000);

        }

    }

    private Runnable refreshRunnable;

}
