package com.norrebex.cloudvideo.common.fragment.showplatform;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "我爱我家" tab: the H5 route #/my-home. */
public class SHOWHomeFragment extends WebTabFragment {
    public SHOWHomeFragment() {
        super("my-home", "我爱我家");
    }
}
