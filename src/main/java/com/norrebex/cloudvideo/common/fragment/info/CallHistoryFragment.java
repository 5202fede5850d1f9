/*
 * Shows one TextView with the fixed "暂无通话记录" text as its whole view. The setter and the appear and
 * disappear hooks accept their calls but keep no state and change nothing.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The group's call records tab. Nothing records group calls, so it shows its empty state.
 */
public class CallHistoryFragment extends Fragment {

    /**
     * The passed fragment is neither stored nor used.
     */
    public void setFamilyCallFragment(FamilyCallFragment familyCallFragment) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView empty = new TextView(getActivity());
        empty.setText("暂无通话记录");
        return empty;
    }

    public void onAppear() {
    }

    public void onDisappear() {
    }
}
