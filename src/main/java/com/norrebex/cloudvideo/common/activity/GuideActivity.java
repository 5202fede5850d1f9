/*
 * Shows a four-page first-run guide in a ViewPager and then leaves for a main or login screen. The
 * user leaves by tapping the button on the last page or by swiping left far enough on the last
 * page. PageChangeListener keeps currentItem up to date so the touch listener knows when the last
 * page is showing. enterStarActivity picks the destination from the view intent extra and package
 * config, saves FIRST_OPEN as true and finishes. onPause does the same save and finish, so the
 * guide ends however it loses the foreground.
 */
package com.norrebex.cloudvideo.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.GuideViewPagerAdapter;
import com.norrebex.cloudvideo.common.sc.SCMainActivity;
import com.norrebex.cloudvideo.util.PackageConfig;
import com.norrebex.cloudvideo.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    View v1;
    View v2;
    View v3;
    View v4;
    ViewPager vpGuide;
    private List<View> views;
    private GuideViewPagerAdapter adapter;
    private Button btnGui;     // 开始体验按钮
    /**
     * Index of the page now shown, kept up to date by PageChangeListener; it starts at 0, the
     * first page.
     */
    int currentItem;
    /**
     * Value of the intent's view extra, which selects the destination in enterStarActivity.
     */
    private String str_View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        str_View=this.getIntent().getStringExtra("view");
        views = new ArrayList<View>();
        LayoutInflater inflater = LayoutInflater.from(GuideActivity.this);
        v1 = inflater.inflate(pics[0], null);
        v2 = inflater.inflate(pics[1], null);
        v3 = inflater.inflate(pics[2], null);
        v4 = inflater.inflate(pics[3], null);
        // The start button lives on the last page, so it is looked up in v4 and not in the
        // activity layout.
        btnGui=(Button)v4.findViewById(R.id.btn_guide);
        views.add(v1);
        views.add(v2);
        views.add(v3);
        views.add(v4);
        vpGuide = (ViewPager)findViewById(R.id.vp_guide);
        adapter = new GuideViewPagerAdapter(views);
        vpGuide.setAdapter(adapter);
        vpGuide.addOnPageChangeListener(new PageChangeListener());
        vpGuide.setOnTouchListener(new View.OnTouchListener() {
            float startX;
            float endX;
            float startY;
            float endY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        endX = event.getX();
                        endY = event.getY();
                        WindowManager wm = (WindowManager)GuideActivity.this.getApplicationContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();
                        Point size = new Point();
                        display.getSize(size);
                        // A quarter of the screen width; for example, 270 px on a 1080 px wide
                        // display. On the last page, a leftward swipe of 270 px or more leaves the
                        // guide.
                        int swipeThreshold = size.x/4;
                        if (currentItem == views.size() - 1) {
                            if (startX - endX > 0 && startX - endX >= swipeThreshold) {
                                enterStarActivity();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the ViewPager still handle the touch for normal paging.
                return false;
            }
        });

        btnGui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterStarActivity();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs when enterStarActivity starts the next screen, so the guide is marked as
        // seen and finished whether it is left by button, swipe or being sent to the background.
        SPUtils.saveBoolean("FIRST_OPEN", true);
        this.finish();
    }

    /**
     * Page layouts in display order; the fourth must contain btn_guide.
     */
    private static final int[] pics={R.layout.guide_view1,R.layout.guide_view2,R.layout.guide_view3,R.layout.guide_view4};

    /**
     * 监听配置
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Keeps the selected index so the touch listener can detect the last page (index 3).
            currentItem = arg0;
        }

    }

    /**
     * 进入主界面
     */
    private void enterStarActivity(){
        // A "view" extra of "main" routes to a main screen chosen by package config. Any other
        // value, including null, goes to TopMainActivity or the login screen (MainActivity).
        if((str_View!=null) && str_View.equals("main")){
            // The main route checks gotoPackageByXingCun first, then gotoPackageByVal to choose
            // between TopMainActivity and AppMainActivity.
            boolean IS_XING_CUN = new PackageConfig(MainApp.mPackageNanme).gotoPackageByXingCun();
            if(IS_XING_CUN) {
                startActivity(new Intent(this, SCMainActivity.class));
            }else {
                //是否中元定制，中元定制版
                boolean IS_ZHONGYUAN = new PackageConfig(MainApp.mPackageNanme).gotoPackageByVal();
                if(IS_ZHONGYUAN) {
                    startActivity(new Intent(this, TopMainActivity.class));
                } else {
                    startActivity(new Intent(this,AppMainActivity.class));
                }
            }
        } else{
            // This route uses getZhongYuanVersion, a different config check from the one on the
            // main route.
            boolean IS_ZHONGYUAN = new PackageConfig(MainApp.mPackageNanme).getZhongYuanVersion();
            if(IS_ZHONGYUAN){
                startActivity(new Intent(this, TopMainActivity.class));
            }else {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
        // Saved before finishing, so the next launch can tell the guide has already been shown.
        SPUtils.saveBoolean("FIRST_OPEN", true);
        this.finish();
    }
}
