/*
 * Feeds a ListView of cameras from either an array of Ipc records or a DMS camera group; when the
 * array is set it takes precedence everywhere. getCount also switches between the list and an
 * empty-state layout, so both views passed to the constructor must stay usable for the adapter's
 * lifetime. Ipc rows show a review icon, a click area reported through ButtonInterface, and a
 * checkbox whose state comes from the alarm status map, keyed by serial; DMS rows hide the click
 * area and the checkbox. Checkbox taps go to the onChecked listener, which must be set before rows
 * can be tapped.
 */
package com.norrebex.cloudvideo.common.sc.adapter;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.dms.entity.GetDMSCamerasResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSGetIpcInfoResult;
import com.norrebex.cloudvideo.util.CornersTransformPhoto;
import com.norrebex.cloudvideo.util.EvmProgress;
import com.norrebex.cloudvideo.util.PackageConfig;

import java.util.Map;

public class SCMonitorAdapter extends BaseAdapter {
    private Activity mContext;

    private GetDMSCamerasResult.DMSCameraGroup camerasResult;
    UMSGetIpcInfoResult.Ipc[] cameraGroup;
    private RelativeLayout no_list;
    private ListView listView;

    /**
     * Maps a device serial to its alarm state, where 1 means on. getView reads it, and setCbText
     * writes to it.
     */
    private Map<String, Integer> AlarmDeviceStatusMap;

    public SCMonitorAdapter(Activity context, RelativeLayout no, ListView list) {

        this.mContext = context;
        this.no_list = no;
        this.listView = list;
    }

    public void setAlarmDeviceStatusMap(Map<String, Integer> map) {

        this.AlarmDeviceStatusMap = map;
        this.notifyDataSetChanged();
    }

    /**
     * This field is static, so one listener is shared by every instance of this adapter, and the
     * latest call to buttonSetOnclick applies to all of them.
     */
    private static ButtonInterface buttonInterface;

    public void buttonSetOnclick(ButtonInterface buttonInterface) {
        SCMonitorAdapter.buttonInterface = buttonInterface;
    }

    private onChecked checked;

    public void setChecked(onChecked checked) {
        this.checked = checked;
    }

    /**
     * 刷新ListView的方法，在外部调用
     */
    public void setItem(UMSGetIpcInfoResult.Ipc[] uMCameraGroup) {
        // Stores the caller's array as is. Once set, it overrides any DMS group for the count, the
        // items and the rows.
        this.cameraGroup = uMCameraGroup;

        this.notifyDataSetChanged();
    }

    public void setItem(GetDMSCamerasResult.DMSCameraGroup dMSCameraGroup) {
        // The DMS group is only shown while no Ipc array is set, because getCount, getItem and
        // getView all check the array first.
        this.camerasResult = dMSCameraGroup;

        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        // When both sources are set, the Ipc array supplies the count, as it does the rows.
        if (cameraGroup != null || camerasResult != null) {
            if (cameraGroup != null) {
                count = cameraGroup.length;
            } else if (camerasResult != null) {
                count = camerasResult.getCameras().size();
            }

        }
        // Runs on every count query. For example, an empty array gives 0, so the empty-state
        // layout is shown and the list is hidden.
        if (count == 0) {
            no_list.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            no_list.setVisibility(View.GONE);
        }
        return count;

    }

