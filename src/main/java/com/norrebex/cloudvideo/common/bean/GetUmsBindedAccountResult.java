/*
 * Carries the bound-account reply and moves it between components as a Parcelable. The parent's
 * fields go first through super, then a presence byte and three strings for the set-top box, then
 * a count and two ints for each client entry. The reader and the writer must keep that exact
 * order, so a new field has to be added at the same point in both. The nested beans have only
 * getters; the parcel constructor fills their fields directly.
 */
package com.norrebex.cloudvideo.common.bean;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.ums.entity.GetBindedAccountResult;

import java.util.ArrayList;
import java.util.List;

/**
 * What UMSInteractive.getBindedAccount returns. It extends GetBindedAccountResult so the screens
 * that read either type get the same reply. Besides the bound account it carries the set-top box's
 * name, GUID and image ("STBUserJson") and the caller's own client entry ("clientUserArray").
 */
public class GetUmsBindedAccountResult extends GetBindedAccountResult {

    /**
     * Android rebuilds the object from a parcel through this, and it calls the protected
     * constructor below.
     */
    public static final Creator<GetUmsBindedAccountResult> CREATOR = new Creator<GetUmsBindedAccountResult>() {
        @Override
        public GetUmsBindedAccountResult createFromParcel(Parcel in) {
            return new GetUmsBindedAccountResult(in);
        }

        @Override
        public GetUmsBindedAccountResult[] newArray(int size) {
            return new GetUmsBindedAccountResult[size];
        }
    };

    private STBUserJsonBean STBUserJson;
    private List<ClientUserArrayBean> clientUserArray;

    public GetUmsBindedAccountResult() {
    }

    protected GetUmsBindedAccountResult(Parcel in) {
        super(in);
        // A 0 byte means no set-top box was written, so STBUserJson stays null instead of becoming
        // an empty bean.
        if (in.readByte() != 0) {
            STBUserJson = new STBUserJsonBean();
            STBUserJson.name = in.readString();
            STBUserJson.GUID = in.readString();
            STBUserJson.imageUrl = in.readString();
        }
        // A count of -1 marks a null list, which keeps null apart from empty: a list with no
        // entries writes 0 and reads back as an empty ArrayList.
        int n = in.readInt();
        if (n >= 0) {
            clientUserArray = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                ClientUserArrayBean bean = new ClientUserArrayBean();
                // The two ints are read in the order writeToParcel wrote them; swapping them would
                // silently exchange the offline-message value and the main-client value.
                bean.receiveMessageWhenOffline = in.readInt();
                bean.isMainClient = in.readInt();
                clientUserArray.add(bean);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The presence byte has to come before the strings so the reader knows whether to read
        // them.
        dest.writeByte((byte) (STBUserJson != null ? 1 : 0));
        if (STBUserJson != null) {
            dest.writeString(STBUserJson.name);
            dest.writeString(STBUserJson.GUID);
            dest.writeString(STBUserJson.imageUrl);
        }
        dest.writeInt(clientUserArray == null ? -1 : clientUserArray.size());
        if (clientUserArray != null) {
            for (ClientUserArrayBean bean : clientUserArray) {
                dest.writeInt(bean.receiveMessageWhenOffline);
                dest.writeInt(bean.isMainClient);
            }
        }
    }

    public STBUserJsonBean getSTBUserJson() {
        return STBUserJson;
    }

    public List<ClientUserArrayBean> getClientUserArray() {
        return clientUserArray;
    }

    public static class STBUserJsonBean {
        private String name;
        private String GUID;
        private String imageUrl;

        public String getName() {
            return name;
        }

        public String getGUID() {
            return GUID;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class ClientUserArrayBean {
        private int receiveMessageWhenOffline;
        private int isMainClient;

        public int getReceiveMessageWhenOffline() {
            return receiveMessageWhenOffline;
        }

        public int getIsMainClient() {
            return isMainClient;
        }
    }
}
