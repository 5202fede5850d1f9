/*
 * Hosts a two-tab pager for meetings: the first tab shows a VideoMeetingFragment that refreshes
 * while its tab is selected, and the second a HistoryMeetingFragment that reloads records each
 * time its tab is chosen. onCreate shows a toast and finishes when the stored area id is empty or
 * cannot be read, then builds the views: the status-bar spacer, back button, optional title from
 * the launching Intent and an add button that opens the new-meeting screen. Refreshing of the
 * first fragment is started by tab selection and stopped both on unselection and in onPause.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseAppCompatActivity;
import com.norrebex.cloudvideo.common.adapter.CallFragmentPagerAdapter;
import com.norrebex.cloudvideo.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MeetingMainActivity extends BaseAppCompatActivity {

    /**
     * Intent extra key read in initView for the toolbar title; when the extra is absent the
     * layout's own title text stays.
     */
    public final static String INTENT_TITLE_KEY = "title";
    /**
     * These titles are given to the pager adapter and are also the switch cases in the tab
     * listener, so each constant is both a tab label and its identifier.
     */
    private final String TAB_MEETING_LIST = "会议列表";
    private final String TAB_MEETING_HISTORY = "会议记录";
    /**
     * Created in initView and public; onPause calls into videoMeetingFragment, so it relies on
     * initView having run first.
     */
    public VideoMeetingFragment videoMeetingFragment;
    public HistoryMeetingFragment historyMeetingFragment;
    private String title;
    /**
     * Tracks whether the meeting-list tab is the selected one: set true when it is selected, false
     * when it is unselected.
     */
    private Boolean isCurrentSelect = false;

    @Override
    public void onPause() {
        super.onPause();
        // Stops the list fragment's refresh while the activity is not in the foreground; only
        // selecting the list tab again starts it.
        videoMeetingFragment.stopRefreshing();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_main);

        try {
            // An empty area id (length below 1) and any exception while reading it, such as a null
            // id failing on length(), both lead to the same toast and finish.
            if (AppConfig.getInstance(this).getAreaId().length() < 1) {
                Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        } catch (Exception e) {
            Toast.makeText(this, "无权限", Toast.LENGTH_SHORT).show();
            this.finish();
        }
        initView();

    }

    private void initView() {
        title = getIntent().getStringExtra(INTENT_TITLE_KEY);
        // Sizes the spacer view to full width and the height returned by getStatusBarHeight.
        findViewById(R.id.iv_status_height).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        ImageButton addBtn = (ImageButton) findViewById(R.id.ib_right);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the new-meeting screen by its action string, limited to this app's
                // package; isDialogTheme is reset first because NewMeetingActivity reads that
                // static flag in onCreate to choose its theme and button behaviour.
                Intent i = new Intent(NewMeetingActivity.newMeetingAction);
                i.setPackage(getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                NewMeetingActivity.isDialogTheme = false;
                startActivity(i);
            }
        });
        // The add button stays visible only when getAumsUser returns more than one character and
        // is not the JSON placeholder; an empty or one-character value, or "{\"user\":\"empty\"}",
        // hides it.
        if (!(AppConfig.getInstance(this).getAumsUser().length() > 1)
                || AppConfig.getInstance(this).getAumsUser().equals("{\"user\":\"empty\"}")) {
            addBtn.setVisibility(View.GONE);
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_address);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> listFragments = new ArrayList<>();
        videoMeetingFragment = new VideoMeetingFragment();
        historyMeetingFragment = new HistoryMeetingFragment();
        listFragments.add(videoMeetingFragment);
        listFragments.add(historyMeetingFragment);
        // The fragment list and the title array are index-aligned, so position 0 is the meeting
        // list and position 1 the history.
        CallFragmentPagerAdapter pagerAdapter = new CallFragmentPagerAdapter(getSupportFragmentManager(),
                listFragments, new String[]{TAB_MEETING_LIST, TAB_MEETING_HISTORY});
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's titles, which the listener below
        // matches by text.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tabs are matched by their visible text, so the titles given to the adapter must
                // stay equal to TAB_MEETING_LIST and TAB_MEETING_HISTORY.
                switch (tab.getText().toString()) {
                    case TAB_MEETING_LIST:
                        isCurrentSelect = true;
                        if (videoMeetingFragment != null && isCurrentSelect) {
                            videoMeetingFragment.startRefreshing();
                        }
                        break;
                    case TAB_MEETING_HISTORY:
                        // History is reloaded on every selection of its tab, so each visit shows
                        // fresh records.
                        if (historyMeetingFragment != null) {
                            historyMeetingFragment.loadMeetings();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                switch (tab.getText().toString()) {
                    case TAB_MEETING_LIST:
                        // Only the list tab needs work on unselection; leaving the history tab
                        // does nothing.
                        isCurrentSelect = false;
                        if (videoMeetingFragment != null) {
                            videoMeetingFragment.stopRefreshing();
                        }
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public void showJoinMeetingDialog(Activity activity) {

        }


}
