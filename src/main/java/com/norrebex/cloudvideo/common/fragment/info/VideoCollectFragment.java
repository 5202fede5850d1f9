package com.norrebex.cloudvideo.common.fragment.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrebex.cloudvideo.common.R;

/**
 * 我的收藏: favourites. Nothing in the app saves a favourite, so the page shows its empty state.
 */
public class VideoCollectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_collect, container, false);
    }

    public void reloadData() {
    }
}
