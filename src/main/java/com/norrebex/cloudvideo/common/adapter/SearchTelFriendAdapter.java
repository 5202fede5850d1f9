/*
 * Lists users found by a number search. Each row shows name and number, a round avatar loaded by
 * Glide, and an add button whose taps go to the ButtonInterface registered through
 * buttonSetOnclick. A single tag for the whole adapter drives every button: 1 shows an enabled
 * "添加" and 2 shows a disabled "等待验证". setBG moves the tag to 2, and setItems puts it back to 1 for
 * a new result.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.csInteractive.ums.entity.FriendItemEntity;
import com.norrebex.cloudvideo.util.GlideCircleTransform;

import java.util.List;

/**
 * Users found by number, each with an add button. The tag is 1 while a request can be sent and 2
 * once it was sent (setBG).
 */
public class SearchTelFriendAdapter extends BaseAdapter {

    /**
     * Receives the tapped button and its row position; the receiver can look up the user with
     * getItem(position).
     */
    public interface ButtonInterface {
        void onclick(View view, int position);
    }

    private List<FriendItemEntity> items;
    private final Context context;
    private ButtonInterface buttonInterface;
    /**
     * One value for all rows, not one per user, so after setBG every row's button shows the
     * waiting text and is disabled.
     */
    private int tag = 1;

    public SearchTelFriendAdapter(List<FriendItemEntity> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setItems(List<FriendItemEntity> items) {
        this.items = items;
        tag = 1;
        notifyDataSetChanged();
    }

    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        this.buttonInterface = buttonInterface;
    }

    public int getTag() {
        return tag;
    }

    /** Marks the request as sent. */
    public void setBG() {
        tag = 2;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public FriendItemEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_tel, parent, false);
        }
        FriendItemEntity item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_search_name)).setText(item.getName() + " " + item.getTel());
        // The placeholder shows the default person until the load finishes, and the circle
        // transform crops the avatar to a round shape.
        Glide.with(context).load(item.getIconUrl()).placeholder(R.drawable.default_people)
                .transform(new GlideCircleTransform(context))
                .into((ImageView) convertView.findViewById(R.id.iv_search_icon));
        Button button = (Button) convertView.findViewById(R.id.btn_search_add);
        button.setText(tag == 1 ? "添加" : "等待验证");
        button.setEnabled(tag == 1);
        // A fresh listener is set on every bind so that a reused view reports its current
        // position, not the one it was first built for; with no interface registered, a tap does
        // nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonInterface != null) {
                    buttonInterface.onclick(v, position);
                }
            }
        });
        return convertView;
    }
}
