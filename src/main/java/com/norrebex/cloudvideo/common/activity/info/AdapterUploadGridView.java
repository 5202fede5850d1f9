package com.norrebex.cloudvideo.common.activity.info;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The grid of chosen photos: an "img" value that is a file path shows that picture scaled down,
 * a drawable id (the add tile) shows the drawable.
 */
public class AdapterUploadGridView extends SimpleAdapter {
    private final Context context;

    public AdapterUploadGridView(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        Glide.with(context).load(new File(value)).centerCrop().into(v);
    }
}
