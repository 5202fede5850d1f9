/*
 * Publishes a short video from the file paths and settings carried by the starting intent.
 * onCreate decodes the cover from "videoCutPath" and wires the button. A tap disables the button,
 * reads the trimmed title and hands the upload to AsyncInvokeAdapter.invoke under INVOKE_COMMIT,
 * and the reply reaches handler. The block reads all three files into memory before calling
 * commitShortVideo, so a read failure becomes a PARAMETER_ERROR result and no request is made. On
 * SUCCESS the handler closes the screen; otherwise it re-enables the button and shows the error.
 */
package com.norrebex.cloudvideo.common.activity.shortVideo;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.csInteractive.AsyncInvokeAdapter;
import com.norrebex.cloudvideo.csInteractive.BaseResult;
import com.norrebex.cloudvideo.csInteractive.csm.CSMInteractive;
import com.norrebex.cloudvideo.util.PathDealUtil;

/**
 * Last step of short-video publishing: shows the cover ShortVideoDealActivity saved, takes a title
 * and sends the two transcoded files, the cover and the details to the server. On success it
 * returns extra "result" = true to ShortVideoDealActivity.
 */
public class ShortVideoCommitActivity extends BaseActivity implements View.OnClickListener {

    private static final String INVOKE_COMMIT = "commitShortVideo";

    private Button commitButton;
    private EditText titleEditText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_video_commit);
        ImageView cover = findViewById(R.id.shortVideoCommitCoverImageView);
        // decodeFile returns null for a missing or undecodable path, which leaves the image view
        // empty.
        cover.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("videoCutPath")));
        titleEditText = findViewById(R.id.shortVideoCommitTitleEditText);
        commitButton = findViewById(R.id.shortVideoCommitButton);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays disabled until a reply arrives, so a second tap cannot start a parallel upload.
        // Only the failure branch turns it back on.
        commitButton.setEnabled(false);
        final Intent in = getIntent();
        // Read before invoke, so the block uses the title as it was at the tap.
        final String title = titleEditText.getText().toString().trim();
        AsyncInvokeAdapter.invoke(new AsyncInvokeAdapter.CodeBlock() {
            @Override
            public BaseResult run() {
                byte[] mobile, stb, cover;
                // Each file is loaded whole as a byte array. An exception while reading any one of
                // them returns the read-failure result, and nothing is sent.
                try {
                    PathDealUtil files = PathDealUtil.getInstance();
                    mobile = files.readStream(in.getStringExtra("mobileVideoPath"));
                    stb = files.readStream(in.getStringExtra("stbVideoPath"));
                    cover = files.readStream(in.getStringExtra("videoCutPath"));
                } catch (Exception e) {
                    BaseResult r = new BaseResult();
                    r.setResult(BaseResult.PARAMETER_ERROR);
                    r.setErrorMessage("读取视频文件失败");
                    return r;
                }
                // Extras missing from the intent reach the server as null, except duration, which
                // defaults to 0, and landscape, which defaults to true.
                return CSMInteractive.getInstance().commitShortVideo(in.getStringExtra("userId"),
                        in.getStringExtra("userPassword"), in.getStringExtra("userType"), title,
                        in.getIntExtra("duration", 0), in.getBooleanExtra("landscape", true),
                        in.getStringExtra("videoUseType"), in.getStringExtra("columnId"),
                        in.getStringExtra("websiteid"), in.getStringExtra("publishpower"),
                        in.getStringExtra("addrConfig"), in.getStringExtra("areaId"), mobile, stb, cover);
            }
        }, INVOKE_COMMIT, handler);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply without a "result" is treated as a failure with an empty message.
            BaseResult r = msg.getData().getParcelable("result");
            if (r != null && r.getResult() == BaseResult.SUCCESS) {
                Toast.makeText(ShortVideoCommitActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                Intent data = new Intent();
                // The caller reads this boolean under its own key together with RESULT_OK.
                data.putExtra(ShortVideoDealActivity.ACTIVITY_REQUEST_CODE_RETURN_FROM_COMMIT_EXTRA_KEY_RESULT, true);
                setResult(RESULT_OK, data);
                finish();
            } else {
                commitButton.setEnabled(true);
                Toast.makeText(ShortVideoCommitActivity.this, "发布失败:" + (r == null ? "" : r.getErrorMessage()),
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
