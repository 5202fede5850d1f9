/*
 * Rebinds each row after SimpleAdapter fills it. The icon and text are set again from the item
 * map, taking "imgSelect" when the item's "text" id equals the selection and "img" otherwise.
 * setSelection stores a text resource id and redraws; before any call the selection is 0, which
 * matches no item.
 */
package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Bottom navigation items, each a map of "img", "text" (a string resource id) and "imgSelect".
 * The item whose text id is the selection shows its "imgSelect" icon.
 */
public class MainNavigationAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> data;
    private final int[] to;
    private int selection;

    public MainNavigationAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                                 String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
        this.to = to;
    }

    public void setSelection(int textResId) {
        selection = textResId;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        Map<String, ?> item = data.get(position);
        int text = (Integer) item.get("text");
        ((ImageView) view.findViewById(to[0])).setImageResource((Integer) item.get(text == selection ? "imgSelect" : "img"));
        ((TextView) view.findViewById(to[1])).setText(text);
        return view;
    }
}
