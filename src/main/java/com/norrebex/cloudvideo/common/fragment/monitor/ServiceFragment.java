package com.norrebex.cloudvideo.common.fragment.monitor;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "公益服务" tab: the H5 route #/service. */
public class ServiceFragment extends WebTabFragment {
    public ServiceFragment() {
        super("service", "公益服务");
    }
}
