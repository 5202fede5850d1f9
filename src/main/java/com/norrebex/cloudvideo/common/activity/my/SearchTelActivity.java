/*
 * Finds a user by phone number and sends them a friend request. A click on ib_clean checks the
 * typed number, refuses the user's own number stored in AppConfig, and starts searchUser through
 * AsyncInvokeAdapter. When results arrive, the handler fills SearchTelFriendAdapter and installs a
 * row-button callback that sends addFriend from the stored user GUID to the GUID of the tapped
 * item. Search and add share searchUserInt, so only the reply to the newest request of either kind
 * is handled.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.SearchTelFriendAdapter;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.FriendItemEntity;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetFriendListToken;
import com.norrebex.cloudvideo.util.PackageConfig;

import java.util.List;

/**
 * 搜索号码 activity
 */
public class SearchTelActivity extends BaseActivity implements View.OnClickListener {

    private String activityTitle = "添加好友";
    private EditText text;
    private SearchTelFriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageConfig config = new PackageConfig(MainApp.mPackageNanme);
        if(config.getPackageInVersion()){
            setContentView(R.layout.sc_activity_search_user);
        }else {
            setContentView(R.layout.activity_search_user);
        }
        initView();
    }

    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(activityTitle);
        findViewById(R.id.ib_clean).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        text = (EditText) findViewById(R.id.et_text);

        // The adapter starts with no items; it gets items only after a search returns at least one
        // match.
        adapter = new SearchTelFriendAdapter(null, this);
        ((ListView) findViewById(R.id.lv_data)).setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ib_clean) {
            // Both the emptiness check and the comparison with the stored phone number use the
            // trimmed text. For example, " 138 " typed by a user whose stored number is "138"
            // gives the cannot-add-yourself toast.
            if (text.getText().toString().trim().length() > 0) {
                if(text.getText().toString().trim().equals(AppConfig.getInstance(getApplicationContext()).getUserTel())){
                    Toast.makeText(this, "无法添加自己", Toast.LENGTH_SHORT).show();
                }else {
                    // The query is read from the field again when the block runs, not fixed at
                    // click time.
                    searchUserInt = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                        @Override
                        public BaseResult run() {
                            return UMSInteractive.getInstance().searchUser(text.getText().toString().trim());
                        }
                    }, ASYNC_INVOKE_TYPE_SEARCH_USER_EXIST, asyncInvokeHandler);
                }
            } else {
                Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    private static final String ASYNC_INVOKE_TYPE_SEARCH_USER_EXIST = "searchUserExist";
    private final String ASYNC_INVOKE_TYPE_ADD_USER = "ASYNC_INVOKE_TYPE_ADD_USER";
    /**
     * Holds the serial of the latest request. Sending an add request overwrites the search serial,
     * so a search reply still pending at that point is ignored.
     */
    private int searchUserInt;

    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult callBackResult = bundle.getParcelable("result");

            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_SEARCH_USER_EXIST:

                    if(searchUserInt == serial && callBackResult instanceof GetFriendListToken)
                    {
                        GetFriendListToken getFriendListToken = (GetFriendListToken) callBackResult;
                        // A search with zero items shows the not-registered toast and leaves any
                        // earlier list and callback in place.
                        if (getFriendListToken != null && getFriendListToken.getItems().size() > 0) {

                            List<FriendItemEntity> items = getFriendListToken.getItems();
                            adapter.setItems(items);
                            // Installed again after each successful search, replacing the earlier
                            // callback along with the earlier items.
                            adapter.buttonSetOnclick(new SearchTelFriendAdapter.ButtonInterface() {
                                @Override
                                public void onclick(View view, final int position) {
                                    // The add request is sent only when adapter.getTag() returns
                                    // 1; for any other value the tap does nothing.
                                    if (adapter.getTag() == 1) {
                                        searchUserInt = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                                            @Override
                                            public BaseResult run() {
                                                // Uses the GUID of the item at the tapped position
                                                // in the adapter's current list, with null as the
                                                // third argument.
                                                return UMSInteractive.getInstance().addFriend(AppConfig.getInstance(getApplicationContext()).getUserGUID(), adapter.getItem(position).getGuid(), null);
                                            }
                                        }, ASYNC_INVOKE_TYPE_ADD_USER, asyncInvokeHandler);
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SearchTelActivity.this, "该用户未注册", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case ASYNC_INVOKE_TYPE_ADD_USER:
                    if(serial == searchUserInt && callBackResult instanceof AddFriendResult)
                    {
                        AddFriendResult addFriendResult = (AddFriendResult) callBackResult;
                        // Switches on the result code: success changes the adapter's row
                        // background and confirms the request was sent.
                        switch (addFriendResult.getResult()) {
                            case BaseResult.SUCCESS:
                                adapter.setBG();
                                Toast.makeText(SearchTelActivity.this, "加入好友申请已发出", Toast.LENGTH_SHORT).show();
                                break;
                            // Result code 5 shows the error text returned by the server; every
                            // other non-success code shows a fixed user-does-not-exist message.
                            case 5:
                                Toast.makeText(SearchTelActivity.this, addFriendResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(SearchTelActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                    break;

            }
            // Called after the switch for every message, whether or not it was handled.
            super.handleMessage(msg);
        }
    };
}
