/*
 * List adapter for users who can be added as friends. Each row has a round avatar loaded by Glide,
 * a registered or unregistered badge, an add button whose look depends on friend and registration
 * state, and an initial-letter header above the first user of each letter. Only registered
 * non-friends get a clickable add button. A tap stores the tapped view in textView, readable
 * through getTextView, and passes the position and the whole list to the MultiDiaUserInter the
 * owner set. Badge and button images come from the sc_ set or the plain set, as PackageConfig
 * decides for the running package.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.app.Activity;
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
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult.User;
import com.norrebex.cloudvideo.util.GlideCircleTransform;
import com.norrebex.cloudvideo.util.PackageConfig;

import java.util.List;

public class AdapterAddFriends extends BaseAdapter {
	/**
	 * Backing list; may be null, in which case getCount reports 0. setToItem replaces it
	 * wholesale.
	 */
	private List<User> item;
	private Context mContext;
	/**
	 * Add button tapped most recently; it is assigned just before the callback fires, so during
	 * sendMultiDiaUser it is the tapped view.
	 */
	private TextView textView;

	public TextView getTextView() {
		return textView;
	}

	/**
	 * Called on a tap of an add button with the row position and the adapter's current list.
	 */
	public interface MultiDiaUserInter {
		void sendMultiDiaUser(int position, List<User> item2);
	}

	/**
	 * Must be set before any add button is tapped, because the click handler calls it without a
	 * null check.
	 */
	private MultiDiaUserInter multiDiaUserInter;

	public void setMultiDiaUserInter(
			MultiDiaUserInter multiDiaUserInter) {
		this.multiDiaUserInter = multiDiaUserInter;
	}

	public AdapterAddFriends(List<User> item, Activity mContext) {
		this.item = item;
		this.mContext = mContext;
	}

	/*
	 * 刷新
	 */
	public void setToItem(List<User> item) {
		// The list is not copied, so later changes to it appear on the next redraw.
		this.item = item;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (item != null)
			return item.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_friends, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_lv_item_tag);
			viewHolder.iv_item_add_friends_icon = (ImageView) convertView
					.findViewById(R.id.iv_item_add_friends_icon);
			viewHolder.iv_item_add_friends_name = (TextView) convertView
					.findViewById(R.id.iv_item_add_friends_name);
			viewHolder.iv_item_add_friends_state = (TextView) convertView
					.findViewById(R.id.iv_item_add_friends_state);
			viewHolder.iv_item_add_friends_add = (TextView) convertView
					.findViewById(R.id.iv_item_add_friends_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		User mContent = item.get(position);
		// The header shows only on the first row whose upper-cased initial equals this row's
		// initial, which is compared as is. With initials A, A, B, rows 0 and 2 show headers, and
		// row 1 finds section 0 and hides its header. A lowercase initial matches nothing, returns
		// -1 and shows no header. Headers group correctly only when the list is ordered by
		// initial.
		int section = getPositionForSelection(mContent.getFirstPinYin().charAt(
				0));
		if (position == section) {
			viewHolder.tv_tag.setVisibility(View.VISIBLE);
			viewHolder.tv_tag.setText(mContent.getFirstPinYin());
		} else {
			viewHolder.tv_tag.setVisibility(View.GONE);
		}
		// Reset to the default picture first; Glide then loads the avatar, cropped to a circle,
		// into the same view.
		viewHolder.iv_item_add_friends_icon.setImageDrawable(mContext
					.getResources().getDrawable(R.drawable.default_people));
		viewHolder.iv_item_add_friends_name.setText(item.get(position)
				.getUserName());
		Glide.with(mContext)
				.load(item.get(position).getIconUrl())
				.placeholder(R.drawable.default_people)
				.transform(new GlideCircleTransform(mContext))
				.into(viewHolder.iv_item_add_friends_icon);
		if (item.get(position).isRegist()) {
			if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
				viewHolder.iv_item_add_friends_state
						.setBackgroundResource(R.drawable.sc_yzc);
			} else {
				viewHolder.iv_item_add_friends_state
						.setBackgroundResource(R.drawable.yzc);
			}

		} else {
			if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
				viewHolder.iv_item_add_friends_state
						.setBackgroundResource(R.drawable.sc_wzc);
			} else {
				viewHolder.iv_item_add_friends_state
						.setBackgroundResource(R.drawable.wzc);
			}

		}
		// A reused view may still carry the add handler of the registered non-friend it showed.
		viewHolder.iv_item_add_friends_add.setOnClickListener(null);
		// Friends get the "added" image, registered non-friends get a clickable add image, and
		// unregistered users get a transparent button with no text.
		if (item.get(position).isFriend()) {
			if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
				viewHolder.iv_item_add_friends_add
						.setBackgroundResource(R.drawable.sc_ytj);
			} else {
				viewHolder.iv_item_add_friends_add
						.setBackgroundResource(R.drawable.ytj);
			}

		} else {
			if (item.get(position).isRegist()) {
				if (new PackageConfig(MainApp.mPackageNanme)
						.getPackageInVersion()) {
					viewHolder.iv_item_add_friends_add
							.setBackgroundResource(R.drawable.sc_tj);
				} else {
					viewHolder.iv_item_add_friends_add
							.setBackgroundResource(R.drawable.tj);
				}

				viewHolder.iv_item_add_friends_add
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored before the callback so the owner can reach the tapped
								// button through getTextView.
								textView = (TextView) v;
								multiDiaUserInter.sendMultiDiaUser(position,
										item);
							}
						});
			} else {
				viewHolder.iv_item_add_friends_add
						.setBackgroundColor(mContext.getResources().getColor(
								R.color.my_transparent));
				viewHolder.iv_item_add_friends_add.setText("");
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_tag, iv_item_add_friends_name,
				iv_item_add_friends_state, iv_item_add_friends_add;
		ImageView iv_item_add_friends_icon;

	}

	/**
	 * Linear scan for the index of the first user whose upper-cased first pinyin letter equals the
	 * given char code, or -1 when none matches or the list is null. With initials A, A, B, passing
	 * 'B' returns 2. Every user must have a non-empty first pinyin, since charAt(0) is read.
	 */
	public int getPositionForSelection(int name) {
		if (item != null) {
			for (int i = 0; i < item.size(); i++) {
				if (item.get(i).getFirstPinYin()
						.toUpperCase().charAt(0) == name) {
					return i;
				}
			}
		}
		return -1;
	}

}
