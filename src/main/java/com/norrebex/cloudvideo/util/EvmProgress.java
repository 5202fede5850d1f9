/*
 * An ImageView whose setVisibility also runs a frame animation from its current drawable. It
 * starts the animation when the view is shown and stops it otherwise. When the package config
 * reports the ZhongYuan variant, it first loads a fixed progress image. Any failure while getting
 * or driving the animation is logged, and the visibility change still goes through.
 */
package com.norrebex.cloudvideo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;

@SuppressLint("AppCompatCustomView")
public class EvmProgress extends ImageView {
    AnimationDrawable animationDrawable;
    public EvmProgress(Context context) {
        super(context);
    }

    public EvmProgress(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EvmProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // A new config is built on every call from the app's package name.
        PackageConfig packageConfig = new PackageConfig(MainApp.mPackageNanme);
        boolean zhongyuan = packageConfig.getZhongYuanVersion();
        if(zhongyuan){
            setImageResource(R.drawable.sc_progressing);
            // The image is loaded anew, so the animation is taken from it again below.
            animationDrawable = null;
        }
        try {
            // Taken once, then reused on later calls unless the image was loaded anew.
            if (animationDrawable == null) {
                animationDrawable = (AnimationDrawable) this.getDrawable();
            }
            // INVISIBLE and GONE both stop the animation.
            if (visibility == View.VISIBLE) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        } catch (Exception e) {
            // A drawable that is not an AnimationDrawable, or no drawable at all, ends up here
            // instead of crashing.
            Log.e("litao", e.getMessage());
        }
        // This sits outside the try, so the view's visibility changes even when the animation step
        // failed.
        super.setVisibility(visibility);
    }
}
