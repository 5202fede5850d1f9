/*
 * Lets the user pick up to nine photos, shows them in a grid with an add tile, and publishes them
 * with a description in two asynchronous server steps. Picker results arrive in onActivityResult,
 * which merges them into pathResultList and redraws the grid through showPhoto. Pressing the title
 * button reads every picked file into imageData and asks the server for an upload slot sized to
 * the total bytes. When asyncInvokeHandler gets a successful reply, the bytes are sent to the
 * server address and id that reply names. uploadSerial ties each reply to the latest call, so
 * replies from older calls are ignored.
 */
package com.norrebex.cloudvideo.common.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.view.album.Album;
import com.norrebex.cloudvideo.config.AppConfig;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.csInteractive.csm.entity.RequestUploadResult;
import com.norrebex.cloudvideo.csInteractive.csm.entity.UploadResult;
import com.norrebex.cloudvideo.util.PathDealUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBack;
    private Button btnTitle;
    private TextView tvTitle;
    private GridView gvPhotoShow;
    private EditText etDescription;
    private AdapterUploadGridView adapter;
    /**
     * Rows backing the grid adapter, each a map with one "img" key holding either a file path or
     * the add-tile drawable id.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    Map<String, Object> mapPhoto = new HashMap<>();
    /**
     * Paths the upload uses; album results replace the list, while camera results are appended to
     * it.
     */
    private ArrayList<String> pathResultList;
    /**
     * Last camera result, appended to pathResultList after each picker return.
     */
    private ArrayList<String> pathResultListBuff;
    /**
     * Request code passed to the album picker and checked in onActivityResult to recognise its
     * result.
     */
    private final int ACTIVITY_REQUEST_SELECT_PHOTO = 0xa1;
    private static final String ASYNC_INVOKE_TYPE_REQUEST_UPLOAD = "requestUpload";
    private static final String ASYNC_INVOKE_TYPE_UPLOAD = "upload";
    private RelativeLayout progressBarLarge;
    /**
     * Serial returned by the latest AsyncInvokeAdapter.invoke; the handler accepts only replies
     * carrying this value.
     */
    private int uploadSerial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.qinqing_activity_upload_photo);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void initData() {
        showPhoto(null);
    }

    /**
     * Rebuilds the grid from scratch: one row per path, plus a trailing add tile while there are
     * fewer than nine paths. For example, three paths give four rows with the add tile at position
     * 3, and nine paths give nine rows and no add tile. A null list yields only the add tile.
     */
    private void showPhoto(List<String> paths) {
        dataList.clear();
        String[] from = {"img"};
        int[] to = {R.id.img};
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                mapPhoto = new HashMap<>();
                mapPhoto.put("img", paths.get(i));
                dataList.add(mapPhoto);
            }
        }
        if (paths == null || paths.size() < 9) {
            mapPhoto = new HashMap<>();
            mapPhoto.put("img", R.drawable.qinqing_upload_add_1);
            dataList.add(mapPhoto);
        }
        // A fresh adapter is set on every call, so the grid always reflects the rebuilt dataList.
        adapter = new AdapterUploadGridView(this, dataList, R.layout.upload_item_gridview, from, to);
        gvPhotoShow.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout title = (RelativeLayout) findViewById(R.id.title_image);
        // Only when the app runs under this process name does the title bar get a different
        // background.
        if(getApplicationInfo().processName.equals("com.norrebex.cloudvideo.xingcun")) {
            title.setBackground(getResources().getDrawable(R.drawable.sc_title_imag));
        }
        btnTitle = (Button) findViewById(R.id.btn_title);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        progressBarLarge = (RelativeLayout) findViewById(R.id.progressBarLarge);
        progressBarLarge.setVisibility(View.GONE);
        etDescription = (EditText) findViewById(R.id.et_description);
        etDescription.setHint("这一刻的想法...");
        gvPhotoShow = (GridView) findViewById(R.id.gv_photo_show);
        gvPhotoShow.setOnItemClickListener(this);
        tvTitle.setVisibility(View.GONE);
        btnTitle.setText("发表");
        btnTitle.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_title://发表用户信息
                // Publishing needs at least one picked photo; otherwise only a toast is shown.
                if (null == pathResultList || pathResultList.size() <= 0) {
                    Toast.makeText(MainApp.getContext(), "请添加图片", Toast.LENGTH_SHORT).show();
                } else {
                    requestUpload();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled picker, leaves the selection untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == ACTIVITY_REQUEST_SELECT_PHOTO) {
            String customType = data.getStringExtra("type");
            // The picker marks camera captures with type "CAMERA"; those go to the buffer instead
            // of replacing the album selection.
            if (customType!=null && customType.equals("CAMERA")) {
                pathResultListBuff = (ArrayList<String>) Album.parseResult(data);
            }else {
                pathResultList = (ArrayList<String>) Album.parseResult(data);
            }

            if (null == pathResultList){
                pathResultList = new ArrayList<>();
            }

            // The buffered camera paths are appended on every return, after the album paths.
            if (null != pathResultListBuff){
                pathResultList.addAll(pathResultListBuff);
            }
            showPhoto(pathResultList);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传相册的照片
     */
    List<byte[]> imageData = null;
    long photoSize = 0;

    /**
     * Shows the progress overlay, then reads each selected file fully into memory and adds its
     * length to photoSize. A file that fails to read is skipped: it is neither added to imageData
     * nor counted, so the size sent to the server covers only readable files. The slot request
     * then runs through AsyncInvokeAdapter, and its reply comes back to asyncInvokeHandler tagged
     * with the request-upload type.
     */
    private void requestUpload() {

        progressBarLarge.setVisibility(View.VISIBLE);

        // Reset so a second publish does not add to the previous total.
        photoSize = 0;

        if (pathResultList != null && pathResultList.size() > 0) {
            imageData = new ArrayList<>();

            for (int i = 0; i < pathResultList.size(); i++) {
                try {
                    byte[] photoBytes = PathDealUtil.getInstance().readStream(pathResultList.get(i));
                    photoSize += photoBytes.length;
                    imageData.add(photoBytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            return;
        }
        uploadSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                AppConfig appConfig = AppConfig.getInstance(UploadPhotoActivity.this);
                // 上传照片请求
                return CSMInteractive.getInstance().RequestUpload(appConfig.getUserGUID(), appConfig.getGrpGUID(), Integer.parseInt(appConfig.getGroupType()), photoSize);
            }
        }, ASYNC_INVOKE_TYPE_REQUEST_UPLOAD, asyncInvokeHandler);
    }

    /**
     * Second step, called only after a successful slot reply; it sends all buffered bytes with the
     * server address and id from that reply. The description text is read when the code block
     * runs, not when this method is called.
     */
    private void uploadPhoto(final RequestUploadResult uploadRequest) {
        if (imageData != null) {
            final List<byte[]> finalImageData = imageData;
            Log.i("jsmith", "List<byte[]> finalImageData size=" + finalImageData.size());
            uploadSerial = AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
                @Override
                public BaseResult run() {
                    AppConfig appConfig = AppConfig.getInstance(UploadPhotoActivity.this);
                    return CSMInteractive.getInstance().UploadPhoto(uploadRequest.getServerIp(), uploadRequest.getUuid(),
                            appConfig.getUserGUID(), appConfig.getGrpGUID(), appConfig.getGroupType(), etDescription.getText().toString(),
                            "1", finalImageData);
                }
            }, ASYNC_INVOKE_TYPE_UPLOAD, asyncInvokeHandler);
        }
    }

    /**
     * 异步
     */
    private Handler asyncInvokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String invokeType = bundle.getString("invokeType");
            int serial = bundle.getInt("serial");
            BaseResult result = bundle.getParcelable("result");
            switch (invokeType) {
                case ASYNC_INVOKE_TYPE_REQUEST_UPLOAD:
                    if (serial == uploadSerial && result instanceof RequestUploadResult) {
                        RequestUploadResult tempResult = (RequestUploadResult) result;
                        if (null != tempResult) {
                            // A successful slot reply keeps the overlay visible and chains into
                            // uploadPhoto, which overwrites uploadSerial so that only the upload
                            // reply is accepted next.
                            if (tempResult.getResult() == BaseResult.SUCCESS) {
                                uploadPhoto(tempResult);
                            } else {
                                progressBarLarge.setVisibility(View.GONE);
                                Toast.makeText(UploadPhotoActivity.this, "失败！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            progressBarLarge.setVisibility(View.GONE);
                            Toast.makeText(UploadPhotoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case ASYNC_INVOKE_TYPE_UPLOAD:
                    if (serial == uploadSerial && result instanceof UploadResult) {
                        UploadResult tempResult = (UploadResult) result;
                        if (null != tempResult) {
                            if (tempResult.getResult() == BaseResult.SUCCESS) {
                                // Result code 0 is returned to the caller before the screen
                                // closes.
                                setResult(0);
                                finish();
                                Toast.makeText(UploadPhotoActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(UploadPhotoActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UploadPhotoActivity.this, "连接服务器失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The overlay is hidden after every upload-type message, whether or not its
                    // serial matched.
                    progressBarLarge.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Opens the picker only for a tap on the last row while the grid has at most nine rows;
        // with three photos that is position 3, the add tile. The current selection and a limit of
        // nine are passed to the picker.
        if (dataList.size() <= 9 && position == dataList.size() - 1) {
            Album.startAlbum(this, ACTIVITY_REQUEST_SELECT_PHOTO, 9, pathResultList);
        }
    }
}
