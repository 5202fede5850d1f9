/*
 * Screen for new friends. It makes the status bar translucent and lays a 70-pixel strip with the
 * title image over it at the top of the decor view. It loads its layout and closes when the back
 * icon is tapped.
 */
package com.norrebex.cloudvideo.common.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;

/**
 * 新的朋友
 */

public class NewFriendsActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window= getWindow();
        // With a translucent status bar the window draws under the bar, so the strip added below
        // fills that area. FrameLayout.LayoutParams takes the height of 70 in pixels, not dp.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        View statusBarView = new View(window.getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        layoutParams.gravity = Gravity.TOP;
        statusBarView.setLayoutParams(layoutParams);
        statusBarView.setBackground(getResources().getDrawable(R.drawable.title_image1));
        // The strip is added to the decor view directly, before setContentView, so it sits at the
        // top of the decor view and is not part of the activity layout.
        decorView.addView(statusBarView);
        setContentView(R.layout.activity_new_friends);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
       // Only iv_back is handled, and it closes the screen.
       switch (view.getId()){
           case R.id.iv_back:
               finish();
               break;
       }
    }
}
