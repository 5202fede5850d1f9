/*
 * Backs a ListView of user search results for adding friends, where each row shows a name and a
 * circular avatar, and a letter header appears only on the first row of each pinyin-initial group.
 * setToItem swaps in a new list and refreshes the view. For each row, getView calls
 * getPositionForSelection to find the first row with the same initial and shows the header only
 * when that row is the current one. This only groups correctly when the list arrives sorted by
 * initial.
 */
package com.norrebex.cloudvideo.common.sc.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.csInteractive.ums.entity.MultiTELSearchResult;
import com.norrebex.cloudvideo.util.GlideCircleTransform;

import java.util.List;

public class SCAdapterAddFriends extends BaseAdapter {
		private Context mContext;
	    /**
	     * Rows are read straight from this list. A null list is allowed and counts as zero rows in
	     * getCount.
	     */
	    private List<MultiTELSearchResult.User> item;
	    private TextView textView;
	    
	    public SCAdapterAddFriends(List<MultiTELSearchResult.User> list, Activity activity) {
	    	item = list;
	        mContext = activity;
	    }
	    public TextView getTextView(){
	    	return textView;
	    }
	    /**
	     * 刷新ListView的方法，在外部调用
	     *
	     */
	    public void setToItem(List<MultiTELSearchResult.User> list){
	        // Keeps the caller's list reference instead of copying it, so later changes to that
	        // list show up on the next refresh.
	        item = list;
	        notifyDataSetChanged();
	    }


	    @Override
	    public int getCount() {
	       if (item != null){
	            return item.size();
	        }else {
	            return 0;
	        }
	    }

	    @Override
	    public Object getItem(int position) {
	        return item.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0, so rows cannot be told apart by id.
	        return 0;
	    }

	    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // Inflates the layout and looks up its child views once per new row view; a recycled
	        // view reuses the holder stored in its tag.
	        if (convertView == null) {
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_friends, null);
	            holder = new ViewHolder();
	            holder.tv_tag = (TextView) convertView.findViewById(R.id.tv_lv_item_tag);
	            //头像
	            holder.iv_item_add_friends_icon = (ImageView) convertView.findViewById(R.id.iv_item_add_friends_icon);
	            //名字
	            holder.iv_item_add_friends_name = (TextView) convertView.findViewById(R.id.iv_item_add_friends_name);
	            //状态
	            holder.iv_item_add_friends_state = (TextView) convertView.findViewById(R.id.iv_item_add_friends_state);
	            //添加
	            holder.iv_item_add_friends_add = (TextView) convertView.findViewById(R.id.iv_item_add_friends_add);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        MultiTELSearchResult.User user = item.get(position);
	        // With initials A, A, B the lookup returns 0, 0 and 2, so rows 0 and 2 show the header
	        // and row 1 hides it. Each user's first pinyin must be non-empty, or charAt(0) throws.
	        if(position == this.getPositionForSelection(user.getFirstPinYin().charAt(0))){
	        	holder.tv_tag.setVisibility(View.VISIBLE);
				holder.tv_tag.setText(user.getFirstPinYin());
			}else{
				holder.tv_tag.setVisibility(View.GONE);
			}
	        // The state label is hidden on every bind, and the avatar is reset to the default
	        // picture so a recycled row stops showing the previous user's picture while Glide
	        // loads.
	        holder.iv_item_add_friends_state.setVisibility(View.INVISIBLE);
	        holder.iv_item_add_friends_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_people));
	        holder.iv_item_add_friends_name.setText(item.get(position).getUserName());


	        // Glide loads the icon URL into the same view, cropped to a circle by
	        // GlideCircleTransform, with the default picture shown while loading.
	        Glide.with(mContext)
	                .load(item.get(position).getIconUrl())
				.placeholder(R.drawable.default_people)
				.transform(new GlideCircleTransform(mContext))
				.into(holder.iv_item_add_friends_icon);
			return convertView;
		}
	    
	    /**
	     * Scans from the top and returns the index of the first user whose upper-cased pinyin
	     * initial equals the given character code. It returns -1 when nothing matches or the list
	     * is null. The scan is linear, so each row bind costs time in proportion to the list
	     * length.
	     */
	    public int getPositionForSelection(int selecetion) {  
			if (item != null) {
				for (int i = 0; i < item.size(); i++) {  
				    String sortStr = item.get(i).getFirstPinYin().toUpperCase();  
				    char firstChar = sortStr.charAt(0);  
				    if (firstChar == selecetion) {  
				        return i;  
				    }  
				}  
			}
			return -1;   
		}
	    
	    /**
	     * Caches one row's child views so findViewById runs only when a view is inflated.
	     */
	    static class ViewHolder {
	    	TextView tv_tag;
	        ImageView iv_item_add_friends_icon ;//头像
	        TextView iv_item_add_friends_name ;//名字
	        TextView iv_item_add_friends_state ;//状态
	        TextView iv_item_add_friends_add ;//添加
	    }
}
