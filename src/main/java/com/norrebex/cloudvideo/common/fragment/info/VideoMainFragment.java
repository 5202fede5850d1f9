/*
 * Lists the user's video call records from CSM in a two-line ListView. reloadData runs the fetch
 * on a worker through AsyncInvokeAdapter and keeps the returned serial. The handler replaces the
 * whole list only for a successful GetVideoCallHistoryResult with that serial, then shows the
 * empty label when the list is empty. Nothing loads by itself; the host has to call reloadData.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetVideoCallHistoryResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetVideoCallHistoryResult.Record;

/**
 * 通话记录: my video calls, newest first. Loads only when the host calls reloadData.
 */
public class VideoMainFragment extends Fragment {
    private static final String ASYNC_INVOKE_TYPE_HISTORY = "getVideoCallHistory";

    private ArrayAdapter<Record> adapter;
    private View emptyView;
    private int historySerial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_main, container, false);
        emptyView = view.findViewById(R.id.tv_empty);
        // The text1 id tells ArrayAdapter where to put each Record's toString. getView then
        // overwrites it with the peer name and fills text2 with a status line.
        adapter = new ArrayAdapter<Record>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Record r = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(r.getPeerName());
                // Guest status accept, reject and calling get their own labels. Anything else,
                // null included, reads 未接通, since each literal sits on the left of equals.
                String state = "accept".equals(r.getGuestStatus()) ? "已接通" : "reject".equals(r.getGuestStatus()) ? "已拒绝" : "calling".equals(r.getGuestStatus()) ? "呼叫中" : "未接通";
                ((TextView) row.findViewById(android.R.id.text2)).setText((r.isOutgoing() ? "呼出 " : "呼入 ") + r.getStartTime() + " " + state);
                return row;
            }
        };
        ((ListView) view.findViewById(R.id.lv_list)).setAdapter(adapter);
        return view;
    }

    public void reloadData() {
        final AppConfig config = AppConfig.getInstance(getContext());
        historySerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance().getVideoCallHistory(config.getUserGUID(), config.getUserLoginPassword());
            }
        }, ASYNC_INVOKE_TYPE_HISTORY, handler);
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            BaseResult result = data.getParcelable("result");
            // adapter is null until onCreateView, and reloadData may run before that. A failed or
            // stale reply leaves both the list and the empty label as they were.
            if (adapter != null && data.getInt("serial") == historySerial && result instanceof GetVideoCallHistoryResult && result.getResult() == BaseResult.SUCCESS) {
                adapter.clear();
                adapter.addAll(((GetVideoCallHistoryResult) result).getList());
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }
    };
}
