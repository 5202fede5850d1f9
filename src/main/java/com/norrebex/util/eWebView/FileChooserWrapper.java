package com.norrebex.util.eWebView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.util.SparseArray;

import com.norrebex.util.EWebView;

/**
 * Keeps, per host activity, which EWebView waits for which picker request code.
 */
public class FileChooserWrapper {
    private static final int REQUEST_CODE_BASE = 0x5E00;
    private final SparseArray<EWebView> pending = new SparseArray<>();
    private int nextCode = 0;

    /** The view waiting for this request code, or null. */
    public EWebView getEWebView(int requestCode, Activity activity) {
        return pending.get(requestCode);
    }

    /** Opens the picker for the view's current file chooser; returns its request code, -1 if none could open. */
    public int onStartChooseFile(Activity activity, EWebView view) {
        int requestCode = REQUEST_CODE_BASE + (nextCode++ % 0x100);
        try {
            activity.startActivityForResult(view.getFileChooserIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        pending.put(requestCode, view);
        return requestCode;
    }

    /** Forgets the view's request; true if it was waiting. */
    public boolean onFinishChooseFile(int fileChooserParamsHashCode, Activity activity, EWebView view) {
        int i = pending.indexOfValue(view);
        if (i < 0) {
            return false;
        }
        pending.removeAt(i);
        return true;
    }
}
