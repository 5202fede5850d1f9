/*
 * Lets a user view a group's description and, if allowed, edit it; the text arrives in the intent
 * extras along with the group GUID and an admin flag. Saving trims the text, rejects empty input
 * and checks connectivity. It then sends the update through AsyncInvokeAdapter and keeps the
 * returned serial. The handler accepts only the reply that matches that serial, and on success it
 * shows a toast and closes the screen.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UpdateCustomGroupInfoResult;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.EvmUtils;

/**
 *修改描述
 */
public class FamilyDescribeView extends BaseActivity implements View.OnClickListener {

    private Button but_preserve;
    private ImageView img_back;
    private EditText edt_descb;

    /**
     * Boxed, but always set from getBoolean, which yields false when the extra is missing. So the
     * comparison below never unboxes a null.
     */
    private Boolean isAdmin;
    private String description;
    private String grpGuid;
    private String newDescription;
    /**
     * Serial of the last update sent. Once a newer save has been tapped, the reply to an earlier
     * one is ignored.
     */
    private int updateDescriptionSerial;
    private static final String ASYNC_INVOKE_TYPE_CHANGE_DESCRIPTION = "GroupDescription";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置窗口像素格式为RGBA_8888，需放在setContentView之前
        getWindow().setFormat(PixelFormat.RGBA_8888);
        //开启窗口抖动
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        // Both layouts must provide iv_back, tv_title, btn_title and edt_descb, since initView
        // looks each of them up.
        PackageConfig packageConfig = new PackageConfig(MainApp.mPackageNanme);
        if (packageConfig.getPackageInVersion()){
            setContentView(R.layout.sc_activity_family_describe);
        }else {
            setContentView(R.layout.activity_family_describe);
        }
        initView();
    }

    private void initView() {
        //初始化
        img_back = (ImageView)findViewById(R.id.iv_back);
        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("修改描述");
        img_back.setOnClickListener(this);
        but_preserve = (Button)findViewById(R.id.btn_title);
        but_preserve.setOnClickListener(this);
        edt_descb = (EditText)findViewById(R.id.edt_descb);

        // Precondition: the intent must carry extras with a non-null Description, because its
        // length is taken below.
        Bundle bundle = getIntent().getExtras();
        description = bundle.getString("Description");
        grpGuid = bundle.getString("GrpGUID");
        isAdmin = bundle.getBoolean("isAdmin");
        edt_descb.setText(description);
        // Puts the cursor after the existing text; for example, a 12-character description puts it
        // at index 12.
        edt_descb.setSelection(description.length());
        // Non-admins get a read-only view: the save button is hidden and the field cannot be
        // edited. So onClick never sees btn_title from them.
        if (isAdmin == false){
            but_preserve.setVisibility(View.GONE);
            edt_descb.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_title:
                // Kept in a field because the background block reads it when it runs. Trimming
                // means text made only of spaces counts as empty.
                newDescription = edt_descb.getText().toString().trim();
                if (newDescription.isEmpty()){
                    Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
                }else {
                    //判断网络是否连接，如未连接，给出提示
                    boolean net= EvmUtils.isNetworkAvailables(this);
                    if (net){
                        //网络连接，可以进行操作
                        updateDescriptionSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                            @Override
                            public BaseResult run() {
                                return UMSInteractive.getInstance().updateCustomGroupInfo("", grpGuid, "", newDescription, "",null, AppConfig.getInstance(FamilyDescribeView.this).getUserLoginPassword());
                            }
                        }, ASYNC_INVOKE_TYPE_CHANGE_DESCRIPTION, asyncGroupDescriptionHandler);

                    }else {
                        //网络未连接
                        Toast.makeText(this, "网络连接错误，请检查网络连接", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    private Handler asyncGroupDescriptionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult results = bundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_CHANGE_DESCRIPTION: //修改群组描述
                    // Replies from an older save, or results of another class, are ignored.
                    if (serial == updateDescriptionSerial && results instanceof UpdateCustomGroupInfoResult) {
                        UpdateCustomGroupInfoResult updateCustomGroupInfoResult = (UpdateCustomGroupInfoResult) results;
                        // Only success closes the screen. Any other outcome keeps it open with the
                        // edited text and shows no message.
                        if (updateCustomGroupInfoResult != null && updateCustomGroupInfoResult.getResult() == BaseResult.SUCCESS){
                            Toast.makeText(FamilyDescribeView.this, "描述更换成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
