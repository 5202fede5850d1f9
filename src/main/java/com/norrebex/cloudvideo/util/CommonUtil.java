package com.norrebex.cloudvideo.util;

import android.view.View;

public class CommonUtil {

    /**
     * Measures a view that is not laid out yet, so its measured size is known before it is shown.
     */
    public static void measureWidthAndHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }
}
