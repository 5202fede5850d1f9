/*
 * Backs a RecyclerView of cameras, one OptionCameraListEntity per row, with each row found by its
 * device ID (did). notifyAdapter replaces or extends the list and addCamera appends a new did, and
 * both refresh the view. UpdataCameraStatus, UpdateAllCamera, delCamera and UpdateCameraImage
 * change entries in place and leave refreshing to the caller. getItemCount also shows or hides the
 * empty-state view. Each bound row shows the name with a localized status and shows a check mark
 * outside check mode. It sends taps to the registered OnItemClickListener and opens
 * NetworkMatchingCameraActivity from its setup icon.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;

import ipcam.demo.bean.CameraParamsBean;
import ipcam.demo.client.BridgeService;

import java.util.ArrayList;
import java.util.List;

public class OptionCameraListAdapter extends RecyclerView.Adapter<OptionCameraListAdapter.OptionCameraViewHolder> {
    /**
     * Edit mode in which check marks are hidden; any other value passed to setEditMode shows them.
     */
    private static final int MYLIVE_MODE_CHECK = 0;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Null until notifyAdapter with isAddMore false or getMyLiveList sets it. addCamera and the
     * did lookups iterate it without a null check, so one of those calls must come first.
     */
    private List<OptionCameraListEntity> myLiveList;
    private View NoInfoView;
    int mEditMode = MYLIVE_MODE_CHECK;
    private int secret = 0;
    private String title = "";
    private String TAG = "OptionMainListAdapter";

    public OptionCameraListAdapter(Activity context, View noInfoView) {
        this.context = context;
        NoInfoView = noInfoView;
    }

    /**
     * With isAddMore false the adapter adopts the given list object itself, so later changes the
     * caller makes to it show after a refresh. With true the entries are appended, so 3 rows plus
     * 2 gives 5.
     */
    public void notifyAdapter(List<OptionCameraListEntity> myLiveList, boolean isAddMore) {
        if (!isAddMore) {
            this.myLiveList = myLiveList;
        } else {
            this.myLiveList.addAll(myLiveList);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false and changes nothing when did is already listed. A new entry's status starts at
     * 0, which shows as connecting, and its snapshot is null.
     */
    public boolean addCamera(String camera_name, String did, String user, String pwd) {
        if (!CheckCameraInfo(did)){
            return false;
        }

        OptionCameraListEntity optionCameraListEntity = new OptionCameraListEntity();
        optionCameraListEntity.setOptionMainCameraName(camera_name);
        optionCameraListEntity.setDid(did);
        optionCameraListEntity.setUser(user);
        optionCameraListEntity.setPass(pwd);
        myLiveList.add(optionCameraListEntity);
        notifyDataSetChanged();
        return true;
    }

    /**
     * Creates an empty list on first use so the result is never null; it is the adapter's own
     * list, not a copy.
     */
    public List<OptionCameraListEntity> getMyLiveList() {
        if (myLiveList == null) {
            myLiveList = new ArrayList<>();
        }
        return myLiveList;
    }

    public static class OptionCameraViewHolder extends RecyclerView.ViewHolder {
        TextView optionMainCameraNameViewId;
        ImageView optionMainCameraImageViewId;
        ImageView optionGBSetUpViewID;
        ImageView mCheckBox;

        public OptionCameraViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<OptionCameraListEntity> myLiveList);
    }

    @Override
    public OptionCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.option_camera_list_item, parent, false);
        OptionCameraViewHolder holder = new OptionCameraViewHolder(view);
        holder.optionMainCameraNameViewId = (TextView) view.findViewById(R.id.optionMainCameraNameViewId);
        holder.optionMainCameraImageViewId = (ImageView) view.findViewById(R.id.optionMainCameraImageViewId);
        holder.optionGBSetUpViewID = (ImageView) view.findViewById(R.id.optionGBSetUpViewID);
        holder.mCheckBox = (ImageView) view.findViewById(R.id.check_box);
        return holder;
    }

    @Override
    public int getItemCount() {
        // RecyclerView calls this whenever it needs the count, so the empty view follows every
        // refresh: it is shown at 0 rows and hidden otherwise.
        int size = (myLiveList == null) ? 0 : myLiveList.size();
        if (size > 0) {
            NoInfoView.setVisibility(View.GONE);
        } else {
            NoInfoView.setVisibility(View.VISIBLE);
        }
        return size;
    }

    @Override
    public void onBindViewHolder(final OptionCameraViewHolder holder, final int position) {

        // Reads the entry by holder.getAdapterPosition() rather than by the position argument.
        final OptionCameraListEntity myLive = myLiveList.get(holder.getAdapterPosition());

        int cameraStatus = myLive.getOptionMainCameraStatus();

        // Row text is the name, a space and the status string; name Door with status 2 reads Door
        // followed by the p2p_status_online text.
        holder.optionMainCameraNameViewId.setText(myLive.getOptionMainCameraName() + " " + context.getResources().getString(showStatus(cameraStatus)));
        if (mEditMode == MYLIVE_MODE_CHECK) {
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            // Outside check mode each row shows icon_chk_true or icon_chk_false according to
            // isSelect.
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if (myLive.isSelect()) {
                holder.mCheckBox.setImageResource(R.mipmap.icon_chk_true);//设置图片方法
            } else {
                holder.mCheckBox.setImageResource(R.mipmap.icon_chk_false);
            }
        }
        //绑定监听器
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the entry at click time so the current row is used. A listener must be
                // set before the first click. A row tapped after the data changed and before the
                // next layout has no position yet, and the tap is dropped.
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                final OptionCameraListEntity myLive = myLiveList.get(clickedPosition);

                int cameraStatus = myLive.getOptionMainCameraStatus();

                holder.optionMainCameraNameViewId.setText(myLive.getOptionMainCameraName() + " " + context.getResources().getString(showStatus(cameraStatus)));

                mOnItemClickListener.onItemClickListener(clickedPosition, myLiveList);
            }
        });

        // A row whose entry has no snapshot leaves the image view unchanged.
        if (myLive.getSnapshoot() != null) {
            holder.optionMainCameraImageViewId.setImageDrawable(myLive.getSnapshoot());
        }
        holder.optionGBSetUpViewID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context must be an OptionCameraListActivity, as it is cast here; a null from its
                // isOnline check ends the click without opening setup. myLive is the entry bound
                // last to this holder.
                if (((OptionCameraListActivity) context).isOnline(myLive) == null) {
                    return;
                }
                // The setup screen gets the device ID under the cameraid extra.
                Intent intent = new Intent(context, NetworkMatchingCameraActivity.class);
                intent.putExtra("option camera", "option info");
                intent.putExtra("cameraid", myLive.getDid());
                context.startActivity(intent);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Rebinds every row so the check marks appear or disappear at once.
     */
    public void setEditMode(int mode) {
        mEditMode = mode;
        notifyDataSetChanged();
    }

    /**
     * Returns true only when did is listed and its status actually changed, so the caller can skip
     * a refresh otherwise. For example, with entry A at 0, a call with A and 2 gives true and a
     * second identical call gives false.
     */
    public boolean UpdataCameraStatus(String did, int status) {
        // Locks on the adapter, as CheckCameraInfo, delCamera and UpdateCameraImage do, so these
        // methods do not interleave with each other.
        synchronized (this) {
            Log.d(TAG, "UpdataCameraStatus:" + did + " status:" + status);
            for (OptionCameraListEntity entity : myLiveList) {
                if (did.equals(entity.getDid())) {
                    if (entity.getOptionMainCameraStatus() == status) {
                        return false;
                    }
                    entity.setOptionMainCameraStatus(status);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Copies user, password, p2p_mode and status from the BridgeService record for each did;
     * entries the service does not know keep their values. No refresh is triggered.
     */
    public void UpdateAllCamera(BridgeService bridgeService) {
        for (OptionCameraListEntity entity : myLiveList) {
            CameraParamsBean cameraPara = bridgeService.getCamera(entity.getDid());
            if (cameraPara != null) {
                entity.setUser(cameraPara.user);
                entity.setPass(cameraPara.pwd);
                entity.setP2p_mode(cameraPara.p2p_mode);
                entity.setOptionMainCameraStatus(cameraPara.status);
            }
        }
    }

    /**
     * True when no entry has this did. It calls equals on each entry's did, so every listed entry
     * needs a non-null did.
     */
    private boolean CheckCameraInfo(String did) {
        synchronized (this) {
            for (OptionCameraListEntity entity : myLiveList) {
                if (entity.getDid().equals(did)) {
                    return false;
                }
            }
            return true;
        }
    }

    public boolean delCamera(String did) {
        Log.d(TAG, "Call delCamera");
        synchronized (this) {
            for (OptionCameraListEntity entity : myLiveList) {
                if (did.equals(entity.getDid())) {
                    // Returning right after remove ends the for-each loop before it advances over
                    // the changed list, which would otherwise throw
                    // ConcurrentModificationException. The caller must refresh the view.
                    myLiveList.remove(entity);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stores the snapshot on the first entry with this did and returns whether one was found; the
     * view is not refreshed here.
     */
    public boolean UpdateCameraImage(String did, Drawable snapshoot) {
        synchronized (this) {
            for (OptionCameraListEntity entity : myLiveList) {
                if (did.equals(entity.getDid())) {
                    entity.setSnapshoot(snapshoot);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Maps a status code to a string resource id. Codes 0 to 7, 9 and 10 have their own text,
     * while 8, negatives and values above 10 fall to p2p_status_unknown.
     */
    private int showStatus(int status) {
        int strId;
        switch (status) {
            case 0:
                strId = R.string.p2p_status_connecting;//连接中
                break;
            case 1:
                strId = R.string.p2p_status_initialing;//初始化中
                break;
            case 2:
                strId = R.string.p2p_status_online;//在线
                break;
            case 3:
                strId = R.string.p2p_status_connect_failed;//连接失败
                break;
            case 4:
                strId = R.string.p2p_status_disconnect;//断开
                break;
            case 5:
                strId = R.string.p2p_status_invalid_id;//未知设备
                break;
            case 6:
                strId = R.string.p2p_status_offline;//离线
                break;
            case 7:
                strId = R.string.p2p_status_connect_timeout;//超时
                break;
            case 9:
                strId = R.string.p2p_status_wrongpwd;//密码错误
                break;
            case 10:
                strId = R.string.p2p_status_uuid_or_pwd_invalid;// uuid或者密码错误
                break;
            default:
                strId = R.string.p2p_status_unknown;//未知
                break;
        }
        return strId;
    }
}
