package com.norrebex.cloudvideo.common.activity.alarm;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrebex.cloudvideo.common.adapter.MineRadioAdapter;
import com.norrebex.cloudvideo.common.bean.GetUmsBindedAccountResult;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.HttpFunction;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmInfoEntity;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmListResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;

import java.util.ArrayList;
import java.util.List;

/**
 * Page for the unhandled-alarm tab, which is shown first: the alarms of the box the account is
 * bound to that are not yet read, in the message centre's rows. A tap handles an alarm: it is
 * marked read and moves to the handled tab. The list is reloaded each time the tab is shown.
 */
public class UnOperationFragment extends Fragment implements MineRadioAdapter.OnItemClickListener {
    private static final String GET_BOX_INVOKE_TYPE = "getBindedAccount";
    private MineRadioAdapter adapter;

    @SuppressLint("HandlerLeak")
    private final Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            BaseResult result = bundle.getParcelable("result");
            if (result == null || result.getResult() != BaseResult.SUCCESS) {
                return;
            }
            switch (bundle.getString("invokeType")) {
                case GET_BOX_INVOKE_TYPE:
                    GetUmsBindedAccountResult bound = (GetUmsBindedAccountResult) result;
                    if (bound.isHasBindedAccount()) {
                        HttpFunction.getInstance().getAlarmList(this, "", bound.getSTBUserJson().getGUID(), "1", "1000");
                    }
                    break;
                case "ASYNC_INVOKE_TYPE_GET_ALARM_LIST":
                    List<CSMAlarmInfoEntity> shown = new ArrayList<>();
                    for (CSMAlarmInfoEntity alarm : ((CSMAlarmListResult) result).getAlarmList()) {
                        if (alarm.isRead() == listsHandled()) {
                            shown.add(alarm);
                        }
                    }
                    adapter.notifyAdapter(shown, false);
                    break;
                case " alarm list readed":
                    load();
                    break;
            }
        }
    };

    /** The state this page lists: false for unread alarms, true (OperationFragment) for read ones. */
    protected boolean listsHandled() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MineRadioAdapter(getContext());
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        load();
        return list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null) {
            load();
        }
    }

    /** The box is the one the account is bound to (UMS), as on the camera tab; its alarms come next. */
    private void load() {
        final AppConfig config = AppConfig.getInstance(getContext());
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().getBindedAccount(config.getUserGUID(), config.getUserLoginPassword());
            }
        }, GET_BOX_INVOKE_TYPE, asyncInvokeHandler);
    }

    /** Marks the alarm read, as the message centre does; the reply reloads the page. */
    @Override
    public void onItemClickListener(int position, List<CSMAlarmInfoEntity> list) {
        if (!list.get(position).isRead()) {
            HttpFunction.getInstance().setAlarmInfoReaded(asyncInvokeHandler, list.get(position).getId() + "");
        }
    }
}
