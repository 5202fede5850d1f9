/*
 * Carries the outcome code and error text of one call through an Android Parcel, so it can travel
 * inside a Message Bundle to AsyncInvokeHandler. The integer constants are the codes that handler
 * switches on.
 */
package com.norrebex.cloudvideo.csInteractive;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseResult implements Parcelable {

    public static final int SUCCESS = 0;
    public static final int UNKNOWN_ERROR = 1;
    public static final int CS_INTERACTIVE_ERROR = 2;
    public static final int SERVER_RESPONSE_FORMAT_ERROR = 3;
    public static final int PARAMETER_ERROR = 4;
    public static final int PASSWORD_ERROR = 5;
    public static final int BUTT_ERROR = 6;

    public static final int SUCCESS_JOINED = 9;


    /**
     * The Parcelable machinery uses this to rebuild a BaseResult from a Parcel through the
     * protected constructor.
     */
    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {
        @Override
        public BaseResult createFromParcel(Parcel in) {
            return new BaseResult(in);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    /**
     * Defaults to UNKNOWN_ERROR, so a result that is never set reads as a failure.
     */
    private int result = UNKNOWN_ERROR;
    private String errorMessage = "";

    public BaseResult() {
    }

    /**
     * Reads the int before the string to match writeToParcel; changing one order without the other
     * garbles both fields.
     */
    protected BaseResult(Parcel in) {
        result = in.readInt();
        errorMessage = in.readString();
    }


    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }



    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeString(errorMessage);
    }
}
