/*
 * Binds each account bound to the box numbered bn to an item_safety row. The row shows the name,
 * adding the main-number suffix when getIsMainClient() is 1, plus a make-main button hidden on
 * that row and an unbind button. Each button runs a DMSInteractive call through AsyncInvokeAdapter
 * with the current user's GUID and password, the box and the row's account. It writes the returned
 * serial into SafetyActivity's static field for that request. setItems replaces the list and
 * refreshes at once.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.monitor.SafetyActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.dms.DMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of SafetyActivity: the accounts bound to a set-top box, each with "make main" (not on the
 * main one) and "unbind". Replies go to the activity's handler under its invoke types, with the
 * serials stored in its static fields.
 */
public class AdapterSafetyItem extends BaseAdapter {

    private List<UMSUser> items;
    private final Context context;
    private final Handler asyncHandler;
    private final String bn;

    public AdapterSafetyItem(List<UMSUser> items, Context context, Handler asyncHandler, String bn) {
        // A null list at construction becomes empty, so counting works before any data. setItems
        // keeps its argument as given, so a null there throws at the next count.
        this.items = items != null ? items : new ArrayList<UMSUser>();
        this.context = context;
        this.asyncHandler = asyncHandler;
        this.bn = bn;
    }

    public void setItems(List<UMSUser> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UMSUser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_safety, parent, false);
        }
        final UMSUser user = items.get(position);
        // Only the value 1 counts as main; any other value shows the make-main button.
        boolean main = user.getIsMainClient() == 1;
        ((TextView) convertView.findViewById(R.id.safety_name)).setText(user.getUserName() + (main ? "（主号码）" : ""));
        View makeMain = convertView.findViewById(R.id.safety_main);
        makeMain.setVisibility(main ? View.GONE : View.VISIBLE);
        makeMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Making an account main is sent as bindDMSAccount for that account. Each tap
                // overwrites the serial the activity keeps for this request type.
                SafetyActivity.bindDMSAccountSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        // Config is read when the block runs, not at the tap.
                        AppConfig config = AppConfig.getInstance(context);
                        return DMSInteractive.getInstance().bindDMSAccount(config.getUserGUID(), config.getUserLoginPassword(), bn, user.getUserGUID());
                    }
                }, SafetyActivity.BIND_DMS_ACCOUNT_INVOKE_TYPE, asyncHandler);
            }
        });
        convertView.findViewById(R.id.safety_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbind has its own serial field and invoke type, so it does not overwrite the
                // make-main serial.
                SafetyActivity.unBindDMSAccountSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        AppConfig config = AppConfig.getInstance(context);
                        return DMSInteractive.getInstance().unBindDMSAccount(config.getUserGUID(), config.getUserLoginPassword(), bn, user.getUserGUID());
                    }
                }, SafetyActivity.UN_BIND_DMS_ACCOUNT_INVOKE_TYPE, asyncHandler);
            }
        });
        return convertView;
    }
}
