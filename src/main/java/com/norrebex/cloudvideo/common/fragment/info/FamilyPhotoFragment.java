/*
 * Loads a group's photo album in pages and shows it in a pull-to-refresh list, labelling each
 * entry with its uploader's nickname and icon. onCreateView first requests the group's members. A
 * successful, non-empty member reply builds a fresh adapter and requests album page 1. Each album
 * reply is matched against the members before it goes to the adapter. Refresh and load-more reuse
 * that adapter and only change the static pageIndex. Every reply, including delete replies,
 * arrives through asyncInvokeHandler, which drops replies whose serial is not the latest one
 * recorded for that kind of request.
 */
package com.norrebex.cloudvideo.common.fragment.info;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.view.photoView.Image;
import com.norrebex.cloudvideo.common.view.scanner.MyListView;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.HttpFunction;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.CSMFamilyCircleEntity;
import com.norrebex.cloudvideo.csInteractive.csm.entity.GetFamilyAlbumResult;
import com.norrebex.cloudvideo.csInteractive.ums.UMSInteractive;
import com.norrebex.cloudvideo.csInteractive.ums.entity.GetCustomGroupInfoResult;
import com.norrebex.cloudvideo.csInteractive.ums.entity.UMSUser;

import java.util.ArrayList;
import java.util.List;

public class FamilyPhotoFragment extends Fragment implements MyListView.OnRefreshListener {

    /**
     * These invoke-type strings are passed to AsyncInvokeAdapter.invoke and come back as the
     * invokeType that asyncInvokeHandler switches on, so each must equal its case label.
     */
    private static final String ASYNC_INVOKE_TYPE_USER_INFO = "userInfo";
    /**
     * Page size sent with every album request, as text: 10 entries per page.
     */
    private static final String pageSize = "10";
    private static final String ASYNC_INVOKE_TYPE_GET_FAMILY_ALBUM = "album";
    /**
     * This is static, so all instances share one page counter. The first load and refresh set it
     * to 1 and each load-more adds one; after two onLoad calls, page 3 is requested.
     */
    public static int pageIndex = 1;
    /**
     * Holds the serial of the latest album request. An album reply with any other serial is
     * ignored.
     */
    private int asyncGetSerial;
    /**
     * Holds the serial of the latest member request, kept apart so that an album request started
     * meanwhile does not drop the member reply.
     */
    private int asyncMembersSerial;
    private Activity mActivity;
    /**
     * Replaced by getFamilyPhoto after each successful, non-empty member reply. Refresh and
     * load-more keep using the current one.
     */
    private AdapterFamilyPhoto familyPhoto;
    /**
     * Latest member list from a successful member reply. Album entries are labelled from it, and
     * an album reply shows the no-info text instead while it is null or empty.
     */
    private List<UMSUser> members;
    private MyListView listView;
    private List<List<Image>> imagesList;
    private TextView tv_no_info;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //绑定布局
        View familyPhotoView = inflater.inflate(R.layout.fragment_family_photo, container, false);
        listView = (MyListView) familyPhotoView.findViewById(R.id.lv_main);
        tv_no_info = (TextView) familyPhotoView.findViewById(R.id.tv_no_info);
        tv_no_info.setVisibility(View.GONE);
        // Pull-to-refresh and load-more on the list call onRefresh and onLoad below.
        listView.setonRefreshListener(this);

        // The album is not requested here. It waits for a successful, non-empty member reply, so
        // its entries can be labelled with uploader names.
        getCustomGroupInfo(); //获取成员
        return familyPhotoView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getFamilyPhoto() {
        // Each call creates a new list and adapter, so pages already shown are dropped, and
        // starts again from page 1.
        imagesList = new ArrayList<>();
        // The adapter receives the handler and the no-info text view, so it can post to
        // asyncInvokeHandler and change that text itself.
        familyPhoto = new AdapterFamilyPhoto(tv_no_info, mActivity, imagesList, asyncInvokeHandler);
        listView.setAdapter(familyPhoto);
        pageIndex = 1;
        getFamilyAlbum(); //获取家庭图片

    }

