/*
 * Keeps a private copy of the applications: the constructor and setItem append to it, and
 * clearItem empties it. Each user is bound to an item_we_apply row with a circular Glide avatar, a
 * state text and, except for my own pending requests, a button. A tap goes to addFriend, which
 * records the user as pending along with the request serial. handler acts only on the reply with
 * that serial and an AddFriendResult. There is one pending slot, so a second tap before the first
 * reply replaces both the user and the serial.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.AddFriendResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend applications, by UMSUser.getInvitationState(): "invitation" = my request, waiting;
 * "unvitation" = a contact I can invite (添加); "BeInvited" = a request to me (接受). Both buttons
 * send addFriend; the server takes it as an acceptance when the other side asked first.
 */
public class AdapterWeApply extends BaseAdapter {
    private static final String ASYNC_INVOKE_TYPE_ADD_FRIEND = "weApplyAddFriend";

    /**
     * Later changes to the caller's list do not show here, and removals in the handler do not
     * touch it.
     */
    private final List<UMSUser> list = new ArrayList<>();
    private final Activity activity;
    /**
     * Serial of the latest addFriend request; replies with any other serial are ignored.
     */
    private int addFriendSerial;
    /**
     * The user that request was for, updated or removed by the handler on success.
     */
    private UMSUser pending;

    public AdapterWeApply(List<UMSUser> list, Activity activity) {
        if (list != null) {
            this.list.addAll(list);
        }
        this.activity = activity;
    }

    public void clearItem() {
        list.clear();
        notifyDataSetChanged();
    }

    /** Appends. */
    public void setItem(List<UMSUser> users) {
        // A null argument throws here, whereas the constructor skips null.
        list.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UMSUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_we_apply, parent, false);
        }
        final UMSUser user = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_apply_name)).setText(user.getUserName());
        Glide.with(activity).load(user.getIconUrl()).placeholder(R.drawable.default_people)
                .transform(new GlideCircleTransform(activity))
                .into((ImageView) convertView.findViewById(R.id.iv_apply_icon));
        TextView state = (TextView) convertView.findViewById(R.id.tv_apply_state);
        Button button = (Button) convertView.findViewById(R.id.btn_apply);
        // Any other state, including null or an unknown value, gets a button. Only "BeInvited"
        // takes the acceptance texts; the rest take the contact-friend texts.
        if ("invitation".equals(user.getInvitationState())) {
            state.setText("等待验证");
            button.setVisibility(View.GONE);
        } else {
            state.setText("BeInvited".equals(user.getInvitationState()) ? "请求加你为好友" : "通讯录好友");
            button.setText("BeInvited".equals(user.getInvitationState()) ? "接受" : "添加");
            button.setVisibility(View.VISIBLE);
            // Set on every bind for the row's current user, so a recycled view never sends an
            // earlier user.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addFriend(user);
                }
            });
        }
        return convertView;
    }

    private void addFriend(final UMSUser user) {
        pending = user;
        addFriendSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                AppConfig config = AppConfig.getInstance(activity);
                return UMSInteractive.getInstance().addFriend(config.getUserGUID(), user.getUserGUID(), config.getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_ADD_FRIEND, handler);
    }

    /** On success an acceptance leaves the list (the friend list gets it); an invitation waits. */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            BaseResult result = data.getParcelable("result");
            // A reply with another serial or another result type ends here without a toast.
            if (data.getInt("serial") != addFriendSerial || !(result instanceof AddFriendResult)) {
                return;
            }
            if (result.getResult() != BaseResult.SUCCESS) {
                // Result code 5 shows the server's own message; every other failure shows the
                // generic network text.
                Toast.makeText(activity, result.getResult() == 5 ? result.getErrorMessage() : "网络情况不稳定", Toast.LENGTH_SHORT).show();
                return;
            }
            // Example: accepting a "BeInvited" user removes that row. Adding an "unvitation"
            // contact flips it to "invitation", so the next bind shows the waiting text and hides
            // the button.
            if ("BeInvited".equals(pending.getInvitationState())) {
                list.remove(pending);
                Toast.makeText(activity, "已添加为好友", Toast.LENGTH_SHORT).show();
            } else {
                pending.setInvitationState("invitation");
                Toast.makeText(activity, "加入好友申请已发出", Toast.LENGTH_SHORT).show();
            }
            notifyDataSetChanged();
        }
    };
}
