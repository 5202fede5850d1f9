/*
 * Shows the alarm screen as a title-less activity with two swipeable pages, each labelled by a
 * tab. onCreate lays out the screen and, on API 21 and up, draws the content under a transparent
 * status bar. It then fills the title and fragment lists before building the views, because
 * initView reads both lists.
 */
package com.norrebex.cloudvideo.common.activity.alarm;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.norrebex.cloudvideo.common.R;

import java.util.ArrayList;
import java.util.List;

public class AlarmActivity extends AppCompatActivity {
    private TabLayout myTabLayout;
    private ViewPager myViewPager;
    private List<String>myTitle;
    private List<Fragment>myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add any
        // content, so this call has to come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_fourth);
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        initData();
        initView();

    }

    /**
     * 数据
     */
    private void initData(){
        // Titles and fragments are matched by index: title 0 ("未处理", unhandled) labels fragment 0,
        // so both lists must always grow together.
        myTitle=new ArrayList<>();
        myTitle.add("未处理");
        myTitle.add("已处理");

        myFragment=new ArrayList<>();
        myFragment.add(new UnOperationFragment());
        myFragment.add(new OperationFragment());
    }
    private void initView(){
        myTabLayout = (TabLayout) findViewById(R.id.tab_address);
        myViewPager = (ViewPager) findViewById(R.id.viewpager);

        // With two fragments the limit is 2, so neither page is destroyed and rebuilt when the
        // user swipes between them.
        myViewPager.setOffscreenPageLimit(myFragment.size());
        myViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return myFragment.get(position);
            }

            @Override
            public int getCount() {
                return myFragment.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return myTitle.get(position);
            }
        });
        // Creates one tab per adapter page, labelled by getPageTitle, and keeps the selected tab
        // and the current page in step.
        myTabLayout.setupWithViewPager(myViewPager);

    }
}
