/*
 * Holds the camera group of a DMS reply and carries it through a Parcel as one JSON string. The
 * nested classes are plain data holders without Parcelable support, so writeToParcel turns the
 * whole group into JSON with Gson after BaseResult's part, and the Parcel constructor parses it
 * back in the same order.
 */
package com.norrebex.cloudvideo.csInteractive.dms.entity;

import android.os.Parcel;

import com.google.gson.Gson;
import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.List;

/**
 * Reply to DMS getDMSCameras: the cameras of a set-top box.
 */
public class GetDMSCamerasResult extends BaseResult {

    public static final Creator<GetDMSCamerasResult> CREATOR = new Creator<GetDMSCamerasResult>() {
        @Override
        public GetDMSCamerasResult createFromParcel(Parcel in) {
            return new GetDMSCamerasResult(in);
        }

        @Override
        public GetDMSCamerasResult[] newArray(int size) {
            return new GetDMSCamerasResult[size];
        }
    };

    private DMSCameraGroup cameraGroup;

    public GetDMSCamerasResult() {
    }

    protected GetDMSCamerasResult(Parcel in) {
        super(in);
        // A null group round-trips: Gson writes the text null, and parsing that text gives null
        // again.
        cameraGroup = new Gson().fromJson(in.readString(), DMSCameraGroup.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(new Gson().toJson(cameraGroup));
    }

    public DMSCameraGroup getCameraGroup() {
        return cameraGroup;
    }

    /**
     * There are no setters, so Gson fills these private fields by reflection; cameras stays null
     * when the JSON has no such member.
     */
    public static class DMSCameraGroup {
        private List<DMSCamera> cameras;

        public List<DMSCamera> getCameras() {
            return cameras;
        }
    }

    public static class DMSCamera {
        private String sn;
        private String name;
        private String iconUrl;

        public String getSn() {
            return sn;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }
    }
}
