package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One alarm of a camera: when it happened (epoch ms) and where its recording is. recordStatus 1:
 * a clip stored on the server (serverId, rawFilePath); 2: still recording; otherwise the camera
 * keeps it and it is asked for by time range. "select" is the list's own check mark, never sent.
 */
public class CSMAlarmInfoEntity implements Parcelable {

    public static final Creator<CSMAlarmInfoEntity> CREATOR = new Creator<CSMAlarmInfoEntity>() {
        @Override
        public CSMAlarmInfoEntity createFromParcel(Parcel in) {
            return new CSMAlarmInfoEntity(in);
        }

        @Override
        public CSMAlarmInfoEntity[] newArray(int size) {
            return new CSMAlarmInfoEntity[size];
        }
    };

    private long id;
    private String sn;
    private String alarmType;
    private long date;
    private int recordStatus;
    private String serverId;
    private String rawFilePath;
    private boolean read;
    private transient boolean select;

    public long getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public long getDate() {
        return date;
    }

    public int getRecordStatus() {
        return recordStatus;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRawFilePath() {
        return rawFilePath;
    }

    public boolean isRead() {
        return read;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public CSMAlarmInfoEntity() {
    }

    protected CSMAlarmInfoEntity(Parcel in) {
        id = in.readLong();
        sn = in.readString();
        alarmType = in.readString();
        date = in.readLong();
        recordStatus = in.readInt();
        serverId = in.readString();
        rawFilePath = in.readString();
        read = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(sn);
        dest.writeString(alarmType);
        dest.writeLong(date);
        dest.writeInt(recordStatus);
        dest.writeString(serverId);
        dest.writeString(rawFilePath);
        dest.writeInt(read ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
