/*
 * Feeds an ExpandableListView from a list of video settings. Each group row shows a setting's name
 * over its current value in the platform two-line layout, and each child row shows one value name
 * from that group's list. setInfos swaps the whole list and redraws. Positions double as ids, and
 * hasStableIds is false, so the list does not rely on ids across reloads.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.bean.CameraVideoOptionOneLevelListItemEntity;
import com.norrebex.cloudvideo.common.bean.CameraVideoOptionTwoLevelListItemEntity;

import java.util.List;

/**
 * A camera's video settings: each group shows a setting and its value, its children the values to
 * pick from.
 */
public class OptionVideoExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * May be null, in which case getGroupCount reports no groups; it is not final because setInfos
     * replaces it.
     */
    private List<CameraVideoOptionOneLevelListItemEntity> infos;

    public OptionVideoExpandableListAdapter(Context context, List<CameraVideoOptionOneLevelListItemEntity> infos) {
        this.context = context;
        this.infos = infos;
    }

    public void setInfos(List<CameraVideoOptionOneLevelListItemEntity> infos) {
        this.infos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return infos == null ? 0 : infos.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose value list is null counts as having no children, so expanding it shows
        // nothing.
        List<CameraVideoOptionTwoLevelListItemEntity> two = infos.get(groupPosition).getTwoListInfos();
        return two == null ? 0 : two.size();
    }

    @Override
    public CameraVideoOptionOneLevelListItemEntity getGroup(int groupPosition) {
        return infos.get(groupPosition);
    }

    @Override
    public CameraVideoOptionTwoLevelListItemEntity getChild(int groupPosition, int childPosition) {
        return infos.get(groupPosition).getTwoListInfos().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions, so they repeat across groups (child 0 of every group has
        // id 0); declaring ids unstable keeps that acceptable to the list.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A view is inflated only when the list offers none to reuse; a reused one already has
            // text1 and text2 and only gets new text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        }
        CameraVideoOptionOneLevelListItemEntity one = getGroup(groupPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(one.getOneInfoName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(one.getSelectContent());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getChild(groupPosition, childPosition).getTwoInfoName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every value row can be tapped, so the list delivers child clicks for all of them.
        return true;
    }
}
