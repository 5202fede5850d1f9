/*
 * Holder for one camera. The id is fixed at construction. The name, login and state fields are
 * public, and BridgeService and the SDK callbacks write them directly.
 */
package ipcam.demo.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera held by BridgeService: its login, and the state the SDK callbacks and the app keep.
 */
public class CameraParamsBean {
    private final String did;
    public String name;
    public String user;
    public String pwd;
    public String mDevVer;
    public int devType;
    /**
     * Starts at -1, before any status report arrives. MainActivityInitNativeCaller treats 2 as
     * already connected and skips restarting P2P for it.
     */
    public int status = -1;
    public int mLoginTryTimes;
    public int gpio_num;
    public int p2p_mode;
    public boolean isUpdateing;
    public boolean isLogining;
    private final List<String> sensorList = new ArrayList<String>();

    public CameraParamsBean(String did, String name, String user, String pwd) {
        this.did = did;
        this.name = name;
        this.user = user;
        this.pwd = pwd;
    }

    public String getDid() {
        return did;
    }

    public String getName() {
        return name;
    }

    public String getUser() {
        return user;
    }

    public String getPwd() {
        return pwd;
    }

    public int getStatus() {
        return status;
    }

    public int getP2PMode() {
        return p2p_mode;
    }

    public List<String> getSensorList() {
        return sensorList;
    }
}
