/*
 * Shows contacts as rows of a sectioned list, where a row's letter header appears only on the
 * first row whose first pinyin letter matches its own. getView recycles row views through
 * ViewHolder and asks getPositionForSelection for the first index that shares the row's letter. It
 * then picks a TV or phone type icon, a call icon and a circular avatar loaded by Glide. A
 * PackageConfig flag built from MainApp.mPackageNanme chooses between the sc_ drawables and the
 * plain resources each time.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.GlideCircleTransform;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;

import java.util.List;

public class AdapterWeFriends extends BaseAdapter {

    /**
     * May be null: getCount then reports zero rows, but getItem, getView and the letter lookup
     * read it directly.
     */
    private List<UMSUser> list;

    private Context mContext;

    public AdapterWeFriends(List<UMSUser> list, Context context) {
        super();
        this.list = list;
        mContext = context;
    }

    /**
     * Swaps in the caller's list reference, not a copy, and redraws every row, so later changes to
     * that list show up on the next redraw.
     */
    public void setItem(List<UMSUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public UMSUser getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup v) {
        ViewHolder viewHolder;

        // Inflates and looks up child views only for a new row. A recycled row reuses the
        // ViewHolder stored in its tag, so both branches must bind the same five views.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_we_friends, null);
            viewHolder = new ViewHolder();

            viewHolder.tv_tag = (TextView) convertView
                    .findViewById(R.id.tv_lv_item_tag);
            viewHolder.item_we_friend_icon = (ImageView) convertView
                    .findViewById(R.id.item_we_friend_icon);
            viewHolder.item_we_friend_name = (TextView) convertView
                    .findViewById(R.id.item_we_friend_name);
            viewHolder.item_we_friend_call = (ImageView) convertView
                    .findViewById(R.id.item_we_friend_call);
            viewHolder.user_typr = (ImageView) convertView
                    .findViewById(R.id.img_type);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        UMSUser entity = list.get(position);
        // The header shows only when this row is the first with its letter. With first pinyins
        // "A", "B", "B", row 2 looks up 'B', gets index 1, and hides its header, while row 1 shows
        // "B". An empty first pinyin makes charAt(0) throw.
        int section = getPositionForSelection(entity.getFirstPinYin().charAt(0));
        if (position == section) {
            viewHolder.tv_tag.setVisibility(View.VISIBLE);
            viewHolder.tv_tag.setText(entity.getFirstPinYin());
        } else {
            viewHolder.tv_tag.setVisibility(View.GONE);
        }

        // The type icon goes on the background, so the drawable choice depends on both isSTBUser
        // and the package flag, giving four possible resources.
        if (list.get(position).isSTBUser()) {
            if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion())
                viewHolder.user_typr.setBackgroundResource(R.drawable.sc_contact_tv);
            else
                viewHolder.user_typr.setBackgroundResource(R.mipmap.contact_tv);
        } else {
            if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion())
                viewHolder.user_typr.setBackgroundResource(R.drawable.sc_contact_phone);
            else
                viewHolder.user_typr.setBackgroundResource(R.mipmap.contact_phone);
        }
        // Clears a recycled row's old avatar at once, before Glide's asynchronous load replaces it
        // with the circular image.
        viewHolder.item_we_friend_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_people));
        Glide.with(mContext)
                .load(list.get(position).getIconUrl())
                .placeholder((R.drawable.default_people))
                .transform( new GlideCircleTransform(mContext))
                .into(viewHolder.item_we_friend_icon);

        viewHolder.item_we_friend_name.setText(list.get(position).getUserName());
        if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion())
            viewHolder.item_we_friend_call.setImageDrawable(mContext.getResources().getDrawable(R.drawable.sc_video_call));
        else
            viewHolder.item_we_friend_call.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_call));
        return convertView;
    }


    /**
     * Scans from the top and returns the first index whose upper-cased first pinyin character
     * equals selection, or -1 when nothing matches or the list is null. The cost grows with the
     * list length, and each comparison writes a log line.
     */
    public int getPositionForSelection(int selection) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                String sortStr = (list.get(i).getFirstPinYin()).toUpperCase();
                char firstChar = sortStr.charAt(0);
                ELog.i("adapter", "first=" + firstChar + "  selection" + selection);
                if (firstChar == selection) {
                    return i;
                }
            }
        }
        return -1;
    }

    static class ViewHolder {
        TextView tv_tag;
        ImageView item_we_friend_icon;
        TextView item_we_friend_name;
        ImageView item_we_friend_call;
        ImageView user_typr;
    }

}
