package com.norrebex.cloudvideo.common.activity.alarm;

import android.support.v4.app.Fragment;

/**
 * Page for the unhandled-alarm tab, which is shown first. With no overrides it creates no view.
 */
public class UnOperationFragment extends Fragment {
}
