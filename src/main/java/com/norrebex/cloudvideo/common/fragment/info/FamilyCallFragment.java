/*
 * Shows a group's members and call history as two swipeable tab pages, and tells each page when it
 * becomes visible or hidden. onCreateView picks one of two layouts and binds both pages to a
 * ViewPager with tabs. It also copies the group GUID and type from the host activity's extras into
 * AppConfig. Page swipes, lifecycle callbacks and hide/show all go through onShowSubFragment. That
 * method tracks the current and previous positions, so the page being left gets onDisappear and
 * the tab shown before a pause or hide is shown again on return.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.adapter.CallFragmentPagerAdapter;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.util.ELog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyCallFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "FamilyCallFragment";

    private Activity mActivity;

    private View FourthView;

    private List<UMSUser> Members;
    private Map<String, UMSUser> MemberMap;

    /**
     * Both pages are created once with this fragment and reused if its view is rebuilt. Their
     * order in fragmentList makes the members page position 0 and call history position 1, the
     * numbers onShowSubFragment switches on.
     */
    private MembersListFragment membersListFragment = new MembersListFragment();
    private CallHistoryFragment callHistoryFragment = new CallHistoryFragment();

    /**
     * Position of the page that last got onAppear, or -1 while none is shown: before the first
     * start, and after a pause, stop or hide.
     */
    private int currentShowingFragmentPosition = -1;
    /**
     * Holds the position shown before the latest change. It becomes -1 again once that page is
     * restored, so onResume and unhiding re-show a page only after a pause or hide has cleared
     * current.
     */
    private int lastShowingFragmentPosition = -1;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定布局
        PackageConfig packageConfig = new PackageConfig(MainApp.mPackageNanme);
        // Both layout variants must contain tab_address and viewpager, which are looked up below.
        if (packageConfig.getPackageInVersion()) {
            FourthView = inflater.inflate(R.layout.sc_fragment_group_show, container, false);
        } else {
            FourthView = inflater.inflate(R.layout.fragment_group_show, container, false);
        }
        TabLayout tab = (TabLayout) FourthView.findViewById(R.id.tab_address);
        ViewPager viewPager = (ViewPager) FourthView.findViewById(R.id.viewpager);

        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(membersListFragment);
        fragmentList.add(callHistoryFragment);
        // Gives the call-history page a reference back to this fragment, from which it can call
        // the public getMembers.
        callHistoryFragment.setFamilyCallFragment(this);

        CallFragmentPagerAdapter familyCallPagerAdapter = new CallFragmentPagerAdapter(getFragmentManager()
                , fragmentList, new String[]{"成员列表", "通话记录"});

        viewPager.setAdapter(familyCallPagerAdapter);

        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        tab.setupWithViewPager(viewPager);
        Intent intent = mActivity.getIntent();
        Bundle bundle = intent.getExtras();   //获得数据包裹
        String groupGUID = bundle.getString("groupGUID");
        // FamilyPhotoFragment reads this group GUID and the group type below back from AppConfig
        // for its member and album requests.
        AppConfig.getInstance(mActivity).setGrpGUID(groupGUID);
        String groupType = bundle.getString("groupGroupType");
        AppConfig.getInstance(mActivity).setGroupType(groupType);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ELog.i(TAG, "select position " + position);
                onShowSubFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return FourthView;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Maps user GUID to member from the members page's current list, and returns null while that
     * list is null. The map is kept between calls and never cleared, so members from earlier calls
     * stay in it, and a duplicate GUID keeps the later entry.
     */
    public Map<String, UMSUser> getMembers() {
        if (membersListFragment != null) {
            Members = membersListFragment.getMembers();
            if (Members != null) {
                if (MemberMap == null) {
                    MemberMap = new HashMap<>();
                }
                for (int i = 0; i < Members.size(); i++) {
                    Log.i("CallHistory", Members.get(i).getUserGUID() + ":" + Members.get(i).getNickName() + Members.get(i).getIconUrl());
                    MemberMap.put(Members.get(i).getUserGUID(), Members.get(i));
                }
                return MemberMap;
            }
        }
        return null;
    }

    /**
     * Does nothing when position equals current, so onAppear never fires twice in a row. Otherwise
     * the current page gets onDisappear and the new one gets onAppear, while -1 only hides.
     * Example: with current 0 and position 1, members gets onDisappear, call history gets
     * onAppear, last becomes 0 and current becomes 1.
     */
    private void onShowSubFragment(int position) {
        if (currentShowingFragmentPosition != position) {
            switch (currentShowingFragmentPosition) {
                case 0:
                    membersListFragment.onDisappear();
                    break;
                case 1:
                    callHistoryFragment.onDisappear();
                    break;
            }
            switch (position) {
                case 0:
                    membersListFragment.onAppear();
                    break;
                case 1:
                    callHistoryFragment.onAppear();
                    break;
            }
            lastShowingFragmentPosition = currentShowingFragmentPosition;
            currentShowingFragmentPosition = position;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the tab shown before the stop as showing again (last holds it since onPause), or
        // tab 0 on the first start, and sets last to -1.
        onShowSubFragment(lastShowingFragmentPosition == -1 ? 0 : lastShowingFragmentPosition);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After onPause has set current to -1, this call changes nothing, so last still holds the
        // paused tab for onStart.
        onShowSubFragment(-1);
    }

    @Override
    public void onPause() {
        super.onPause();
        onShowSubFragment(-1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Last is -1 once onStart has restored the tab, so after a stop this does nothing. After a
        // pause alone, it re-shows the paused tab.
        if (lastShowingFragmentPosition != -1) {
            onShowSubFragment(lastShowingFragmentPosition);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onShowSubFragment(-1);
        } else {
            if (lastShowingFragmentPosition != -1) {
                onShowSubFragment(lastShowingFragmentPosition);
            }
        }
    }
}
