package com.norrebex.cloudvideo.common.fragment.healthy;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "健康" tab: the H5 route #/health-walk. */
public class HealthWalk extends WebTabFragment {
    public HealthWalk() {
        super("health-walk", "健康");
    }
}
