/*
 * Abstract base for monitoring screens that fetches the camera list of the box named by the
 * intent's "stbId" extra. loadCameras starts an asynchronous call and stores the serial it
 * returns. The handler passes on only the reply whose serial matches the latest request, handing
 * it to onCamerasLoaded, which subclasses implement.
 */
package com.norrebex.cloudvideo.common.activity.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.dms.DMSInteractive;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetDMSCamerasResult;
import com.norrebex.cloudvideo.util.AppManager;

public abstract class BaseMonitorActivity extends BaseActivity {

    private final String GET_DMS_CAMERAS_INVOKE_TYPE = "getDMSCamera";
    /**
     * Stays -1 until the first loadCameras, and each new call overwrites it, so replies from
     * earlier calls are dropped. Example: two calls returning serials 3 and then 4 mean only the
     * reply carrying 4 reaches onCamerasLoaded.
     */
    private int getDMSCameraSerial = -1;

    @SuppressLint("HandlerLeak")
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult baseResult = bundle.getParcelable("result");
            switch (invokeType) {

                case GET_DMS_CAMERAS_INVOKE_TYPE: {
                    if (getDMSCameraSerial == serial) {
                        // A failed result is only logged and still reaches onCamerasLoaded, so
                        // subclasses must check getResult themselves.
                        if (baseResult instanceof GetDMSCamerasResult) {
                            GetDMSCamerasResult getCamerasResult = (GetDMSCamerasResult) baseResult;
                            if (getCamerasResult == null || getCamerasResult.getResult() != BaseResult.SUCCESS) {
                                Log.i("monitorActivity", "加载数据失败");
                            }
                            onCamerasLoaded(getCamerasResult);
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns the "title" extra of the activity's own intent when a non-null intent is passed, and
     * the fixed title "监控" otherwise.
     */
    public String setTitle(Intent intent) {
        if (intent != null) {
            return getIntent().getStringExtra("title");
        }
        else {
            return "监控";
        }
    }

    /**
     * Called from the handler with the reply to the most recent loadCameras request only.
     */
    protected abstract void onCamerasLoaded(GetDMSCamerasResult camerasResult);

    protected void loadCameras(final String type) {
        getDMSCameraSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                // The "stbId" extra and the type are read when the background block runs, not when
                // loadCameras is called.
                return DMSInteractive.getInstance().getDMSCameras(getIntent().getStringExtra("stbId"), type);
            }
        }, GET_DMS_CAMERAS_INVOKE_TYPE, asyncInvokeHandler);
    }

}
