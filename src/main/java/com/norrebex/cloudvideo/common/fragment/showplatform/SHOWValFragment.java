package com.norrebex.cloudvideo.common.fragment.showplatform;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "小区大事" tab: the H5 route #/village. */
public class SHOWValFragment extends WebTabFragment {
    public SHOWValFragment() {
        super("village", "小区大事");
    }
}
