package com.norrebex.util.eWebView;

import android.content.Intent;

import com.norrebex.util.EWebView;

/**
 * Implemented by the activity hosting an EWebView: it starts the picker for a page's file input
 * and hands the picked result back to the web view.
 */
public interface IFileChooserListener {
    /** Offers an activity result; true if it belonged to a web view's file chooser. */
    boolean onFileChooseActivityResult(int requestCode, int resultCode, Intent data);

    /** Starts the picker for the view; returns the request code used. */
    int onStartChooseFile(EWebView view);

    /** The view got its files (or none) for the chooser with these params. */
    boolean onFinishChooseFile(int fileChooserParamsHashCode, EWebView view);
}
