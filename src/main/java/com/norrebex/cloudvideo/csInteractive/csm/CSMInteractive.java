package com.norrebex.cloudvideo.csInteractive.csm;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.CsHttpClient;
import android.util.Base64;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetFamilyAlbumResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.RequestUploadResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.UploadResult;
import java.util.ArrayList;
import java.util.List;

/**
 * Blocking client of the CSM server (service "csm") at AppConfig's pns address.
 * Call it off the main thread (AsyncInvokeAdapter). Operations are added as methods over call().
 */
public class CSMInteractive {

    private static final CSMInteractive INSTANCE = new CSMInteractive();

    public static CSMInteractive getInstance() {
        return INSTANCE;
    }

    private <T extends BaseResult> T call(Class<T> type, String operation, Object... params) {
        String address = AppConfig.getInstance(MainApp.getContext()).getPnsAddress();
        return CsHttpClient.post(address, "csm", operation, type, params);
    }

    // issue 7: family album
    /** pageIndex counts from 1. */
    public GetFamilyAlbumResult getFamilyAlbum(String userGUID, String groupGUID, String groupType, String pageSize, int pageIndex) {
        return call(GetFamilyAlbumResult.class, "getFamilyAlbum", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "pageSize", pageSize, "pageIndex", pageIndex);
    }

    /** Asks to upload totalSize bytes of photos; the reply names the server and the upload id. */
    public RequestUploadResult RequestUpload(String userGUID, String groupGUID, int groupType, long totalSize) {
        return call(RequestUploadResult.class, "requestUpload", "userGUID", userGUID, "groupGUID", groupGUID,
                "groupType", groupType, "totalSize", totalSize);
    }

    /** Sends the photos of a granted upload to the server RequestUpload named. */
    public UploadResult UploadPhoto(String serverIp, String uuid, String userGUID, String groupGUID, String groupType,
                                    String description, String type, List<byte[]> photos) {
        List<String> encoded = new ArrayList<>();
        for (byte[] photo : photos) {
            encoded.add(Base64.encodeToString(photo, Base64.NO_WRAP));
        }
        return CsHttpClient.post(serverIp, "csm", "uploadPhoto", UploadResult.class, "uuid", uuid, "userGUID", userGUID,
                "groupGUID", groupGUID, "groupType", groupType, "description", description, "type", type, "photos", encoded);
    }

    public BaseResult delFamilyCircleInfo(String userGUID, String groupGUID, String id, String password) {
        return call(BaseResult.class, "delFamilyCircleInfo", "userGUID", userGUID, "groupGUID", groupGUID, "id", id,
                "password", password);
    }
}
