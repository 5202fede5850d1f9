/*
 * Keeps the stored cameras in memory and relays camera SDK callbacks. onCreate loads every
 * database row into the list before it initializes the SDK. addCamera and deleteCamera change the
 * list and the database together, opening and closing the database around each write. The camera
 * and stub lists are copy-on-write, so callbacks on the SDK thread can iterate them while the UI
 * adds or removes entries. mSelf exposes the running instance to screens that do not bind.
 */
package ipcam.demo.client;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fenzhi.nativecaller.NativeCaller;
import ipcam.demo.bean.CameraParamsBean;
import ipcam.demo.utils.DatabaseUtil;
import ipcam.demo.utils.ServiceStub;

/**
 * Holds the user's cameras (kept in DatabaseUtil) and the camera SDK. SDK callbacks arrive on the
 * SDK's thread and are handed on: status to the listener given by MainActivityInitNativeCaller,
 * search results to the one given by startSearch, JSON replies to the service stubs.
 */
public class BridgeService extends Service implements NativeCaller.Callback {
    /**
     * Set in onCreate and cleared in onDestroy, but only while it still points to this instance.
     * That way an older instance's teardown cannot erase a newer one.
     */
    public static BridgeService mSelf;

    private final List<CameraParamsBean> cameras = new CopyOnWriteArrayList<CameraParamsBean>();
    private final List<ServiceStub> stubs = new CopyOnWriteArrayList<ServiceStub>();
    private final ControllerBinder binder = new ControllerBinder();
    private OptionStatusMsgNotifyListener statusListener;
    private OptionStatusMsgNotifyListener searchListener;
    /**
     * Counts the results since the last startSearch, so each result reaches the listener with its
     * position.
     */
    private int searchIndex;
    private DatabaseUtil db;

    public class ControllerBinder extends Binder {
        public BridgeService getBridgeService() {
            return BridgeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mSelf = this;
        db = new DatabaseUtil(this);
        db.open();
        // Columns are read by position, in the did, name, user, pwd order that fetchAllCameras
        // asks for.
        Cursor c = db.fetchAllCameras();
        while (c.moveToNext()) {
            cameras.add(new CameraParamsBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        c.close();
        db.close();
        NativeCaller.Init(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (mSelf == this) {
            mSelf = null;
        }
        super.onDestroy();
    }

    public void setServiceStub(ServiceStub stub) {
        if (!stubs.contains(stub)) {
            stubs.add(stub);
        }
    }

    public void unbindSetNull(ServiceStub stub) {
        stubs.remove(stub);
    }

    /** Takes the status listener and connects every camera not yet online. */
    public void MainActivityInitNativeCaller(OptionStatusMsgNotifyListener listener) {
        statusListener = listener;
        NativeCaller.Init(this);
        for (CameraParamsBean camera : cameras) {
            // Status 2 counts as connected. Any other value, including the initial -1, starts P2P
            // again.
            if (camera.status != 2) {
                NativeCaller.StartP2P(camera.getDid(), camera.user, camera.pwd, 1);
            }
        }
    }

    public void startSearch(OptionStatusMsgNotifyListener listener) {
        searchListener = listener;
        searchIndex = 0;
        NativeCaller.StartSearch();
    }

    public CameraParamsBean getCamera(String did) {
        for (CameraParamsBean camera : cameras) {
            if (camera.getDid().equals(did)) {
                return camera;
            }
        }
        return null;
    }

    public ArrayList<CameraParamsBean> getCameraList() {
        return new ArrayList<CameraParamsBean>(cameras);
    }

    public void updateCameraStatus(String did, int status) {
        CameraParamsBean camera = getCamera(did);
        if (camera != null) {
            camera.status = status;
        }
    }

    /** Stores the camera and connects to it. */
    public void addCamera(String name, String did, String user, String pwd) {
        // A duplicate id returns before anything changes, so neither the list nor the database
        // gets a second entry.
        if (getCamera(did) != null) {
            return;
        }
        cameras.add(new CameraParamsBean(did, name, user, pwd));
        db.open();
        db.createCamera(name, did, user, pwd);
        db.close();
        NativeCaller.StartP2P(did, user, pwd, 1);
    }

    public void deleteCamera(String did) {
        // The P2P session is stopped and the database rows are deleted even when the id is not in
        // the list.
        NativeCaller.StopP2P(did);
        CameraParamsBean camera = getCamera(did);
        if (camera != null) {
            cameras.remove(camera);
        }
        db.open();
        db.deleteCamera(did);
        db.close();
    }

    @Override
    public void onStatus(String did, int type, int param) {
        CameraParamsBean camera = getCamera(did);
        if (camera != null && type == 1) {
            // Type 1 carries the P2P mode, which is cached on the camera before the report is
            // forwarded.
            camera.p2p_mode = param;
        }
        // Read once into a local, so a listener swapped on another thread cannot change between
        // the check and the call. With no listener, a type 0 report is stored as the camera's
        // status. With a listener, this method leaves status to it.
        OptionStatusMsgNotifyListener l = statusListener;
        if (l != null) {
            l.setStatusMsgNotify(did, type, param);
        } else if (type == 0) {
            updateCameraStatus(did, param);
        }
    }

    @Override
    public void onJsonMessage(String did, int msgId, String json) {
        // A reply claimed through setResponseTarget goes only to the stub that claimed it, and
        // only while that stub is still registered. Otherwise the reply is broadcast to every
        // registered stub.
        ServiceStub target = ServiceStub.getResponseTarget(did, msgId);
        if (target != null && stubs.contains(target)) {
            target.onMessageRecieve(did, msgId, json);
            return;
        }
        for (ServiceStub stub : stubs) {
            stub.onMessageRecieve(did, msgId, json);
        }
    }

    @Override
    public void onSearchResult(String did, String name, String ip, String mac, int port, int devType) {
        OptionStatusMsgNotifyListener l = searchListener;
        if (l != null) {
            l.setSearchResultData(searchIndex++, did, name, ip, mac, port, devType);
        }
    }
}
