/*
 * Caches the child views of one camera row, so SCMonitorAdapter looks them up once per inflated
 * view and reuses them from the view's tag.
 */
package com.norrebex.cloudvideo.common.sc.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrebex.cloudvideo.util.EvmProgress;

class ViewHolder {
    ImageView img;
    ImageView img_huikan;
    TextView tv;
    EvmProgress imgProgress;
    CheckBox cb;
    RelativeLayout rel_huikan;
}
