package com.norrebex.cloudvideo.common.activity.monitor;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseFragmentActivity;
import com.norrebex.cloudvideo.common.fragment.info.VideoTopMainFragment;
import com.norrebex.cloudvideo.util.AppManager;

/**
 * 类说明：视频主界面
 */
public class VideoTopMainActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_fragment);

		// Sizes the spacer view to the status bar height so the content starts below the status
		// bar.
		findViewById(R.id.iv_status_height).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

		// Registers this activity with AppManager's activity list.
		AppManager.getAppManager().addActivity(this);
		// Hosts VideoTopMainFragment in fragment_container. A recreated activity gets the
		// fragment back from its saved state, so only a first start adds it.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new VideoTopMainFragment())
					.commit();
		}
	}
}
