/*
 * Keeps its own list of CSMAlarmInfoEntity, which notifyAdapter replaces or extends, and binds
 * each entry to an item_alarm_message row through ViewHolder. The camera name comes from the map
 * set by setSnAndName, falling back to the serial. The type maps to a kind text, the date is
 * formatted, and the unread and check states come from the entity. getMyLiveList returns the list
 * itself, so callers and the click listener work on the entries shown.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMAlarmInfoEntity;
import com.norrebex.cloudvideo.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The message centre's alarm rows: camera name, alarm kind, time and an unread mark. In edit mode
 * (1) each row shows its check box; a tap on a row goes to the listener in either mode.
 */
public class MineRadioAdapter extends RecyclerView.Adapter<MineRadioAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClickListener(int position, List<CSMAlarmInfoEntity> list);
    }

    private static final int MYLIVE_MODE_EDIT = 1;

    private final Context context;
    private final List<CSMAlarmInfoEntity> list = new ArrayList<>();
    /**
     * May stay null, in which case rows show the raw serial. Setting it does not redraw.
     */
    private HashMap<String, String> snAndName;
    private OnItemClickListener listener;
    /**
     * 0 until setEditMode is called; only MYLIVE_MODE_EDIT (1) shows the check boxes.
     */
    private int editMode;

    public MineRadioAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSnAndName(HashMap<String, String> snAndName) {
        this.snAndName = snAndName;
    }

    /**
     * With append false the list is cleared first, so notifyAdapter(null, false) empties it. Null
     * with append true leaves it unchanged.
     */
    public void notifyAdapter(List<CSMAlarmInfoEntity> items, boolean append) {
        if (!append) {
            list.clear();
        }
        if (items != null) {
            list.addAll(items);
        }
        notifyDataSetChanged();
    }

    public List<CSMAlarmInfoEntity> getMyLiveList() {
        return list;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_alarm_message, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        CSMAlarmInfoEntity item = list.get(position);
        String name = snAndName == null ? null : snAndName.get(item.getSn());
        holder.name.setText(name == null ? item.getSn() : name);
        holder.kind.setText(alarmKind(item.getAlarmType()));
        holder.time.setText(TimeUtils.LongToString(item.getDate(), "yyyy-MM-dd HH:mm:ss"));
        // INVISIBLE keeps the mark's space, so read and unread rows are laid out alike.
        holder.unread.setVisibility(item.isRead() ? View.INVISIBLE : View.VISIBLE);
        holder.check.setVisibility(editMode == MYLIVE_MODE_EDIT ? View.VISIBLE : View.GONE);
        // The checked state comes from the entity, so a recycled row shows its own item's
        // selection.
        holder.check.setChecked(item.isSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tapped after the data changed and before the next layout has no position
                // yet, and the tap is dropped.
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read at tap time rather than at bind, so a row that has
                    // moved reports where it is now.
                    listener.onItemClickListener(holder.getAdapterPosition(), list);
                }
            }
        });
    }

    /** The kinds LiveVideoPlayerActivity's alarm panel reports; a camera's own alarm otherwise. */
    private static String alarmKind(String type) {
        // Null and any code not listed fall to the motion-detection text. For example, "1" gives
        // the fire text and "4" the motion one.
        if (type == null) {
            return "移动侦测报警";
        }
        switch (type) {
            case "1":
                return "火灾报警";
            case "2":
                return "强盗报警";
            case "3":
                return "车祸报警";
            case "6":
                return "急救报警";
            case "8":
                return "广电服务";
            default:
                return "移动侦测报警";
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView name, kind, time;
        final View unread;

        ViewHolder(View v) {
            super(v);
            check = (CheckBox) v.findViewById(R.id.alarm_check);
            name = (TextView) v.findViewById(R.id.alarm_camera_name);
            kind = (TextView) v.findViewById(R.id.alarm_kind);
            time = (TextView) v.findViewById(R.id.alarm_time);
            unread = v.findViewById(R.id.alarm_unread);
        }
    }
}