    private Handler asyncInvokeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each message's data carries invokeType, serial and result. A reply whose serial no
            // longer matches the recorded one belongs to a request that a newer one has replaced,
            // so it is ignored.
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {
                case "ASYNC_INVOKE_TYPE_DEL_FAMILY_CIRCLE":
                    // Delete replies are matched against the serial HttpFunction records for its
                    // latest delete request. A success reloads page 1 through updateRefresh.
                    if (serial == HttpFunction.asyncdelFamilyCircleInfoSerial) {
                        if (result.getResult() == BaseResult.SUCCESS) {
                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                            updateRefresh();
                        } else {
                            Toast.makeText(mActivity, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                case ASYNC_INVOKE_TYPE_GET_FAMILY_ALBUM:
                    if (serial == asyncGetSerial) {
                        if (result instanceof GetFamilyAlbumResult) {
                            GetFamilyAlbumResult mFamilyAlbum = (GetFamilyAlbumResult) result;
                            if (mFamilyAlbum != null) {
                                if (mFamilyAlbum.getResult() == BaseResult.SUCCESS) {
                                    if (members != null && members.size() > 0) {
                                        List<CSMFamilyCircleEntity> getFamCir = mFamilyAlbum.getFamilyCircleInfo();
                                        // Every member is compared with each entry, so with
                                        // duplicate GUIDs the last matching member's name and icon
                                        // win. An entry whose uploader is not in the list keeps
                                        // its own values. Example: an entry with uploadUserId u2
                                        // and members u1, u2 takes u2's nickname and icon.
                                        for (int j = 0; j < getFamCir.size(); j++) {
                                            for (int i = 0; i < members.size(); i++) {
                                                if (getFamCir.get(j).getUploadUserId().equals(members.get(i).getUserGUID())) {
                                                    getFamCir.get(j).setUsername(members.get(i).getNickName());
                                                    getFamCir.get(j).setUserUrl(members.get(i).getIconUrl());
                                                }
                                            }
                                        }
                                        tv_no_info.setVisibility(View.GONE);
                                        mFamilyAlbum.setFamilyCircleInfo(getFamCir);
                                        familyPhoto.setGetFamilyAlbumResult(mFamilyAlbum);
                                        // Ends the list's refresh or load-more indicator once the
                                        // labelled page has gone to the adapter.
                                        listView.onRefreshComplete();
                                    } else {
                                        tv_no_info.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    // A failed album reply only ends the indicator and leaves the
                                    // entries already shown in place.
                                    listView.onRefreshComplete();
                                }
                            } else {
                                listView.onRefreshComplete();
                                Toast.makeText(mActivity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;
                case ASYNC_INVOKE_TYPE_USER_INFO:
                    if (serial == asyncMembersSerial) {
                        if (result instanceof GetCustomGroupInfoResult) {
                            GetCustomGroupInfoResult mCustomGroupInfoResult = (GetCustomGroupInfoResult) result;
                            if (mCustomGroupInfoResult != null) {
                                if (mCustomGroupInfoResult.getResult() == BaseResult.SUCCESS) {
                                    members = mCustomGroupInfoResult.getGroup().getMembers();
                                    if (members != null && members.size() > 0) {
                                        getFamilyPhoto();
                                    } else {
                                        // With no members no album entry can be shown, so the
                                        // no-info text is shown instead.
                                        tv_no_info.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    if (listView != null) {
                                        listView.onRefreshComplete();
                                    }
                                    Toast.makeText(mActivity, "失败！", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                if (listView != null) {
                                    listView.onRefreshComplete();
                                }
                                Toast.makeText(mActivity, "连接服务器失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };


    private void getFamilyAlbum() {
        asyncGetSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {

            // AppConfig is fetched when the block is created, but the user, group and page values
            // are read when run executes. Because pageIndex is static, a change made by any
            // instance before then is the value sent.
            private AppConfig appConfig = AppConfig.getInstance(mActivity);

            @Override
            public BaseResult run() {
                return CSMInteractive.getInstance()
                        .getFamilyAlbum(appConfig.getUserGUID(),
                                appConfig.getGrpGUID(), appConfig.getGroupType(), pageSize, pageIndex);
            }

        }, ASYNC_INVOKE_TYPE_GET_FAMILY_ALBUM, asyncInvokeHandler);


    }

    private void getCustomGroupInfo() {
        asyncMembersSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                AppConfig mAppconfig = AppConfig.getInstance(mActivity);
                // Sends the user GUID, group GUID, true and the stored login password. The reply's
                // group members become the list used for labelling.
                return UMSInteractive.getInstance()
                        .getCustomGroupInfo(mAppconfig.getUserGUID(), mAppconfig.getGrpGUID(),
                                true, mAppconfig.getUserLoginPassword());
            }

        }, ASYNC_INVOKE_TYPE_USER_INFO, asyncInvokeHandler);
    }

    /**
     * Resets to page 1 and requests it without recreating the adapter, unlike getFamilyPhoto.
     * Pull-to-refresh and a successful delete both end up here.
     */
    public void updateRefresh() {
        pageIndex = 1;
        getFamilyAlbum();

    }

    @Override
    public void onRefresh() {
        updateRefresh();
    }


    @Override
    public void onLoad() {
        // Advances the shared page counter before the request, so starting from page 1 the first
        // load-more asks for page 2.
        pageIndex++;
        getFamilyAlbum();
    }
}
