/*
 * Holds one row of the camera list that OptionCameraListAdapter shows and edits: a name, an
 * integer status, a selection flag, a snapshot drawable, a device ID, user, password and p2p_mode.
 * Accessors only read and write the fields, without checks.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.graphics.drawable.Drawable;

public class OptionCameraListEntity {

    private String OptionMainCameraName;
    /**
     * Status code that OptionCameraListAdapter.showStatus turns into text, for example 2 for
     * online and 9 for wrong password; it starts at 0, which reads as connecting.
     */
    private int OptionMainCameraStatus;
    private boolean isSelect;
    /**
     * Public besides its accessors; the adapter sets it into the row image only when it is
     * non-null.
     */
    public Drawable snapshoot;
    /**
     * Key by which the adapter finds, updates and deletes rows; addCamera refuses a second entry
     * with the same value.
     */
    private String did;
    private String pass;
    private String user;
    private int p2p_mode = 0;

    public Drawable getSnapshoot() {
        return snapshoot;
    }

    public void setSnapshoot(Drawable snapshoot) {
        this.snapshoot = snapshoot;
    }

    public int getP2p_mode() {
        return p2p_mode;
    }

    public void setP2p_mode(int p2p_mode) {
        this.p2p_mode = p2p_mode;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getOptionMainCameraName() {
        return OptionMainCameraName;
    }

    public void setOptionMainCameraName(String optionMainCameraName) {
        this.OptionMainCameraName = optionMainCameraName;
    }

    public int getOptionMainCameraStatus() {
        return OptionMainCameraStatus;
    }

    public void setOptionMainCameraStatus(int optionMainCameraStatus) {
        this.OptionMainCameraStatus = optionMainCameraStatus;
    }
}
