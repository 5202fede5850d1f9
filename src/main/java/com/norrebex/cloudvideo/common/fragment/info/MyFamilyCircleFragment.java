/*
 * Shows the current group's description and the user's nickname in it, and turns three rows into
 * links to edit screens or the group QR page. load() fetches the group from UMS on a worker
 * through AsyncInvokeAdapter. It runs on every onResume and whenever the fragment is shown again,
 * so values edited on another screen appear on return. The handler takes only a successful reply
 * whose serial matches the latest load, then fills group, the description text and myNickName.
 * onClick reads group and myNickName, so taps do nothing until a first load has succeeded.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.FamilyDescribeView;
import com.norrebex.cloudvideo.common.activity.my.ReviseUserNameView;
import com.norrebex.cloudvideo.common.sc.SCMyScanActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

/**
 * "我的圈子": the current group's description, my nickname in it and its QR code (others scan it to
 * ask to join). Description and nickname open their edit screens; the page reloads on return.
 */
public class MyFamilyCircleFragment extends Fragment implements View.OnClickListener {
    private static final String ASYNC_INVOKE_TYPE_GROUP_INFO = "circleGroupInfo";
    private TextView description;
    private TextView nickName;
    private UMSCustomGroup group;
    private String myNickName;
    /**
     * Serial of the latest load; a reply with any other serial fails the handler's check.
     */
    private int serial;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            BaseResult result = data.getParcelable("result");
            if (data.getInt("serial") == serial && result instanceof GetCustomGroupInfoResult && result.getResult() == BaseResult.SUCCESS) {
                group = ((GetCustomGroupInfoResult) result).getGroup();
                description.setText(group.getGroupDescription());
                String me = AppConfig.getInstance(getActivity()).getUserGUID();
                // Scans every member for the logged-in user's GUID. If none matches, myNickName
                // and its text keep their earlier values.
                for (UMSUser user : group.getMembers()) {
                    if (user.getUserGUID().equals(me)) {
                        myNickName = user.getNickName();
                        nickName.setText(myNickName);
                    }
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The three rows share this fragment as their listener, and onClick tells them apart by
        // id.
        View view = inflater.inflate(R.layout.fragment_family_circle, container, false);
        description = (TextView) view.findViewById(R.id.circle_description);
        nickName = (TextView) view.findViewById(R.id.circle_nickname);
        view.findViewById(R.id.circle_description_row).setOnClickListener(this);
        view.findViewById(R.id.circle_nickname_row).setOnClickListener(this);
        view.findViewById(R.id.circle_qrcode_row).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }

    private void load() {
        final AppConfig config = AppConfig.getInstance(getActivity());
        serial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getCustomGroupInfo(config.getUserGUID(), config.getGrpGUID(),
                        true, config.getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_GROUP_INFO, handler);
    }

    @Override
    public void onClick(View v) {
        // Before the first successful reply there is no group to pass to the next screen.
        if (group == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.circle_description_row:
                intent = new Intent(getActivity(), FamilyDescribeView.class);
                // A null description is sent as an empty string.
                intent.putExtra("Description", group.getGroupDescription() == null ? "" : group.getGroupDescription());
                intent.putExtra("GrpGUID", group.getGroupGUID());
                intent.putExtra("isAdmin", group.isAdmin());
                break;
            case R.id.circle_nickname_row:
                intent = new Intent(getActivity(), ReviseUserNameView.class);
                intent.putExtra("UserName", myNickName);
                intent.putExtra("groupGUID", group.getGroupGUID());
                break;
            // The only other row wired here is the QR row. It opens the QR page with type
            // "customGroup" and the group's GUID, name and icon.
            default:
                intent = new Intent(getActivity(), SCMyScanActivity.class);
                intent.putExtra("type", "customGroup");
                intent.putExtra("GUID", group.getGroupGUID());
                intent.putExtra("name", group.getGroupName());
                intent.putExtra("iconurl", group.getIconUrl());
                break;
        }
        startActivity(intent);
    }
}
