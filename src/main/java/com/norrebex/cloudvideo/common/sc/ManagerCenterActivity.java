/*
 * Hosts an EWebView that shows H5 pages above a four-tab bottom GridView. onCreate builds the
 * layout and the status-bar spacer, registers the activity with AppManager, and exposes
 * CloudVideoJavascriptInterface to page scripts as "cloudVideo". It then starts a worker thread
 * that only posts a message to handler, and handler loads the first page. Tapping a tab passes
 * that tab's label string id to setChoiceItem, which marks the tab as selected and loads the
 * matching hash route. The back key steps back through web history before the default handling,
 * and landscape hides the spacer.
 */
package com.norrebex.cloudvideo.common.sc;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrebex.cloudvideo.app.MainApp;
import com.norrebex.cloudvideo.common.R;
import com.norrebex.cloudvideo.common.activity.base.BaseActivity;
import com.norrebex.cloudvideo.common.adapter.MainNavigationAdapter;
import com.norrebex.cloudvideo.util.AppManager;
import com.norrebex.cloudvideo.util.CloudVideoJavascriptInterface;
import com.norrebex.util.EWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerCenterActivity extends BaseActivity {


    public EWebView eWebView;
    MainNavigationAdapter adapter;
    /**
     * Keys for each tab's map, in the same order as a tab row: normal icon, label, selected icon.
     */
    String[] from = {"img", "text", "imgSelect"};
    int[] to = {R.id.main_navigation_image, R.id.text};
    private GridView gvNavigation;
    Object[][] NavigationData = null;
    /**
     * A tab row is {normal drawable, label string, selected drawable}; the label id at index 1
     * also identifies the tab in setChoiceItem.
     */
    Object[] recommend = {R.drawable.jilin_tab_recommend, R.string.jilin_tab_recommend, R.drawable.jilin_tab_recommend_on};
    Object[] commu = {R.drawable.jilin_tab_commu, R.string.jilin_tab_commu, R.drawable.jilin_tab_commu_on};
    Object[] messages = {R.drawable.jilin_tab_message, R.string.jilin_tab_message, R.drawable.jilin_tab_message_on};
    Object[] mine = {R.drawable.jilin_tab_mine, R.string.jilin_tab_mine, R.drawable.jilin_tab_mine_on};


    /**
     * The Handler has no explicit Looper, so it takes the Looper of the thread that creates the
     * activity, and messages from MyThread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int typePosition = (int) msg.obj;
            // Only this package name gets the bundled asset page; every other package opens the
            // manager-center route of the default H5 address.
            if ("com.norrebex.cloudvideo.shanxi".equals(MainApp.mPackageNanme)) {//爱商州
                eWebView.loadPage("file:///android_asset/medium/index.html", "爱商州");
            } else {
                eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/manager-center", "我的管理");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_fragment_webview);
        ivStatusHeight = (ImageView) findViewById(R.id.iv_status_height);
        // The spacer is half the status bar height, e.g. 48 px gives 24 px.
        ivStatusHeight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight() / 2));
        ivStatusHeight.setVisibility(View.VISIBLE);
        statusBarBackground();
        AppManager.getAppManager().addActivity(this);
        eWebView = (EWebView) findViewById(R.id.eWebView);
        eWebView.setActivity(this);
        eWebView.addJavascriptInterface(new CloudVideoJavascriptInterface(this), "cloudVideo");// 提供给H5调用方法
        // The first page is not loaded here: MyThread posts a message and handler's handleMessage
        // calls loadPage.
        Thread t = new Thread(new MyThread());
        t.start();

        //加载底部导航
        NavigationData = new Object[][]{recommend, commu, messages, mine};

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < NavigationData.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(from[0], NavigationData[i][0]);
            map.put(from[1], NavigationData[i][1]);
            map.put(from[2], NavigationData[i][2]);
            list.add(map);
        }

        // Each list entry holds all three keys from from, while to maps only two view ids.
        adapter = new MainNavigationAdapter(this, list, R.layout.main_bottom_navigation_item, from, to);
        gvNavigation = (GridView) findViewById(R.id.gv_navigation);

        // One column per tab, so all four tabs sit in a single row.
        gvNavigation.setNumColumns(NavigationData.length);
        gvNavigation.setAdapter(adapter);
        gvNavigation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the tab's label resource id, not its position; for example, tapping
                // position 1 passes R.string.jilin_tab_commu, and that loads "#/circle".
                setChoiceItem((int) NavigationData[position][1]);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setChoiceItem(int index) {
        // The selection is compared by label id, so tapping the tab that is already selected
        // returns before any reload.
        if (adapter.getSelection() == index) {
            return;
        }
        adapter.setSelection(index);    //更改底部按钮颜色
        switch (index) {
            case R.string.jilin_tab_recommend:
                eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/home", "我的主页");
                break;
            case R.string.jilin_tab_commu:
                eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/circle", "圈子");
                break;
            case R.string.jilin_tab_message:
                eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/message", "消息");
                break;
            case R.string.jilin_tab_mine:
                eWebView.loadPage(MainApp.mDEFAULT_H5URL_ADDRESS + "#/setting", "我的");
                break;
            // Any other id still updates the adapter's selection but leaves the page unchanged.
            default:
                break;
        }
    }

    /**
     * 线程，通知 handler 加载初始页面
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            // The value 0 becomes msg.obj and is cast back to int in handleMessage.
            message.obj = 0;

            handler.sendMessage(message);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The spacer added in onCreate is removed from layout in landscape and shown again in any
        // other orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivStatusHeight.setVisibility(View.GONE);
        } else {
            ivStatusHeight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first moves through the web view's own history, and the event is consumed. Only
        // when it cannot go back does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && eWebView.canBack()) {
            eWebView.onBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private static final int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private Uri imageUri;
    /**
     * Assigned in onCreate and used again by onConfigurationChanged.
     */
    private ImageView ivStatusHeight;
}
