/*
 * Runs a Wi-Fi provisioning screen that sends the phone's network name and password to a nearby
 * device in two forms at once: a QR code drawn into an image view, and an audio signal on 19 tones
 * that repeats with pauses. The start button toggles configuration. Starting launches a UDP
 * listener thread on port 8601 and then StartConfig. Stopping halts the audio and shuts the thread
 * down, as onDestroy also does. The listener waits for a JSON report from the device and, on an
 * IpOk status, stores the reported DID as the activity result and stops the audio. The replay
 * counter index is shared by the player callback, stopAudioWave and StartConfig.
 */
package com.tordalia.simpleconfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import ipcam.demo.client.R;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import voice.StringEncoder;
import voice.decoder.DataDecoder;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

public class SmartLinkActivity extends Activity {
    private final static String TAG = "MainActivity";
    private int CurrentView = 0;
    private EditText wifi_pwd_et;
    private EditText wifi_ssid_et;
    private CheckBox wifi_pwd_show_chb;
    private Button start_config;
    private List<HashMap<String, Object>> wifiArrayList = new ArrayList<HashMap<String, Object>>();
    private List<HashMap<String, Object>> DevInfo;

    private ProgressDialog cfgProgressDialog;
    private AlertDialog CfgResultDialog;
    private AlertDialog CtlMenuDialog;
    private boolean isActivityAlive;
    private boolean ResultShowable = true;
    private boolean RenamingOfConfig = false;

    private int CurrentItem;
    private ScanResult mScanResult;
    private List<ScanResult> mScanResults;
    private List<HashMap<String, Object>> devArrayList = new ArrayList<HashMap<String, Object>>();
    private List<String> pinArrayList = new ArrayList<String>();

    private String QrecodeString;
    private boolean DelProfFirstShow = true;
    private boolean RenameDevFirstShow = true;
    private boolean DiscovEnable = false;
    private boolean CtlUsePin = true;
    private String CurrentControlIP;
    private String CurrentControlDev;

    private final static int WHITE = 0xFFFFFFFF;
    private final static int BLACK = 0xFF000000;

    private long startConfigTime = 0;
    private long currentTime = 0;
    private long timeElasped = 0;
    private boolean configFinished = true;
    private WifiManager mWifiManager = null;

