package com.norrebex.cloudvideo.common.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * A plain list of camera options (NetworkMatchingCameraActivity keeps a field of this type).
 */
public class OptionListAdapter extends ArrayAdapter<String> {
    public OptionListAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }
}
