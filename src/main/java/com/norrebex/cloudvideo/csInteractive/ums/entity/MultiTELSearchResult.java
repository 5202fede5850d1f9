/*
 * Carries a base result plus a list of MultiTELSearchResult.User through a Parcel. Each User
 * writes its UMSUser fields first and then its own two, so a User's layout is the UMSUser layout
 * with TEL and regist appended; the outer list is rebuilt with User.CREATOR, which is what keeps
 * those extra fields readable.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a search by many phone numbers: one User per number asked, registered or not.
 */
public class MultiTELSearchResult extends BaseResult {

    public static final Creator<MultiTELSearchResult> CREATOR = new Creator<MultiTELSearchResult>() {
        @Override
        public MultiTELSearchResult createFromParcel(Parcel in) {
            return new MultiTELSearchResult(in);
        }

        @Override
        public MultiTELSearchResult[] newArray(int size) {
            return new MultiTELSearchResult[size];
        }
    };

    /**
     * Starts empty, so a default instance parcels as an empty list.
     */
    private List<User> list = new ArrayList<>();

    public MultiTELSearchResult() {
    }

    protected MultiTELSearchResult(Parcel in) {
        super(in);
        list = in.createTypedArrayList(User.CREATOR);
    }

    public List<User> getList() {
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    /**
     * A searched number: TEL, whether it has an account (regist) and, if so, that user. Sorted as
     * UMSUser.
     */
    public static class User extends UMSUser {

        /**
         * Hides UMSUser.CREATOR; a list read with it yields User objects whose constructor first
         * runs UMSUser's read.
         */
        public static final Creator<User> CREATOR = new Creator<User>() {
            @Override
            public User createFromParcel(Parcel in) {
                return new User(in);
            }

            @Override
            public User[] newArray(int size) {
                return new User[size];
            }
        };

        private String TEL;
        private boolean regist;

        public User() {
        }

        protected User(Parcel in) {
            super(in);
            TEL = in.readString();
            // regist is stored as one byte, 1 for true and 0 for false; any non-zero byte reads
            // back as true.
            regist = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // Appended after the UMSUser fields, matching the order the constructor reads them.
            dest.writeString(TEL);
            dest.writeByte((byte) (regist ? 1 : 0));
        }

        public String getTEL() {
            return TEL;
        }

        public boolean isRegist() {
            return regist;
        }
    }
}
