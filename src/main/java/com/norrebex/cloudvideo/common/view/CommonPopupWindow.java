/*
 * Inflates a layout and wraps it in a focusable PopupWindow of a given size that closes on an
 * outside touch. A Builder collects the layout id, the size and an optional callback. The callback
 * wires the inflated views before the window is returned.
 */
package com.norrebex.cloudvideo.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow built from a layout; the owner wires the layout's views in getChildView.
 */
public class CommonPopupWindow extends PopupWindow {

    public interface ViewInterface {
        void getChildView(View view, int layoutResId);
    }

    private CommonPopupWindow(View contentView, int width, int height) {
        // The last argument makes the popup focusable, so it takes key events such as back.
        super(contentView, width, height, true);
        // A transparent background, together with setOutsideTouchable, lets a touch outside the
        // popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    public static class Builder {
        private final Context context;
        private int layoutResId;
        /**
         * Width and height are passed straight to PopupWindow, so pixel sizes and LayoutParams
         * constants such as WRAP_CONTENT both work. Both stay 0 if setWidthAndHeight is never
         * called.
         */
        private int width;
        private int height;
        private ViewInterface listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setViewOnclickListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopupWindow create() {
            // The layout is inflated with no parent, so its root's layout params are ignored and
            // the size comes only from width and height.
            View view = LayoutInflater.from(context).inflate(layoutResId, null);
            CommonPopupWindow window = new CommonPopupWindow(view, width, height);
            if (listener != null) {
                // Runs after the window exists. It hands the callback the inflated root and the
                // layout id, so one callback can serve several layouts.
                listener.getChildView(view, layoutResId);
            }
            return window;
        }
    }
}
