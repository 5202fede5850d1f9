/*
 * Keeps the texts and listeners from the constructor and applies them in onCreate, once the
 * dialog_confirm2 layout is set. bind gives each button its text and a click handler.
 */
package com.norrebex.cloudvideo.common.view.album.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;

/**
 * A message with an OK and a cancel button; either button runs its listener and closes the dialog.
 */
public class ConfirmDialog2 extends Dialog {
    private final String msg, okText, cancelText;
    private final View.OnClickListener okListener, cancelListener;

    /**
     * Either listener may be null; that button then only closes the dialog.
     */
    public ConfirmDialog2(Context context, String msg, String okText, View.OnClickListener okListener,
                          String cancelText, View.OnClickListener cancelListener) {
        super(context);
        this.msg = msg;
        this.okText = okText;
        this.okListener = okListener;
        this.cancelText = cancelText;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm2);
        ((TextView) findViewById(R.id.confirm_msg)).setText(msg);
        bind(R.id.confirm_ok, okText, okListener);
        bind(R.id.confirm_cancel, cancelText, cancelListener);
    }

    private void bind(int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs. A listener that opens another
                // dialog or screen therefore does so while this one is already closing. The view
                // passed on is the tapped button.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
