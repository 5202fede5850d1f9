/*
 * List adapter for a contact list. Each row has an avatar, a registered or unregistered label, a
 * checkbox, and an initial-letter header over the first contact of each letter. Checkbox states
 * live in a static map from row index to Boolean. The map is shared by every instance and reset to
 * all false by each new adapter. Owners read and replace it through getIsSelected and
 * setIsSelected.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.view.RoundImageView;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult.User;
import com.norrebex.cloudvideo.util.PackageConfig;

import java.util.HashMap;
import java.util.List;

public class AdapterAddreslist extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<User> list;
	private Context context;
	/**
	 * Keyed by row position. getView unboxes the entry for each row, so the map needs a value for
	 * every index in the list; initDate provides these for the list as it is at construction.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	public AdapterAddreslist(List<User> list, Context context) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initDate();
	}
	// 初始化isSelected的数据
	private void initDate() {
		// Seeds one false entry per row present now; rows added to the list later have no entry.
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Index of the first contact whose upper-cased first pinyin letter equals section, or -1. With
	 * initials A, B, B, passing 'B' returns 1.
	 */
	public int getPositionForSelection(int section) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getFirstPinYin().toUpperCase().charAt(0) == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		User mContent = list.get(position);
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = inflater.inflate(R.layout.listviewitem, null);
			holder.img = (RoundImageView) convertView
					.findViewById(R.id.img_show_tite_friends);
			holder.tv1 = (TextView) convertView.findViewById(R.id.item_tv);
			holder.tv2 = (TextView) convertView.findViewById(R.id.item_tv2);
			holder.tv_tag = (TextView) convertView
					.findViewById(R.id.tv_lv_item_tag);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label background is one of two fixed colours chosen by PackageConfig and is set
		// again on every bind.
		if (new PackageConfig(MainApp.mPackageNanme).getPackageInVersion()) {
			holder.tv2.setBackgroundColor(Color.parseColor("#568f4b"));
		}else {
			holder.tv2.setBackgroundColor(Color.parseColor("#cc9933"));
		}
		Glide.with(context)
				.load(list.get(position).getIconUrl())
				.placeholder(R.drawable.picture_defo)
				.into(holder.img);
		holder.tv1.setText(list.get(position).getUserName());
		// The header shows only when this row is the first one with its initial. With initials A,
		// B, B, rows 0 and 1 show headers and row 2 hides its header.
		int section = getPositionForSelection(mContent.getFirstPinYin().charAt(
				0));
		if (position == section) {
			holder.tv_tag.setVisibility(View.VISIBLE);
			holder.tv_tag.setText(mContent.getFirstPinYin());
		} else {
			holder.tv_tag.setVisibility(View.GONE);
		}
		if (list.get(position).isRegist()) {
			holder.tv2.setText("已注册");
		} else {
			holder.tv2.setText("未注册");
		}
		// The tick is read from the shared map on every bind, so a recycled row never keeps the
		// previous row's state.
		holder.cb.setChecked(getIsSelected().get(position));
		return convertView;
	}
	public static class ViewHolder {
		public RoundImageView img;
		public TextView tv1,tv2,tv_tag;
		public CheckBox cb;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * Replaces the map for all instances; the new map needs an entry for every position shown.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		AdapterAddreslist.isSelected = isSelected;
	}
}
