/*
 * Lets the user pick up to nine images, shown in a grid, and returns their paths to the caller.
 * showPhoto rebuilds the grid from pathResultList and appends an add-image placeholder while fewer
 * than nine are chosen. Tapping the last cell opens Album with the current list. onActivityResult
 * merges the returned paths and redraws the grid. The title button returns the list under
 * "photoUrls" with result code 162.
 */
package com.norrebex.cloudvideo.common.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.activity.info.AdapterUploadGridView;
import com.norrebex.cloudvideo.common.view.album.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择9张照片
 **/

public class Select9PhotoActivity extends BaseActivity {

    /**
     * Callers start this screen with 163 and expect result code 162; 161 is used only for the
     * request to Album.
     */
    public static final int Select9PhotoActivityrequestCode = 163;
    public static final int Select9PhotoActivityResultCode = 162;
    private final int ACTIVITY_REQUEST_SELECT_PHOTO = 161;

    /**
     * pathResultList stays null until the first album result. pathResultListBuff holds a camera
     * result only until it is merged.
     */
    private  ArrayList<String> pathResultList,pathResultListBuff;
    private AdapterUploadGridView adapter;
    private GridView Select9PhotoGridViewID;

    /**
     * Each map is one grid cell; its "img" value is either a path string or the placeholder
     * drawable's resource id.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    Map<String, Object> mapPhoto = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select9_photo);
        initView();
        initData();
    }

    private void initData() {
        showPhoto(null);
    }

    private void initView() {

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("选择9张图片");//设置标题栏标题

        Select9PhotoGridViewID = (GridView) findViewById(R.id.Select9PhotoGridViewID);
        Select9PhotoGridViewID.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell opens the album. With 3 photos there are 4 cells and position
                // 3 is the placeholder; with 9 photos there are 9 cells and no placeholder, so
                // tapping the ninth photo opens the album.
                if(dataList.size() <= 9 ) {
                    if(position == dataList.size() - 1){
                        // Passes 9 as the limit and the current list, so the album opens with the
                        // existing choice.
                        Album.startAlbum(Select9PhotoActivity.this,ACTIVITY_REQUEST_SELECT_PHOTO,9, pathResultList);
                    }
                }
            }
        });
        findViewById(R.id.btn_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentOnBackPressed = new Intent();
                // pathResultList is null if nothing has been picked, so the caller can receive a
                // null extra.
                intentOnBackPressed.putStringArrayListExtra("photoUrls",pathResultList);
                setResult(Select9PhotoActivityResultCode,intentOnBackPressed);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results and other request codes are not merged, but super is still called
        // below.
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
                // A camera result goes into a separate buffer that is appended once. The album is
                // opened with the whole list, camera photos included, and hands back the whole
                // choice, so a later gallery result replaces the list. For example, camera [a]
                // then camera [b] gives [a, b], and the album adding c then gives [a, b, c].
                String type = data.getStringExtra("type");
                if(type != null && type.equals("CAMERA")) {
                    pathResultListBuff = (ArrayList<String>) Album.parseResult(data);
                }else {
                    pathResultList = (ArrayList<String>) Album.parseResult(data);
                }
                // If the first result comes from the camera, pathResultList is still null, so an
                // empty list is created before the buffer is appended.
                if(pathResultList == null) {
                    pathResultList = new ArrayList<String>();
                }
                if(pathResultListBuff != null) {
                    pathResultList.addAll(pathResultListBuff);
                    pathResultListBuff = null;
                }
                showPhoto(pathResultList);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示已选照片，不足9张时在末尾追加添加图标
     */
    private void showPhoto(List<String> list){
        // The list is cleared and rebuilt on each call, so showPhoto(null) shows only the
        // placeholder.
        dataList.clear();
        String[] from = {"img"};
        int[] to = {R.id.img};

        if(list != null) {
            for (int i = 0; i < list.size(); i++) {

                mapPhoto = new HashMap<String, Object>();
                mapPhoto.put("img", list.get(i));
                dataList.add(mapPhoto);
            }
        }

        // Example: 3 paths give 4 cells, the last being the add icon; 9 paths give 9 cells and no
        // icon.
        if(list == null || (list.size() < 9)) {
            mapPhoto = new HashMap<String, Object>();
            mapPhoto.put("img", R.drawable.qinqing_upload_add_1);
            dataList.add(mapPhoto);
        }

        // A new adapter is built and set on each call rather than updating the existing one.
        adapter = new AdapterUploadGridView(this, dataList, R.layout.upload_item_gridview, from, to);
        Select9PhotoGridViewID.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
