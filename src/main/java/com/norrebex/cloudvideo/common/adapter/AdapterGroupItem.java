/*
 * Binds each UMSUser to a recycled item_group_user row, setting the name and loading the icon URL
 * with Glide.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.List;

/** A list of accounts, each row with the account's icon and name. */
public class AdapterGroupItem extends BaseAdapter {
    private final Context context;
    private final List<UMSUser> users;

    public AdapterGroupItem(Context context, List<UMSUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public UMSUser getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when none is recycled; every field is rebound below, so a
            // reused row keeps no earlier user's name.
            convertView = View.inflate(context, R.layout.item_group_user, null);
        }
        UMSUser user = users.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getUserName());
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
        // A null or empty URL shows contact_phone directly. Otherwise the same drawable shows as
        // the placeholder while Glide loads.
        if (user.getIconUrl() != null && !user.getIconUrl().isEmpty()) {
            Glide.with(context).load(user.getIconUrl()).placeholder(R.drawable.contact_phone).into(icon);
        } else {
            icon.setImageResource(R.drawable.contact_phone);
        }
        return convertView;
    }
}
