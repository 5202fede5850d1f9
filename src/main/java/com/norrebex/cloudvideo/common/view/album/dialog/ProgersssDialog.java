/*
 * Builds its content in code: a LinearLayout row holding a spinner and the message text, centred
 * vertically.
 */
package com.norrebex.cloudvideo.common.view.album.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal spinner with a message.
 */
public class ProgersssDialog extends Dialog {

    public ProgersssDialog(Context context, String message) {
        super(context);
        // Neither back nor an outside touch can close it; the owner must call dismiss.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
    }
}
