/*
 * Holds one album entry and moves it between components as a Parcel. The constructor reads the
 * fields in exactly the order writeToParcel writes them, the photo URL list included. The
 * server-filled fields have only getters, while username and userUrl have setters so the screen
 * can attach member details after the reply arrives.
 */
package com.norrebex.cloudvideo.csInteractive.csm.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One entry of a family album: the photos one member uploaded together, with their text. username
 * and userUrl are not sent by the server; the album screen fills them from the group's members.
 */
public class CSMFamilyCircleEntity implements Parcelable {
    public static final Creator<CSMFamilyCircleEntity> CREATOR = new Creator<CSMFamilyCircleEntity>() {
        @Override
        public CSMFamilyCircleEntity createFromParcel(Parcel in) {
            return new CSMFamilyCircleEntity(in);
        }

        @Override
        public CSMFamilyCircleEntity[] newArray(int size) {
            return new CSMFamilyCircleEntity[size];
        }
    };

    private String id;
    private String uploadUserId;
    private String description;
    private long uploadTime;
    /**
     * No default is assigned, so it stays null until filled. Parcel writes a null list and reads
     * it back as null.
     */
    private List<String> photoUrls;
    private String username;
    private String userUrl;

    public CSMFamilyCircleEntity() {
    }

    /**
     * The field order here must match writeToParcel line for line; adding a field in only one of
     * the two places would shift every value read after it.
     */
    protected CSMFamilyCircleEntity(Parcel in) {
        id = in.readString();
        uploadUserId = in.readString();
        description = in.readString();
        uploadTime = in.readLong();
        photoUrls = in.createStringArrayList();
        username = in.readString();
        userUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(uploadUserId);
        dest.writeString(description);
        dest.writeLong(uploadTime);
        dest.writeStringList(photoUrls);
        dest.writeString(username);
        dest.writeString(userUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getUploadUserId() {
        return uploadUserId;
    }

    public String getDescription() {
        return description;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Set after parsing, not by the reply. writeToParcel also writes it, so the value survives
     * parcelling.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }
}
