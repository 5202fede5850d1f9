package com.norrebex.cloudvideo.common.fragment.showplatform;

import com.norrebex.cloudvideo.common.fragment.WebTabFragment;

/** The "政府之声" tab: the H5 route #/voice. */
public class SHOWVoiceFragment extends WebTabFragment {
    public SHOWVoiceFragment() {
        super("voice", "政府之声");
    }
}