    @Override
    public Object getItem(int position) {
        // As in getCount, the Ipc array wins here whenever it is set.
        if (cameraGroup == null) {
            return camerasResult.getCameras().get(position);
        } else {
            return cameraGroup[position];
        }
    }



    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_fimaly_minitor_item, null);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_community);
            holder.imgProgress = (EvmProgress) convertView.findViewById(R.id.img_progress);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_community_info);
            holder.cb = (CheckBox) convertView.findViewById(R.id.config);
            holder.img_huikan = (ImageView) convertView.findViewById(R.id.img_huikan);
            holder.rel_huikan = (RelativeLayout) convertView.findViewById(R.id.rel_huikan);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are rebuilt on every bind, so a recycled view reports the position of the row
        // it now shows rather than the one it was created for.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked.CheckedChanged(position, v);
            }
        });
        holder.rel_huikan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonInterface != null) {
                    buttonInterface.onclick(v, position);
                }
            }
        });

        String url = "";
        if (cameraGroup != null) {
            // Devices with review permission get the normal review icon; the others get the
            // alternate icon.
            if (cameraGroup[position].isReviewPower()) {
                holder.img_huikan.setImageResource(R.drawable.icon_huikan);
            } else {
                holder.img_huikan.setImageResource(R.drawable.icon_huikan1);
            }
            holder.tv.setText(cameraGroup[position].getDeviceName());
            // AppConfig turns the device GUID into the thumbnail URL; the DMS branch passes the
            // serial instead.
            url = AppConfig.getInstance(mContext)
                    .getVideoDeviceID(mContext, cameraGroup[position].getDeviceGUID());
            // A null map or a missing serial throws inside the try. The error is logged and the
            // box and its label fall back to "off".
            boolean checked = false;
            try {
                checked = AlarmDeviceStatusMap.get(cameraGroup[position].getSn()) == 1;
            } catch (Exception e) {
                Log.e("litao", "未获取到设备状态");
            }
            holder.cb.setChecked(checked);
            // Passing "-1" as the serial makes setCbText update only the label, so binding a row
            // never writes to the map or triggers another refresh.
            setCbText(checked, holder.cb, "-1");

        } else {
            holder.rel_huikan.setVisibility(View.GONE);
            holder.tv.setText(camerasResult.getCameras().get(position).getName());
            url = AppConfig.getInstance(mContext)
                    .getVideoDeviceID(mContext, camerasResult.getCameras().get(position).getSn());
            holder.cb.setVisibility(View.GONE);
        }
        // Both branches build a Glide request with the same options; the package check only adds a
        // log line with the URL.
        PackageConfig config = new PackageConfig(MainApp.mPackageNanme);
        if (config.getPackageInVersion()) {
            Log.i("SCMonitorAdapter", "file photo url=" + url);
            // The default photo is shown while loading and when the URL is null, and dontAnimate
            // stops recycled rows from cross-fading.
            Glide.with(mContext).load(url)
                    .transform(new CornersTransformPhoto(mContext))
                    .placeholder(R.drawable.default_photo)
                    .dontAnimate()
                    .dontTransform()
                    .fallback(R.drawable.default_photo)
                    .into(holder.img);
        } else {
            Glide.with(mContext).load(url)
                    .transform(new CornersTransformPhoto(mContext))
                    .placeholder(R.drawable.default_photo)
                    .fallback(R.drawable.default_photo)
                    .dontAnimate()
                    .dontTransform()
                    .into(holder.img);
        }


        // When the image view is hidden, the spinner shows for 700 ms and then the image is made
        // visible again. The Handler is created here on the main thread, so the delayed task runs
        // there, and runOnUiThread then performs the swap at once.
        if (holder.img.getVisibility() != View.VISIBLE) {
            holder.imgProgress.setVisibility(View.VISIBLE);
            final ViewHolder finalViewHolder = holder;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finalViewHolder.imgProgress.setVisibility(View.GONE);
                            finalViewHolder.img.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }, 700);
        }

        return convertView;
    }


    /**
     * Reports a tap on a row's review area, together with the row position.
     */
    public interface ButtonInterface {

        /**
         * @param view 被点击的控件
         * @param i    listview中item的位置
         */
        public void onclick(View view, int i);
    }

    /**
     * Reports a checkbox tap with the row position and the tapped checkbox view.
     */
    public interface onChecked {
        void CheckedChanged(int position, View v);
    }

    /**
     * Labels the box with the turn-off text when it is checked and the turn-on text otherwise; a
     * null box is ignored. Any serial other than "-1" also records 1 or 0 in the status map and
     * refreshes the list, so the map must have been set first.
     */
    public void setCbText(Boolean check, CheckBox Cb, String sn) {

        if (Cb == null) {
            return;
        }
        if (check) {
            Cb.setText("关闭看家模式 ");
        } else {
            Cb.setText("启动看家模式");
        }
        if (!sn.equals("-1")) {
            AlarmDeviceStatusMap.put(sn, check ? 1 : 0);
            this.notifyDataSetChanged();
        }


    }


}
