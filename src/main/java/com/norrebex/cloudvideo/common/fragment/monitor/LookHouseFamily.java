/*
 * Lists the cameras of the set-top box that the user's account is bound to, and opens live play,
 * alarm messages or the LAN camera list from it. loadCameras runs two calls in order on a worker
 * through AsyncInvokeAdapter: first the UMS bound-account lookup, whose GUID is written to stbId,
 * then DMS for that box's cameras. The handler gives a reply to SCMonitorAdapter only if the
 * invoke type, serial, result class and success all match. stbId is written by the worker and read
 * by the click listeners on the main thread, and it stays null until a bind lookup succeeds.
 */
package com.norrebex.cloudvideo.common.fragment.monitor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.info.MessageCenterActivity;
import com.norrebex.cloudvideo.common.activity.monitor.LiveVideoPlayerActivity;
import com.norrebex.cloudvideo.common.activity.my.OptionCameraListActivity;
import com.norrebex.cloudvideo.common.bean.GetUmsBindedAccountResult;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.dms.DMSInteractive;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetDMSCamerasResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.common.sc.adapter.SCMonitorAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home-monitor tab: the cameras of the user's set-top box from DMS, listed by SCMonitorAdapter;
 * a tap plays the camera live. The title's messages entry opens the box's alarms; the empty placeholder
 * opens the LAN camera list. Reloaded each time the tab is shown.
 */
public class LookHouseFamily extends Fragment {
    private static final String GET_DMS_CAMERAS_INVOKE_TYPE = "getDMSCamera";
    /**
     * -1 until the first load. Each reply's serial is compared with the latest value stored here.
     */
    private int getDMSCameraSerial = -1;
    private SCMonitorAdapter adapter;
    /** The box whose cameras are listed; set by the load. */
    private volatile String stbId;

    @SuppressLint("HandlerLeak")
    private final Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            BaseResult result = bundle.getParcelable("result");
            // Checking the invoke type as well keeps replies from any other call sent to this
            // handler from being taken as a camera list.
            if (GET_DMS_CAMERAS_INVOKE_TYPE.equals(bundle.getString("invokeType"))
                    && bundle.getInt("serial") == getDMSCameraSerial && result instanceof GetDMSCamerasResult
                    && result.getResult() == BaseResult.SUCCESS && adapter != null) {
                adapter.setItem(((GetDMSCamerasResult) result).getCameraGroup());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_look_house_family, container, false);
        ListView list = (ListView) view.findViewById(R.id.lookHouseListView);
        adapter = new SCMonitorAdapter(getActivity(), (RelativeLayout) view.findViewById(R.id.lookHouseNoList), list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The camera's serial number goes in as both the play URL and the device extra,
                // along with stbId, which is null if no bind lookup has succeeded yet.
                GetDMSCamerasResult.DMSCamera camera = (GetDMSCamerasResult.DMSCamera) adapter.getItem(position);
                startActivity(new Intent(getActivity(), LiveVideoPlayerActivity.class)
                        .putExtra(LiveVideoPlayerActivity.INTENT_KEY_PLAY_URL, camera.getSn())
                        .putExtra(LiveVideoPlayerActivity.INTENT_KEY_VIDEO_DEVICE, camera.getSn())
                        .putExtra("stbid", stbId));
            }
        });
        view.findViewById(R.id.lookHouseMessages).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every listed camera's serial and a serial-to-name map for the alarm
                // screen. If two cameras share a serial, the list holds both and the map keeps the
                // later name.
                ArrayList<String> sns = new ArrayList<>();
                HashMap<String, String> names = new HashMap<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    GetDMSCamerasResult.DMSCamera camera = (GetDMSCamerasResult.DMSCamera) adapter.getItem(i);
                    sns.add(camera.getSn());
                    names.put(camera.getSn(), camera.getName());
                }
                startActivity(new Intent(getActivity(), MessageCenterActivity.class).putExtra("stbid", stbId)
                        .putExtra(MessageCenterActivity.SN_DEVICE_KEY, sns).putExtra(MessageCenterActivity.SN_DEVICE_NAME_KEY, names));
            }
        });
        view.findViewById(R.id.lookHouseNoList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OptionCameraListActivity.class));
            }
        });
        // Loads at once, so the first display needs no unhide; later displays reload in
        // onHiddenChanged.
        loadCameras();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCameras();
        }
    }

    /** The box is the one the user's account is bound to (UMS); an unbound user has no cameras. */
    private void loadCameras() {
        final AppConfig config = AppConfig.getInstance(getActivity());
        getDMSCameraSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                GetUmsBindedAccountResult bound = UMSInteractive.getInstance()
                        .getBindedAccount(config.getUserGUID(), config.getUserLoginPassword());
                // A failed or unbound lookup ends here and the bind result itself becomes the
                // reply, so the handler's class check decides whether the list changes.
                if (bound.getResult() != BaseResult.SUCCESS || !bound.isHasBindedAccount()) {
                    return bound;
                }
                // Written on the worker before the camera call, so the click handlers send the id
                // of the box the list came from. volatile makes the write visible on the main
                // thread.
                stbId = bound.getSTBUserJson().getGUID();
                return DMSInteractive.getInstance().getDMSCameras(stbId, "");
            }
        }, GET_DMS_CAMERAS_INVOKE_TYPE, asyncInvokeHandler);
    }
}
