package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;

import java.util.List;

/**
 * Pages with titles and a count badge per tab. The title and badge lists are kept by reference, so
 * a caller that changes a count and asks for getTabItemView again gets the new count.
 */
public class SimpleFragmentPagerAdapter extends CallFragmentPagerAdapter {
    private final Context context;
    private final List<String> titles;
    private final List<Integer> badgeCounts;

    public SimpleFragmentPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<String> titles, List<Integer> badgeCounts) {
        super(fm, fragments, null);
        this.context = context;
        this.titles = titles;
        this.badgeCounts = badgeCounts;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /** A tab view: the title and, when the count is above 0, a badge with the count. */
    public View getTabItemView(int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_item_badge, null);
        ((TextView) view.findViewById(R.id.tv_tab_title)).setText(titles.get(position));
        TextView badge = (TextView) view.findViewById(R.id.tv_tab_badge);
        int count = badgeCounts.get(position);
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
