package com.norrebex.cloudvideo.common.fragment.school;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "家校" tab: the H5 route #/home-school. */
public class HomeSchoolFragment extends WebTabFragment {
    public HomeSchoolFragment() {
        super("home-school", "家校");
    }
}
