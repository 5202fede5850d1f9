package com.norrebex.cloudvideo.common.fragment.info;

import android.support.v4.app.Fragment;

/**
 * The public-service tab of AppMainActivity outside sicuang; that tab is hidden in every package,
 * so it shows nothing.
 */
public class VoiceCallFragment extends Fragment {
}
