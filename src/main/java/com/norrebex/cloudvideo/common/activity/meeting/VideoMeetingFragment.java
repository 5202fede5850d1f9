/*
 * Lists running meetings instead of ended ones by overriding history(), and reloads them every 5
 * seconds while resumed and visible. Tapping a row sends CSM an accept request for that meeting
 * and shows a toast.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;

/**
 * The running meetings this user hosts or is invited to ("会议列表"), reloaded every 5 s while the
 * tab is shown; tapping one joins it (the meeting screen then opens from the notification).
 */
public class VideoMeetingFragment extends HistoryMeetingFragment {
    private final Handler timeHandler = new Handler();
    /**
     * Reloads, then posts itself again, so a single post keeps the 5 s cycle going until
     * removeCallbacks.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadMeetings();
            timeHandler.postDelayed(this, 5000);
        }
    };

    @Override
    protected boolean history() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String userGUID = AppConfig.getInstance(getContext()).getUserGUID();
                // The tapped position indexes the same meetings list that show() built the rows
                // from.
                final String serial = meetings.get(position).getMeetingSerialNumber();
                AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                    @Override
                    public BaseResult run() {
                        return CSMInteractive.getInstance().acceptMeeting(userGUID, serial);
                    }
                }, "acceptMeetingCall", new Handler());
                Toast.makeText(getContext(), "正在加入会议...", Toast.LENGTH_SHORT).show();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume starts polling only when the tab is marked visible to the user; otherwise the
        // host has to call startRefreshing itself.
        if (getUserVisibleHint()) {
            startRefreshing();
        }
    }

    @Override
    public void onPause() {
        stopRefreshing();
        super.onPause();
    }

    public void startRefreshing() {
        // Removing pending runs first means at most one cycle is active, so repeated calls do not
        // raise the polling rate.
        timeHandler.removeCallbacks(refresh);
        timeHandler.post(refresh);
    }

    public void stopRefreshing() {
        timeHandler.removeCallbacks(refresh);
    }
}
