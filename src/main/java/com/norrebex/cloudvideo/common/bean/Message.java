/*
 * Wraps an event to post. For example, new
 * Message<String>().setMsg_id(MsgId.MODIFY_NAME).setData(name) builds one in a chain, because both
 * setters return this. A receiver reads getMsg_id to tell events apart and getData for the
 * payload, whose type T fixes.
 */
package com.norrebex.cloudvideo.common.bean;

/**
 * An EventBus message between screens and tabs: what happened (MsgId) and its payload.
 */
public class Message<T> {

    public enum MsgId {
        MSG_SCAN_HEALTHWALK, HIDE_BOTTOM_TAB, SHOW_BOTTOM_TAB,
        RED_POINT, RED_POINT_GONE, RED_POINT_MAIN,
        MODIFY_NAME, MODIFY_HEAD, REFRESH_FRIDENT_RED, CALL_VIDEO
    }

    private MsgId msg_id;
    private T data;

    public Message<T> setMsg_id(MsgId msg_id) {
        this.msg_id = msg_id;
        return this;
    }

    public MsgId getMsg_id() {
        return msg_id;
    }

    public Message<T> setData(T data) {
        this.data = data;
        return this;
    }

    public T getData() {
        return data;
    }
}
