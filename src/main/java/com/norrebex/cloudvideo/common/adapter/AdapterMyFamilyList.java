/*
 * Treats three UMSCustomGroup lists as one sequence. getCount and getItem add and subtract their
 * sizes, with a null list counting as empty, so a row's section follows from its position alone.
 * getView binds the text for each section and shows the agree and refuse buttons only where a
 * member GUID exists. A tap calls process, which runs processCustomGroupInvite through
 * AsyncInvokeAdapter with the host's handler and stores the returned serial where both host
 * screens read it. notifyDataSetChanged also toggles the two header images.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.fragment.info.FimalyCallFragment;
import com.norrebex.cloudvideo.common.sc.SCFimalyCallActivity;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSCustomGroup;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.List;

/**
 * The family list: my groups first, then the join requests waiting for me (as the owner), then
 * the invitations waiting for me. The last two rows carry agree/refuse, sent as
 * processCustomGroupInvite to the host's handler.
 */
public class AdapterMyFamilyList extends BaseAdapter {
    /**
     * The three setters swap lists without notifying, so the host must call notifyDataSetChanged
     * afterwards for counts and images to update.
     */
    private List<UMSCustomGroup> getlist;
    private List<UMSCustomGroup> requestedList;
    private List<UMSCustomGroup> invitedList;
    private final Activity activity;
    private final Handler handler;
    private final ImageView img1;
    private final ImageView img2;

    public AdapterMyFamilyList(List<UMSCustomGroup> getlist, Activity activity, Handler handler, ImageView img1, ImageView img2) {
        this.getlist = getlist;
        this.activity = activity;
        this.handler = handler;
        this.img1 = img1;
        this.img2 = img2;
    }

    public void setGetlist(List<UMSCustomGroup> getlist) {
        this.getlist = getlist;
    }

    public List<UMSCustomGroup> getGetlist() {
        return getlist;
    }

    public void setRequestdList(List<UMSCustomGroup> requestedList) {
        this.requestedList = requestedList;
    }

    public void setInvitedList(List<UMSCustomGroup> invitedList) {
        this.invitedList = invitedList;
    }

    private static int size(List<?> list) {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getCount() {
        return size(getlist) + size(requestedList) + size(invitedList);
    }

    /**
     * Example with 2 groups, 1 request and 3 invitations: position 2 becomes 0 after the first
     * subtraction and returns the request. Position 4 becomes 2, then 2 - 1 = 1 in the
     * invitations. A position at or past getCount ends in invitedList and throws.
     */
    @Override
    public Object getItem(int position) {
        if (position < size(getlist)) {
            return getlist.get(position);
        }
        position -= size(getlist);
        if (position < size(requestedList)) {
            return requestedList.get(position);
        }
        return invitedList.get(position - size(requestedList));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // The header pictures stand in for the list while it has no rows.
        int visibility = getCount() == 0 ? View.VISIBLE : View.GONE;
        img1.setVisibility(visibility);
        img2.setVisibility(visibility);
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_my_family, parent, false);
        }
        final UMSCustomGroup group = (UMSCustomGroup) getItem(position);
        TextView name = (TextView) view.findViewById(R.id.family_name);
        TextView info = (TextView) view.findViewById(R.id.family_info);
        Button agree = (Button) view.findViewById(R.id.family_agree);
        Button refuse = (Button) view.findViewById(R.id.family_refuse);
        // Stays null only for the user's own groups, which hides both buttons.
        String member = null;
        name.setText(group.getGroupName());
        if (position < size(getlist)) {
            info.setText(group.getGroupDescription());
        } else if (position < size(getlist) + size(requestedList)) {
            // A join request carries the applicant as its first member, and that user's GUID is
            // the one approved or refused. An empty member list throws here.
            UMSUser user = group.getMembers().get(0);
            member = user.getUserGUID();
            info.setText(user.getUserName() + " 申请加入");
        } else {
            // For an invitation, the member is the current user, who answers for themselves.
            member = AppConfig.getInstance(activity).getUserGUID();
            info.setText("邀请您加入");
        }
        int buttons = member == null ? View.GONE : View.VISIBLE;
        agree.setVisibility(buttons);
        refuse.setVisibility(buttons);
        // The listeners are rebuilt on every bind with this copy, so a recycled row acts on its
        // current group and member.
        final String memberGUID = member;
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(group.getGroupGUID(), memberGUID, true);
            }
        });
        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(group.getGroupGUID(), memberGUID, false);
            }
        });
        return view;
    }

    private void process(final String groupGUID, final String memberGUID, final boolean agree) {
        final AppConfig config = AppConfig.getInstance(activity);
        // The reply arrives under FimalyCallFragment's invoke type, and the returned serial
        // identifies this request.
        int serial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                return UMSInteractive.getInstance().processCustomGroupInvite(config.getUserGUID(), groupGUID,
                        memberGUID, agree, config.getUserLoginPassword());
            }
        }, FimalyCallFragment.PROCESS_CUSTOM_GROUP_INVITE, handler);
        // Each host only answers replies whose serial it keeps, so both keep it.
        FimalyCallFragment.processCustomGroupInvite = serial;
        SCFimalyCallActivity.processCustomGroupInvite = serial;
    }
}
