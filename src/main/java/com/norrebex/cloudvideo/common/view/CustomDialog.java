package com.norrebex.cloudvideo.common.view;

import android.app.Dialog;
import android.content.Context;

/** A dialog with the given theme whose content is the given layout. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
    }
}
