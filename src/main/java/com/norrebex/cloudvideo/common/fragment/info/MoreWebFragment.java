package com.norrebex.cloudvideo.common.fragment.info;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "更多" tab: the H5 route #/more. */
public class MoreWebFragment extends WebTabFragment {
    public MoreWebFragment() {
        super("more", "更多");
    }
}
