/*
 * Carries only the base result fields: no writeToParcel override, and the Parcel constructor reads
 * nothing beyond super(in), so both sides stay in step.
 */
package com.norrebex.cloudvideo.csInteractive.ums.entity;

import android.os.Parcel;

import com.norrebex.cloudvideo.csInteractive.BaseResult;

/**
 * Reply to UMS setReceiveBindedUserMessage: result 0 when the choice is stored.
 */
public class SetReceiveBindedUserMessageResult extends BaseResult {

    /**
     * Used by Android to rebuild this subclass from a Parcel through the protected constructor,
     * and to size typed arrays via newArray.
     */
    public static final Creator<SetReceiveBindedUserMessageResult> CREATOR = new Creator<SetReceiveBindedUserMessageResult>() {
        @Override
        public SetReceiveBindedUserMessageResult createFromParcel(Parcel in) {
            return new SetReceiveBindedUserMessageResult(in);
        }

        @Override
        public SetReceiveBindedUserMessageResult[] newArray(int size) {
            return new SetReceiveBindedUserMessageResult[size];
        }
    };

    public SetReceiveBindedUserMessageResult() {
    }

    protected SetReceiveBindedUserMessageResult(Parcel in) {
        super(in);
    }
}