    /**
     * Created fresh by each StartConfig; stopAudioWave stops whichever player is current.
     */
    VoicePlayer player;
    /**
     * Counts replays of the audio signal: onPlayEnd replays only while it is below 20, so starting
     * from 0 the signal plays 21 times in all unless stopped.
     */
    private int index = 0;
    /**
     * Built when the activity is constructed on the main thread, so the delayed replays posted
     * from onPlayEnd run on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Toggle state of the start button: true from a Start press until the matching Stop press.
     */
    private boolean mConfiguring = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.sc_config_iface);

        start_config = (Button) findViewById(R.id.start_config);
        wifi_ssid_et = (EditText) findViewById(R.id.wifi_ssid_et);
        wifi_pwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
        wifi_pwd_show_chb = (CheckBox) findViewById(R.id.wifi_pwd_show_chb);

        // Switches the password field between visible and masked text; the masked case adds
        // TYPE_CLASS_TEXT so the field keeps text input.
        wifi_pwd_show_chb
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    public void onCheckedChanged(CompoundButton compoundButton,
                            boolean b) {
                        if (b) {
                            wifi_pwd_et
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            wifi_pwd_et
                                    .setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                            | InputType.TYPE_CLASS_TEXT);
                        }
                    }
                });
        start_config.setTextSize(20);
        start_config.setOnClickListener(new ButtonListener());
        cfgProgressDialog = new ProgressDialog(this);

        // The Wi-Fi service is taken from the application context, so the manager is not tied to
        // this activity's context.
        mWifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String name = wifiInfo.getSSID();
            // Off Wi-Fi (or without location permission) the field is left for the user to fill.
            if (name != null && !name.equals("<unknown ssid>")) {
                // getSSID wraps names in double quotes when they decode as UTF-8, so a name
                // returned as home in quotes is shown as home; other names are shown as returned.
                if (name.charAt(0) == '"') {
                    wifi_ssid_et.setText(name.subSequence(1, name.length() - 1));
                } else {
                    wifi_ssid_et.setText(name);
                }
            }
        }
        Log.i(TAG, "Build.MANUFACTURER: " + Build.MANUFACTURER);
        Log.i(TAG, "Build.MODEL: " + Build.MODEL);
    }

    public void onStart() {
        super.onStart();
    }

    public void onRestart() {
        super.onRestart();
    }

    /**
     * isActivityAlive is raised here and lowered only in onDestroy, not in onPause.
     */
    public void onResume() {
        isActivityAlive = true;
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();

    }

    /**
     * Stops the audio replay chain and the listener thread so neither outlives the screen;
     * otherwise the listener would keep port 8601 bound.
     */
    public void onDestroy() {
        super.onDestroy();
        stopAudioWave();
        stopSocketThread();
        DiscovEnable = false;
        isActivityAlive = false;
    }

    /**
     * Shows a dialog that cannot be cancelled by back press; its Finish button sets ResultShowable
     * back to true before closing.
     */
    public void ShowResultPopUp() {
        ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
        List<String> ClientList = new ArrayList<String>();

        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
        AlertBuilder.setTitle("Client list:")
                .setIcon(R.drawable.ic_dialog_icon).setCancelable(false)
                .setItems(ClientList.toArray(new String[ClientList.size()]),
                        null);
        AlertBuilder.setNegativeButton("Finish",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ResultShowable = true;
                        dialog.cancel();
                    }
                });
        CfgResultDialog = AlertBuilder.show();
    }

    /**
     * Shows a spinner dialog titled with the SSID as WifiInfo returns it, quotes included. Only
     * its Pause button closes it, which stops the audio, marks configuration finished and opens
     * the result dialog. The listener thread also dismisses it on IpOk. Without connection info
     * nothing is shown.
     */
    public void StartConfigPopUp() {
        WifiInfo connInfo = mWifiManager.getConnectionInfo();

        if (connInfo == null) {
            return;
        }

        cfgProgressDialog.setTitle("Wi-Fi: " + connInfo.getSSID());
        cfgProgressDialog.setMessage("    Configuring......");

        cfgProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        cfgProgressDialog.setCancelable(false);
        cfgProgressDialog.setButton("Pause",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        stopAudioWave();
                        configFinished = true;
                        ShowResultPopUp();
                        dialog.cancel();
                    }
                });
        cfgProgressDialog.show();
    }

    /**
     * Sets the music stream to 70% of its maximum, truncated: a maximum of 15 gives 10.5, which is
     * set as 10. The flags value 0 shows no volume UI.
     */
    public void autoSetAudioVolumn() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int vol_max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        double Volume = 0.7 * vol_max;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) Volume, 0);
    }

    private void stopAudioWave() {
        if (player != null) {
            // Pushing the counter to 20 ends the replay chain, because onPlayEnd only schedules
            // another play while index is below 20. StartConfig resets it for a new
            // configuration.
            index = 20;
            Log.e(TAG, "-------------------stop audio wave------------------------");
            player.stop();
        }
    }

    /**
     * Fills QrecodeString with "011", then the SSID's length in hex and the SSID, then the
     * password's length in hex and the password. As in onCreate, the connected network's name
     * overrides the SSID field and is written back into it.
     */
    private void buildQrCodeString() {
        String ssid = wifi_ssid_et.getText().toString();
        String pwd = wifi_pwd_et.getText().toString();
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String name = wifiInfo.getSSID();
            // Without a connection (or location permission) getSSID is "<unknown ssid>"; the typed
            // name is kept then.
            if (name != null && !name.equals("<unknown ssid>")) {
                if (name.charAt(0) == '"') {
                    wifi_ssid_et.setText(name.subSequence(1, name.length() - 1));
                    ssid = (String) name.subSequence(1, name.length() - 1);
                }else{
                    wifi_ssid_et.setText(name);
                    ssid = name;
                }
            }
        }

        try {
            // The SSID carries its UTF-8 byte length, as the QR code is encoded in UTF-8
            String ssidLenStr = Integer.toHexString(ssid.getBytes("utf-8").length);
            // Only one leading zero is ever added, so a length of 256 or more yields three hex
            // digits.
            if (ssidLenStr.length() == 1) {
                ssidLenStr = "0" + ssidLenStr;
            }
            // The password length is its char count; for ASCII passwords this equals its byte
            // count.
            String pwdLenStr = Integer.toHexString(pwd.length());
            if (pwdLenStr.length() == 1) {
                pwdLenStr = "0" + pwdLenStr;
            }
            // Lengths are in hex and padded to two digits when short. For example, SSID "home"
            // gives "04" and password "secret12" gives "08", so the result is
            // "01599stcm79xfumxv49". A 20-character password gives "14".
            QrecodeString = "011" + ssidLenStr + ssid + pwdLenStr + pwd;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts one configuration round: it builds the QR string, shows the QR code, installs UTF-8
     * string conversion for the voice encoder and decoder, sets the volume and begins the
     * repeating audio signal. It touches views, so it runs on the UI thread.
     */
    public void StartConfig() {
        buildQrCodeString();

        // If encoding throws WriterException, qcodeBM stays null and is still handed to the image
        // view.
        Bitmap qcodeBM = null;
        try {
            qcodeBM = createQRCode(QrecodeString, 200);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        ImageView imageView = (ImageView) findViewById(R.id.matrix_code_iv);
        imageView.setBackgroundDrawable(new BitmapDrawable(qcodeBM));

        // Converts between strings and bytes as UTF-8 for DataEncoder and DataDecoder; on
        // UnsupportedEncodingException each method returns null.
        StringEncoder strEnc = new StringEncoder() {

            @Override
            public byte[] string2Bytes(String string) {
                try {
                    return string.getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String bytes2String(byte[] bytes, int from, int len) {
                try {
                    return new String(bytes, from, len, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        // Both setters are called on the classes, so the converter applies to every later encode
        // and decode call, not just to this player.
        DataEncoder.setStringEncoder(strEnc);
        DataDecoder.setStringDecoder(strEnc);

        autoSetAudioVolumn();

        // Nineteen frequencies from 4000 upward in steps of 150: 4000, 4150, and so on up to 4000
        // + 150 × 18 = 6700.
        int[] freqs = new int[19];
        for (int i = 0; i < freqs.length; i++) {
            freqs[i] = 4000 + 150 * i;
        }

        // A new configuration repeats the signal again, whatever ended the previous one.
        index = 0;
        player = new VoicePlayer();
        player.setFreqs(freqs);

        // These are read after buildQrCodeString has rewritten the SSID field, so every replay
        // sends the connected SSID.
        final String wifi_ssid = wifi_ssid_et.getText().toString();
        final String wifi_pwd = wifi_pwd_et.getText().toString();

        // onPlayEnd drives the repetition. Each finished play schedules the next one 2500 ms later
        // while index is below 20, so from index 0 there are 21 plays. The Runnable reads the
        // player field, so a replay still pending after a newer StartConfig plays on the newer
        // player.
        player.setListener(new VoicePlayerListener() {

            @Override
            public void onPlayStart(VoicePlayer vp) {
            }

            @Override
            public void onPlayEnd(VoicePlayer vp) {
                if (index < 20) {
                    index++;
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            player.play(
                                    DataEncoder.encodeSSIDWiFi(wifi_ssid,
                                            wifi_pwd), 1, 1000);
                        }
                    }, 2500);
                }
            }
        });
        // This is the first play; the remaining repeats come from onPlayEnd.
        player.play(DataEncoder.encodeSSIDWiFi(wifi_ssid, wifi_pwd), 1, 1000);
    }

    public void ControlPopUp(String Hdev) {
        LayoutInflater Inflater = getLayoutInflater();
        final View MenuDialog = Inflater.inflate(R.layout.sc_control_dev_dialog,
                (ViewGroup) findViewById(R.id.dev_control_dialog));
        Button rename = (Button) MenuDialog.findViewById(R.id.rename_dev);
        Button delprof = (Button) MenuDialog.findViewById(R.id.del_prof);

        AlertDialog.Builder AlertBuilder = new AlertDialog.Builder(this);
        AlertBuilder.setTitle(CurrentControlDev)
                .setIcon(R.drawable.ic_dialog_icon).setCancelable(false)
                .setView(MenuDialog)
                .setNegativeButton(null, null)
                .setPositiveButton("Return", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        CtlMenuDialog = AlertBuilder.show();

        rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CurrentControlIP.equals("0.0.0.0")) {
                    Toast.makeText(SmartLinkActivity.this,
                            "The client has no IP.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        delprof.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (CurrentControlIP.equals("0.0.0.0")) {
                    Toast.makeText(SmartLinkActivity.this, "The client has no IP.",
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    /**
     * Asks for a network name, a security type and a hidden flag. On OK it builds a ScanResult
     * from JSON through Gson and stores it and the hidden flag in SCParams, with mConnectQuiet
     * cleared.
     */
    private void addNetworkPopup() {
        LayoutInflater Inflater = getLayoutInflater();
        final View dialog = Inflater.inflate(R.layout.add_network_content,
                (ViewGroup) findViewById(R.id.add_network_dialog));
        String[] typeArray = { "NONE", "WEP", "WAPI", "WPA-PSK", "WPA2-PSK",
                "WPA_EAP" };
        final EditText network_name_edit = (EditText) dialog
                .findViewById(R.id.network_name_edit);
        final Spinner encrypt_type_spinner = (Spinner) dialog.findViewById(R.id.encrypt_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, typeArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        encrypt_type_spinner.setAdapter(adapter);
        encrypt_type_spinner.setOnItemSelectedListener(null);
        encrypt_type_spinner.setVisibility(View.VISIBLE);
        final CheckBox is_hidden_ssid = (CheckBox) dialog
                .findViewById(R.id.is_hidden_ssid);
        // The hidden-SSID box starts checked, so SCParams.isHiddenSSID becomes true unless the
        // user clears it.
        is_hidden_ssid.setChecked(true);

        AlertDialog.Builder Alertdialog = new AlertDialog.Builder(this);
        Alertdialog
                .setTitle("Add new network:")
                .setIcon(R.drawable.ic_dialog_icon)
                .setView(dialog)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // when click btn, set ssid, hidden flag
                                // and encry_type.
                                String ssid = network_name_edit.getText()
                                        .toString();
                                String encry_type = encrypt_type_spinner
                                        .getSelectedItem().toString();
                                SCParams.isHiddenSSID = is_hidden_ssid
                                        .isChecked();

                                // Capabilities use the bracketed scan-result form: NONE gives
                                // "[ESS]", WEP gives "[WEP][ESS]" and WPA2-PSK gives
                                // "[WPA2-PSK][ESS]".
                                if (encry_type.equals("NONE")) {
                                    encry_type = "";
                                } else {
                                    encry_type = "[" + encry_type + "]";
                                }
                                String capabilities = encry_type + "[ESS]";
                                // Only the name and capabilities come from the user; BSSID is
                                // empty and level and frequency are 0.
                                String s = "{\"SSID\":\"" + ssid + "\","
                                        + "\"BSSID\":\"\",\"capabilities\":\""
                                        + capabilities + "\","
                                        + "\"level\":0,\"frequency\":0}";
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass supplies ScanResult's type to
                                // Gson.
                                TypeToken<ScanResult> t = new TypeToken<ScanResult>() {
                                };
                                SCParams.reBuiltScanResult = gson.fromJson(s,
                                        t.getType());
                                SCParams.mConnectQuiet = false;
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        });
        Alertdialog.show();
    }

    /**
     * Encodes text as a square QR code of about widthAndHeight pixels and returns it as an
     * ARGB_8888 bitmap, or null if UTF-8 is unsupported. WriterException from the encoder
     * propagates to the caller.
     */
    public static Bitmap createQRCode(String url, int widthAndHeight)
            throws WriterException {
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

        try {
            // The UTF-8 bytes are re-read as ISO-8859-1, one char per byte, so the encoder sees
            // the exact UTF-8 byte sequence; "café" becomes five chars here.
            String url_new = new String(url.getBytes("UTF-8"), "ISO-8859-1");
            BitMatrix matrix = new MultiFormatWriter().encode(url_new,
                    BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);

            // Sizes come from the matrix rather than the argument. pixels is filled row by row at
            // y * width + x, the layout setPixels reads with stride width.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = BLACK;
                    } else {
                        pixels[y * width + x] = WHITE;
                    }
                }
            }

            Bitmap bmp = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bmp.setPixels(pixels, 0, width, 0, 0, width, height);

            return bmp;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The current listener thread, or null. stopSocketThread clears it so that the next Start
     * creates a new one, because a Thread can be started only once.
     */
    BroadCastUdp mBroadcastReciever = null;

    private class ButtonListener implements View.OnClickListener {
        public void onClick(View v) {
            if (v.getId() == R.id.start_config) {
                if (mBroadcastReciever == null) {
                    mBroadcastReciever = new BroadCastUdp();
                }

                // The same button both starts and stops configuration; mConfiguring tells which
                // press this is.
                if (mConfiguring == true) {
                    // Press Stop Button
                    stopAudioWave();
                    stopSocketThread();
                    mConfiguring = false;
                    start_config.setText(R.string.start_config);
                } else {
                    // Press Start Button
                    mConfiguring = true;
                    mBroadcastReciever.start();
                    StartConfig();
                    start_config.setText(R.string.stop_config);
                }
            }

        }
    }

    /**
     * The order matters. mStarting is cleared first, then closing the socket makes a blocked
     * receive throw, and the loop's continue sees the cleared flag and exits. join waits at most
     * 100 ms, so the thread may still be finishing when the reference is dropped.
     */
    private void stopSocketThread() {
        if (mBroadcastReciever != null) {
            mBroadcastReciever.mStarting = false;
            mBroadcastReciever.closesocket();
            mBroadcastReciever.interrupt();

            try {
                mBroadcastReciever.join(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mBroadcastReciever = null;
        }
    }

    /**
     * Listens on UDP port 8601 for JSON reports shaped as SmLinkReport holding Status, IP and DID.
     * An IpSetting status is ignored. IpOk ends the thread after it publishes the DID as the
     * activity result.
     */
    public class BroadCastUdp extends Thread {
        private DatagramSocket udpSocket;
        private int DEFAULT_PORT = 8601;
        private final int MAX_DATA_PACKET_LENGTH = 1024;
        /**
         * One buffer is reused for every packet; receive truncates datagrams longer than 1024
         * bytes.
         */
        private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
        /**
         * Cleared by stopSocketThread or after IpOk; the receive loop runs while it is true.
         */
        public boolean mStarting = true;

        public void closesocket() {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        public void run() {
            try {
                // If binding fails, for example because the port is already in use, the thread
                // logs the error and ends without listening.
                udpSocket = new DatagramSocket(DEFAULT_PORT);
            } catch (Exception e) {
                Log.e(TAG, e.toString());

                return;
            }

            // Recieve packets
            while (mStarting) {
                DatagramPacket dp = new DatagramPacket(buffer, buffer.length);
                try {
                    // receive blocks until a datagram arrives. Once stopSocketThread closes the
                    // socket it throws, and continue rechecks mStarting.
                    udpSocket.receive(dp);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());

                    continue;
                }

                if (dp.getLength() == 0) {
                    continue;
                }

                // Decoded with the platform default charset.
                String recvStr = new String(buffer, 0, dp.getLength());
                Log.d(TAG, "Broadcast recieve " + dp.getLength() + " bytes");
                // Set on any non-empty packet, before it is known whether the packet is valid
                // JSON.
                configFinished = true;
                Log.d(TAG, "json:" + recvStr);
                try {
                    JSONObject jsonRoot = new JSONObject(recvStr);
                    JSONObject param = jsonRoot.getJSONObject("SmLinkReport");
                    String status = param.getString("Status");
                    if (status.contentEquals("IpSetting")) {
                        // Intermediate report, keep waiting for IpOk
                    } else if (status.contentEquals("IpOk")) {
                        // The progress dialog is dismissed only if it exists and is showing, so
                        // IpOk also works when it was never opened.
                        if (cfgProgressDialog != null
                                && cfgProgressDialog.isShowing()) {
                            cfgProgressDialog.dismiss();
                        }

                        final String ip = param.getString("IP");
                        final String did = param.getString("DID");
                        Log.d(TAG, "status:" + status + " ip:"
                                + ip + " did:" + did);
                        Intent intent = new Intent();
                        intent.putExtra("did", did);
                        // Result code 2014 with the DID under "did" reaches whichever activity
                        // started this one for a result, once this activity finishes.
                        SmartLinkActivity.this.setResult(2014, intent);
                        stopAudioWave();
                        // Closing here and clearing mStarting ends listening at once. The second
                        // close after the loop has no effect on an already closed DatagramSocket.
                        if (!udpSocket.isClosed())
                            udpSocket.close();
                        mStarting = false;

                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Closes the socket whichever way the loop ended.
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
    }
}
