package com.norrebex.cloudvideo.common.activity;

import android.os.Bundle;
import android.view.View;

import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;

/**
 * 语音呼叫等待页: shown once a voice call request is accepted by the server; hanging up closes it.
 */
public class VoiceWaitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_wait);
        findViewById(R.id.btn_voice_wait_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
