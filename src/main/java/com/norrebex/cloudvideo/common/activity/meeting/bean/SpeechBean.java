/*
 * Carries one participant's id, name, speaking permission, speech-request flag and roll-call
 * status, and can be passed between Android components as a Parcelable. The Parcel holds no field
 * names, so writeToParcel and the Parcel constructor must handle the five fields in the same
 * order; CREATOR rebuilds each instance through that constructor.
 */
package com.norrebex.cloudvideo.common.activity.meeting.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeechBean implements Parcelable {

    /**
     * guid
     */
    private String id;
    /**
     * 用户姓名
     */
    private String name;
    /**
     * 是否允许发言本地
     */
    private Boolean isSpeech;
    /**
     * 是否需要请求发言 默认否
     */
    private boolean isRequestSpeech;
    /**
     * 点名状态
     */
    private String attendanceStatus;

    protected SpeechBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        byte isSpeechVal = in.readByte();
        // 0 gives null, 1 gives true and any other byte gives false, undoing the three-way
        // encoding in writeToParcel.
        isSpeech = isSpeechVal == 0x00 ? null : isSpeechVal == 0x01;
        isRequestSpeech = in.readByte() != 0;
        attendanceStatus = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Three values keep null distinct from false: null is 0, true is 1, false is 2.
        dest.writeByte((byte) (isSpeech == null ? 0x00 : isSpeech ? 0x01 : 0x02));
        dest.writeByte((byte) (isRequestSpeech ? 1 : 0));
        dest.writeString(attendanceStatus);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(String attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public static final Creator<SpeechBean> CREATOR = new Creator<SpeechBean>() {
        @Override
        public SpeechBean createFromParcel(Parcel in) {
            return new SpeechBean(in);
        }

        @Override
        public SpeechBean[] newArray(int size) {
            return new SpeechBean[size];
        }
    };

    public boolean isRequestSpeech() {
        return isRequestSpeech;
    }

    public void setRequestSpeech(boolean requestSpeech) {
        isRequestSpeech = requestSpeech;
    }

    /**
     * May return null, so unboxing the result directly can throw NullPointerException.
     */
    public Boolean getSpeech() {
        return isSpeech;
    }

    public void setSpeech(Boolean speech) {
        isSpeech = speech;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Leaves the flags at their defaults: isSpeech null and isRequestSpeech false.
     */
    public SpeechBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public SpeechBean() {
    }
}
