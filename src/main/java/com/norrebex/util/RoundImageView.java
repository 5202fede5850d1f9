package com.norrebex.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same round ImageView as common.view.RoundImageView, under the name LiveVideoPlayerActivity imports.
 */
public class RoundImageView extends com.norrebex.cloudvideo.common.view.RoundImageView {
    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
