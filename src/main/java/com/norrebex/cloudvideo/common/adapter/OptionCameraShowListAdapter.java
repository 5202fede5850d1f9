/*
 * Lists cameras, keyed by device id (did), in a RecyclerView, with name plus status text,
 * snapshot, an edit-mode check box and a settings button. The activity feeds rows through
 * notifyAdapter or addCamera. Status, credentials and snapshots are updated in place by did
 * through the Updata/Update methods, most of which lock on the adapter. Only notifyAdapter,
 * addCamera and setEditMode redraw, so after delCamera or the Update methods the caller must
 * refresh rows itself. getItemCount also toggles the empty-state view.
 */
package com.norrebex.cloudvideo.common.adapter;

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
import com.norrebex.cloudvideo.common.activity.my.NetworkMatchingCameraActivity;
import com.norrebex.cloudvideo.common.activity.my.OptionCameraListActivity;
import com.norrebex.cloudvideo.common.activity.my.OptionCameraListEntity;

import ipcam.demo.bean.CameraParamsBean;
import ipcam.demo.client.BridgeService;

import java.util.ArrayList;
import java.util.List;

public class OptionCameraShowListAdapter extends RecyclerView.Adapter<OptionCameraShowListAdapter.OptionCameraViewHolder>{
    /**
     * Null until notifyAdapter or getMyLiveList sets it. addCamera and the did lookups iterate it
     * without a null check.
     */
    private List<OptionCameraListEntity> myLiveList;
    private Activity context;
    private OnItemClickListener mOnItemClickListener;
    private View NoInfoView;
    private static final int MYLIVE_MODE_CHECK = 0;
    /**
     * MYLIVE_MODE_CHECK hides the check boxes, and any other value passed to setEditMode shows
     * them.
     */
    int mEditMode = MYLIVE_MODE_CHECK;
    private int secret = 0;
    private String title="";

    private String TAG = "OptionMainListAdapter";

    public OptionCameraShowListAdapter(Activity context, View NoInfoView) {
        this.context = context;
        this.NoInfoView = NoInfoView;
    }
    /**
     * isAdd false replaces the list reference. isAdd true appends to the current list, which must
     * already exist.
     */
    public void notifyAdapter(List<OptionCameraListEntity> myLiveList, boolean isAdd) {
        if (!isAdd) {
            this.myLiveList = myLiveList;
        } else {
            this.myLiveList.addAll(myLiveList);
        }
        notifyDataSetChanged();
    }
    /**
     * Rejects a did already in the list and returns false, so no two rows share a did. A new entry
     * starts with its default status and no snapshot.
     */
    public boolean addCamera(String cameraName,String did, String user, String pwd) {
        if(!CheckCameraInfo(did)) //check exist in camera info
            return false;

        OptionCameraListEntity myLiveListEntity = new OptionCameraListEntity();
        myLiveListEntity.setOptionMainCameraName(cameraName);
        myLiveListEntity.setDid(did);
        myLiveListEntity.setUser(user);
        myLiveListEntity.setPass(pwd);
        this.myLiveList.add(myLiveListEntity);
        notifyDataSetChanged();
        return true;
    }
    /**
     * Creates an empty list on first call, so callers always get a live, non-null reference they
     * can mutate.
     */
    public List<OptionCameraListEntity> getMyLiveList() {
        if (myLiveList == null) {
            myLiveList = new ArrayList<>();
        }
        return myLiveList;
    }
    @Override
    public OptionCameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params.
        // RecyclerView attaches it later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.option_camera_list_item, parent, false);
        OptionCameraViewHolder holder = new OptionCameraViewHolder(view);
        holder.optionMainCameraNameViewId = (TextView)view.findViewById(R.id.optionMainCameraNameViewId);
        holder.optionMainCameraImageViewId = (ImageView)view.findViewById(R.id.optionMainCameraImageViewId);
        holder.optionGBSetUpViewID = (ImageView)view.findViewById(R.id.optionGBSetUpViewID);
        holder.mCheckBox = (ImageView)view.findViewById(R.id.check_box);

