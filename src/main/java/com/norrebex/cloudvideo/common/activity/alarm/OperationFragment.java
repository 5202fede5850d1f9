package com.norrebex.cloudvideo.common.activity.alarm;

import android.support.v4.app.Fragment;

/**
 * Page for the handled-alarm tab. With no overrides it supplies no view of its own.
 */
public class OperationFragment extends Fragment {
}
