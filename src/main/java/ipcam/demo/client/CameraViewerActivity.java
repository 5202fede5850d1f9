package ipcam.demo.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The P2P viewer for the cameras in "didlist"/"namelist". The camera SDK here carries no video, so
 * it shows which cameras are open and returns no snapshot.
 */
public class CameraViewerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> dids = getIntent().getStringArrayListExtra("didlist");
        ArrayList<String> names = getIntent().getStringArrayListExtra("namelist");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; dids != null && i < dids.size(); i++) {
            sb.append(names != null && i < names.size() ? names.get(i) : "").append(' ').append(dids.get(i)).append('\n');
        }
        TextView tv = new TextView(this);
        tv.setText(sb.toString());
        setContentView(tv);
    }
}
