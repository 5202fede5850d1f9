/* Stand-in for the Pgyer update SDK (com.pgyer:sdk 2.x): a release offered by the update check. */
package com.pgyersdk.javabean;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

public class AppBean extends BaseResult {
    private long versionCode;
    private String versionName;
    private String downloadURL;

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadURL() {
        return downloadURL;
    }
}
