/*
 * Shows meetings fetched from CSM, one row per meeting with its title and a line of host and
 * times. loadMeetings runs the fetch on a worker through AsyncInvokeAdapter. The handler accepts
 * only the reply that matches the latest serial, stores its meetings and redraws. history()
 * selects ended meetings here; VideoMeetingFragment overrides it, which changes both the query and
 * the row text.
 */
package com.norrebex.cloudvideo.common.activity.meeting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.cpns.entity.GetNotificationResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.MeetingListResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The meetings this user hosted or was invited to that have ended ("会议记录"). */
public class HistoryMeetingFragment extends Fragment {
    protected ListView listView;
    protected TextView emptyView;
    /**
     * Holds the last successful list and starts empty, so a view built before any reply shows the
     * empty text.
     */
    protected List<GetNotificationResult.MeetingCallStatus> meetings = new ArrayList<>();
    /**
     * Serial of the latest request; an older reply that arrives after a newer request is ignored.
     */
    private int serial;

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BaseResult r = msg.getData().getParcelable("result");
            // A failed reply leaves the previous list on screen.
            if (msg.getData().getInt("serial") == serial && r instanceof MeetingListResult && r.getResult() == BaseResult.SUCCESS) {
                meetings = ((MeetingListResult) r).getMeetings();
                show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_meeting_list, container, false);
        listView = (ListView) v.findViewById(R.id.ml_list);
        emptyView = (TextView) v.findViewById(R.id.ml_empty);
        listView.setEmptyView(emptyView);
        // Draws a list that was loaded before the view existed.
        show();
        return v;
    }

    protected boolean history() {
        return true;
    }

    /** Loads the list from CSM; safe to call before the view exists. */
    public void loadMeetings() {
        final String userGUID = AppConfig.getInstance(getContext()).getUserGUID();
        serial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // history() is read on the worker thread; in both classes it only returns a
                // constant.
                return CSMInteractive.getInstance().getMeetingList(userGUID, history());
            }
        }, "getMeetingList", handler);
    }

    private void show() {
        // A reply can arrive before onCreateView; the stored list is then drawn there.
        if (listView == null) {
            return;
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (GetNotificationResult.MeetingCallStatus m : meetings) {
            Map<String, String> row = new HashMap<>();
            row.put("title", m.getMeetingTitle());
            // Ended meetings read "host  start - end" and running ones read "host  start  status",
            // e.g. "Li  <start>  joined".
            row.put("info", m.getHostName() + "  " + m.getStartTime() + (history() ? " - " + m.getEndTime() : "  " + m.getMainStatus()));
            rows.add(row);
        }
        // A new SimpleAdapter is built on every redraw, so no row state is kept across reloads.
        listView.setAdapter(new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
