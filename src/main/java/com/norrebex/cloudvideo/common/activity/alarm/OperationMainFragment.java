/*
 * Builds the same two-tab alarm screen as a fragment. It inflates the shared layout, sets its
 * title, and hands parallel lists of pages, titles and badge counts to a pager adapter. The tab
 * strip is then bound to that adapter. Each onCreateView creates fresh page fragments and refills
 * all three lists.
 */
package com.norrebex.cloudvideo.common.activity.alarm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class OperationMainFragment extends Fragment {
    private View FourthView;
    private OperationFragment operationFragment;
    private UnOperationFragment unOperationFragment;
    private SimpleFragmentPagerAdapter mPagerAdapter;
    private List<String> mPageTitleList = new ArrayList<>();
    TabLayout tabLayout;
    List<Fragment> fragments = new ArrayList<>();
    private List<Integer> mBadgeCountList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout must contain tab_address, viewpager and txt_title, or the casts and setText
        // below fail.
        FourthView = inflater.inflate(com.norrebex.cloudvideo.common.R.layout.fragment_fourth,container,false);
        tabLayout = (TabLayout) FourthView.findViewById(R.id.tab_address);
        ViewPager pager = (ViewPager) FourthView.findViewById(R.id.viewpager);
        // A limit of 4 is above the two pages, so both stay attached once they have been created.
        pager.setOffscreenPageLimit(4);
        TextView textView = (TextView) FourthView.findViewById(R.id.txt_title);
        textView.setText("接警平台");
        operationFragment = new OperationFragment();
        unOperationFragment = new UnOperationFragment();
        // A view made again (e.g. back from the back stack) fills the three lists afresh.
        fragments.clear();
        mPageTitleList.clear();
        mBadgeCountList.clear();
        fragments.add(unOperationFragment);
        fragments.add(operationFragment);

        //标题
        mPageTitleList.add("未处理");
        mPageTitleList.add("已处理");

        // Adds one zero badge per page, matched by index to the fragments and titles. The adapter
        // receives all three lists together, so their sizes must agree.
        mBadgeCountList.add(0);
        mBadgeCountList.add(0);

        // The child fragment manager is used because the pages live inside this fragment, so their
        // lifecycle follows this fragment's.
        mPagerAdapter = new SimpleFragmentPagerAdapter(getContext(), getChildFragmentManager(), fragments, mPageTitleList, mBadgeCountList);
        pager.setAdapter(mPagerAdapter);
        tabLayout.setupWithViewPager(pager);
        return FourthView;
    }
}
