package com.norrebex.cloudvideo.common.fragment.showplatform;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "乡音直播" tab: the H5 route #/live. */
public class SHOWVideoFragment extends WebTabFragment {
    public SHOWVideoFragment() {
        super("live", "乡音直播");
    }
}
