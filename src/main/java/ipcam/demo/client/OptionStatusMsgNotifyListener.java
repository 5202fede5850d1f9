package ipcam.demo.client;

/**
 * What BridgeService hands on from the camera SDK: connection status (type 0 status, 1 P2P mode,
 * 4 device type) and LAN search results.
 */
public interface OptionStatusMsgNotifyListener {
    void setStatusMsgNotify(String did, int type, int param);

    void setSearchResultData(int index, String did, String name, String ip, String mac, int port, int devType);
}