        return holder;
    }



    @Override
    public int getItemCount() {
        // Every count query also shows the NoInfoView when there are zero rows and hides it
        // otherwise, so the empty view follows each redraw.
        int size = null == myLiveList ? 0 : myLiveList.size();
        if(size > 0)
            NoInfoView.setVisibility(View.GONE);
        else
            NoInfoView.setVisibility(View.VISIBLE);
        return size;
    }
    @Override
    public void onBindViewHolder(final OptionCameraViewHolder holder, int position) {
        // Reads the holder's current adapter position rather than the bind argument, and builds
        // the label from the name and the string showStatus maps from the status code.
        final OptionCameraListEntity myLiveListEntity = myLiveList.get(holder.getAdapterPosition());
        int status = myLiveListEntity.getOptionMainCameraStatus();
        holder.optionMainCameraNameViewId.setText(myLiveListEntity.getOptionMainCameraName() +" "+context.getResources().getString(showStatus(status)));
        // Both check-box images are set explicitly so a recycled holder never keeps the previous
        // row's checked state.
        if (mEditMode == MYLIVE_MODE_CHECK) {
            holder.mCheckBox.setVisibility(View.GONE);
        } else {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if (myLiveListEntity.isSelect()) {
                holder.mCheckBox.setImageResource(R.mipmap.icon_chk_true);
            } else {
                holder.mCheckBox.setImageResource(R.mipmap.icon_chk_false);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the entity at click time, so the click acts on whatever row the holder
                // shows now rather than the one it was first bound to. A row tapped after the data
                // changed and before the next layout has no position yet, and the tap is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                OptionCameraListEntity myLiveListEntity = myLiveList.get(holder.getAdapterPosition());
                int status = myLiveListEntity.getOptionMainCameraStatus();
                holder.optionMainCameraNameViewId.setText(myLiveListEntity.getOptionMainCameraName() + " " + context.getResources().getString(showStatus(status)));

                // The listener must be set before the first tap, and it receives the whole list
                // with the position so it can toggle selection or open the camera.
                mOnItemClickListener.onItemClickListener(holder.getAdapterPosition(), myLiveList);
            }
        });
        // A camera without a snapshot shows the layout's default picture, not the one a reused
        // holder had.
        if (myLiveListEntity.getSnapshoot() != null) {
            holder.optionMainCameraImageViewId.setImageDrawable(myLiveListEntity.getSnapshoot());
        } else {
            holder.optionMainCameraImageViewId.setImageResource(R.drawable.default_photo);
        }

        // Captures the entity from bind time. The context must be an OptionCameraListActivity for
        // the cast, and a null from isOnline cancels the launch. Otherwise the did is passed as
        // the cameraid extra.
        holder.optionGBSetUpViewID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String camera = ((OptionCameraListActivity)context).isOnline(myLiveListEntity);
                if(camera == null)
                    return;
                Intent intent = new Intent(context, NetworkMatchingCameraActivity.class);
                intent.putExtra("option camera","option info");
                intent.putExtra("cameraid",myLiveListEntity.getDid());

                context.startActivity(intent);

            }
        });
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public void setEditMode(int mode) {
        mEditMode = mode;
        notifyDataSetChanged();
    }
    public static class OptionCameraViewHolder extends RecyclerView.ViewHolder {
        TextView optionMainCameraNameViewId;
        ImageView mCheckBox;
        ImageView optionGBSetUpViewID;
        ImageView optionMainCameraImageViewId;
        public OptionCameraViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<OptionCameraListEntity> myLiveList);
    }


    /**
     * Returns true only when a camera with this did exists and its status actually changed. For
     * example, a camera already at 2 given 2 returns false, so the caller can skip a redraw.
     */
    public boolean UpdataCameraStatus(String did,int status)
    {
        synchronized (this)
        {
            Log.d(TAG,"UpdataCameraStatus:"+did+" status:"+status);
            for (OptionCameraListEntity camera:myLiveList) {
                if(did.equals(camera.getDid())) {
                    if(camera.getOptionMainCameraStatus() == status)
                        return false;
                    camera.setOptionMainCameraStatus(status);
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Copies user, password, P2P mode and status from the BridgeService record for each did.
     * Cameras it has no record for keep their values, and no redraw is triggered.
     */
    public void UpdateAllCamera(BridgeService bs) {
        if(myLiveList == null)
            return;

        for (OptionCameraListEntity camera:myLiveList)
        {
            CameraParamsBean param = bs.getCamera(camera.getDid());
            if(param != null) {
                camera.setUser(param.user);
                camera.setPass(param.pwd);
                camera.setP2p_mode(param.p2p_mode);
                camera.setOptionMainCameraStatus(param.status);
            }
        }
    }
    /**
     * Returns true when the did is absent, which is addCamera's condition for adding.
     */
    private boolean CheckCameraInfo(String did) {
        synchronized (this) {
            for (OptionCameraListEntity camera:myLiveList)
            {
                if(camera.getDid().equals(did))
                    return false;
            }
            return true;
        }
    }
    public boolean delCamera(String did)
    {
        Log.d(TAG,"Call delCamera");
        synchronized (this)
        {
            // Returns right after removing the first match, so the for-each never advances over
            // the changed list. The adapter is not notified here.
            for (OptionCameraListEntity camera:myLiveList) {
                if(did.equals(camera.getDid())) {
                    myLiveList.remove(camera);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Stores the drawable on the first matching camera, and it appears at that row's next bind.
     */
    public boolean UpdateCameraImage(String did, Drawable bitmap)
    {
        synchronized (this)
        {
            for (OptionCameraListEntity camera:myLiveList)
            {
                if(did.equals(camera.getDid())) {
                    camera.setSnapshoot(bitmap);
                    return true;
                }
            }
            return false;
        }
    }

    // Maps a P2P connection status code to its display string.
    private int showStatus(int status) {
        // Codes 0 to 7, 9 and 10 have their own strings, and anything else, including 8, shows the
        // unknown string.
        switch (status) {
            case 0:
                return R.string.p2p_status_connecting;
            case 1:
                return R.string.p2p_status_initialing;
            case 2:
                return R.string.p2p_status_online;
            case 3:
                return R.string.p2p_status_connect_failed;
            case 4:
                return R.string.p2p_status_disconnect;
            case 5:
                return R.string.p2p_status_invalid_id;
            case 6:
                return R.string.p2p_status_offline;
            case 7:
                return R.string.p2p_status_connect_timeout;
            case 9:
                return R.string.p2p_status_wrongpwd;
            case 10:
                return R.string.p2p_status_uuid_or_pwd_invalid;
            default:
                return R.string.p2p_status_unknown;
        }
    }
}
