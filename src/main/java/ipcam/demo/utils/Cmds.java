/*
 * Static senders for camera setting commands. Each one picks a request id and a body, then send
 * claims the reply id for the stub before it hands the JSON to the SDK.
 */
package ipcam.demo.utils;

import fenzhi.nativecaller.NativeCaller;

/**
 * Camera setting commands. Each sends a JSON command and claims its reply id for the given stub.
 */
public class Cmds {
    public static final int IPC_VIDEO_ENC_SET_REQ = 1054;
    public static final int IPC_VIDEO_ENC_GET_REQ = 1056;
    public static final int IPC_AUDIO_ENC_SET_REQ = 1058;
    public static final int IPC_AUDIO_ENC_GET_REQ = 1060;
    public static final int IPC_FACTORY_RESET_REQ = 1102;
    public static final int IPC_SD_FORMAT_REQ = 1507;

    public static void getIpcVideoEncReq(ServiceStub stub, String did) {
        send(stub, did, IPC_VIDEO_ENC_GET_REQ, "{}");
    }

    public static void setIpcVideoEncReq(ServiceStub stub, String did, String json) {
        send(stub, did, IPC_VIDEO_ENC_SET_REQ, json);
    }

    public static void getIpcAudioEncSetReq(ServiceStub stub, String did) {
        send(stub, did, IPC_AUDIO_ENC_GET_REQ, "{}");
    }

    public static void setIpcAudioEncSetReq(ServiceStub stub, String did, String json) {
        send(stub, did, IPC_AUDIO_ENC_SET_REQ, json);
    }

    public static void restoreDeviceFactorySetting(ServiceStub stub, String did) {
        send(stub, did, IPC_FACTORY_RESET_REQ, "{}");
    }

    public static void formatDeviceSDCard(ServiceStub stub, String did) {
        send(stub, did, IPC_SD_FORMAT_REQ, "{}");
    }

    /** A reply carries the id of its request plus one. */
    private static void send(ServiceStub stub, String did, int cmd, String json) {
        if (stub != null) {
            // The claim is made before sending, so a fast reply already finds its stub. For
            // example, a video encoder get sent as 1056 is routed by reply id 1057. With a null
            // stub nothing is claimed, and the reply is broadcast to all stubs.
            stub.setResponseTarget(did, cmd + 1);
        }
        NativeCaller.sendJsonCmd(did, cmd, json);
    }
}
