/*
 * Maps the application package name given at construction to per-build behaviour. Boolean checks
 * report whether the package belongs to a group of variant builds, and two setters choose the
 * login and splash backgrounds. Each method switches on _pack against fixed package strings, so a
 * new variant has to be added to every group it should join. An unlisted package gets false from
 * every check and the default drawables from both setters. A null package makes every method throw
 * NullPointerException, as switching on a null String does.
 */
package com.norrebex.cloudvideo.util;

import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.norrebex.cloudvideo.common.R;

public class PackageConfig {
    /**
     * Set once in the constructor and read by every switch below, so results are fixed for an
     * instance.
     */
    String _pack;
    public PackageConfig(String pkg){
        _pack = pkg;
    }
    /**
     * True for eight packages. jilin is in this set but in no other boolean group, and henan.cw,
     * which gotoPackageByHeNan accepts, is absent here.
     */
    public boolean getPackageInVersion(){
        switch (this._pack){
            case "com.norrebex.cloudvideo.jiyuan":
            case "com.norrebex.cloudvideo.zhongyuan":
            case "com.norrebex.cloudvideo.jilin":
            case "com.norrebex.cloudvideo.village":
            case "com.norrebex.cloudvideo.xingcun":
            case "com.norrebex.cloudvideo.community":
            case "com.norrebex.cloudvideo.huailai":
            case "com.norrebex.cloudvideo.youeryuan":
                return true;
        }
        return false;
    }
    /**
     * True only for zhongyuan and youeryuan; jiyuan returns false even though it shares
     * zhongyuan's splash image.
     */
    public boolean getZhongYuanVersion(){ // 判断河南版本
        switch (this._pack){
            case "com.norrebex.cloudvideo.zhongyuan":
            case "com.norrebex.cloudvideo.youeryuan":
            return true;
        }
        return false;
    }
    /**
     * Equivalent to comparing _pack with the single xingcun string; packages in the wider groups
     * still give false.
     */
    public boolean gotoPackageByXingCun(){
        switch (this._pack){
            case "com.norrebex.cloudvideo.xingcun":
                return true;
        }
        return false;
    }
    /**
     * Same single-string check as above, for jiyuan only.
     */
    public boolean gotoPackageByJIYUAN(){
        switch (this._pack){
            case "com.norrebex.cloudvideo.jiyuan":
                return true;
        }
        return false;
    }
    /**
     * Includes henan.cw, which getPackageInVersion does not list, and leaves out youeryuan, which
     * getZhongYuanVersion includes.
     */
    public boolean gotoPackageByHeNan(){
        switch (this._pack){
            case "com.norrebex.cloudvideo.zhongyuan":
            case "com.norrebex.cloudvideo.jiyuan":
            case "com.norrebex.cloudvideo.henan.cw":
                return true;
        }
        return false;
    }
    /**
     * Six packages: the getPackageInVersion set without jilin and xingcun.
     */
    public boolean gotoPackageByVal() {
        switch (this._pack){
            case "com.norrebex.cloudvideo.village":
            case "com.norrebex.cloudvideo.zhongyuan":
            case "com.norrebex.cloudvideo.huailai":
            case "com.norrebex.cloudvideo.youeryuan":
            case "com.norrebex.cloudvideo.community":
            case "com.norrebex.cloudvideo.jiyuan":
                return true;
        }
        return false;
    }
    /**
     * Sets the layout's background resource. village, zhongyuan, jiyuan and huailai share
     * val_loadbg, and any unlisted package, for example henan.cw or shanxi, gets login_bg1.
     */
    public void setLoginActBg(ConstraintLayout clBg){     // 设置登入背景图
        switch (this._pack){
            case "com.norrebex.cloudvideo.xingcun":
                clBg.setBackgroundResource(R.drawable.sc_login_bg2);
                break;
            case "com.norrebex.cloudvideo.village":
                clBg.setBackgroundResource(R.mipmap.val_loadbg);
                break;
            case "com.norrebex.cloudvideo.zhongyuan":
                clBg.setBackgroundResource(R.mipmap.val_loadbg);
                break;
            case "com.norrebex.cloudvideo.jiyuan":
                clBg.setBackgroundResource(R.mipmap.val_loadbg);
                break;
            case "com.norrebex.cloudvideo.huailai":
                clBg.setBackgroundResource(R.mipmap.val_loadbg);

                break;
            case "com.norrebex.cloudvideo.youeryuan":
                clBg.setBackgroundResource(R.drawable.youeryuan_login_bg);
                break;
            case "com.norrebex.cloudvideo.community":
                clBg.setBackgroundResource(R.mipmap.comm_loadbg);
                break;
            // sicuang appears only in the two setters, so every boolean check returns false for
            // it.
            case "com.norrebex.cloudvideo.sicuang":
                clBg.setBackgroundResource(R.drawable.login_bg2);

                break;
            case "com.norrebex.cloudvideo.jilin":
                clBg.setBackgroundResource(R.mipmap.jinlin_loadbg);
                break;

            default:
                clBg.setBackgroundResource(R.drawable.login_bg1);
                break;

        }
    }

    /**
     * Sets the image view's background rather than its source. zhongyuan and jiyuan share
     * splash1_zy, and village and huailai share val_screen.
     */
    public void setSplashActBg (ImageView imgbg){ // 设置图片
        switch (this._pack){
            case "com.norrebex.cloudvideo.xingcun":
                imgbg.setBackgroundResource(R.drawable.sc_splash);
                break;
            case "com.norrebex.cloudvideo.village":
                imgbg.setBackgroundResource(R.mipmap.val_screen);
                break;
            case "com.norrebex.cloudvideo.zhongyuan":
                imgbg.setBackgroundResource(R.drawable.splash1_zy);
                break;
            case "com.norrebex.cloudvideo.jiyuan":
                imgbg.setBackgroundResource(R.drawable.splash1_zy);
                break;
            case "com.norrebex.cloudvideo.huailai":
                imgbg.setBackgroundResource(R.mipmap.val_screen);
                break;
            case "com.norrebex.cloudvideo.youeryuan":
                imgbg.setBackgroundResource(R.drawable.splash_youeryuan);
                break;
            case "com.norrebex.cloudvideo.jilin":
                imgbg.setBackgroundResource(R.drawable.splash_jilin);
                break;
            // shanxi appears only here; on the login screen it falls through to the default.
            case "com.norrebex.cloudvideo.shanxi":
                imgbg.setBackgroundResource(R.drawable.qdu);
                break;
            case "com.norrebex.cloudvideo.community":
                imgbg.setBackgroundResource(R.mipmap.comm_screen);
                break;
            case "com.norrebex.cloudvideo.sicuang":
                imgbg.setBackgroundResource(R.drawable.pic_default2);
                break;
            default:
                // The default drawable comes from the ipcam.demo.client R class, not from the
                // common module's R used by every other case.
                imgbg.setBackgroundResource(ipcam.demo.client.R.drawable.splash);
                break;
        }
    }
}
