package com.norrebex.cloudvideo.csInteractive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.norrebex.util.ELog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a blocking server call off the calling thread and hands its result to a Handler. The
 * Message's data Bundle holds "invokeType" (the caller's tag), "serial" (the value invoke returned)
 * and "result" (the BaseResult). An exception in the block arrives as a BaseResult with
 * CS_INTERACTIVE_ERROR and the exception as its message.
 */
public class AsyncInvokeAdapter {

    private static final String TAG = "AsyncInvokeAdapter";

    // Serials start at 1, so a caller's serial field that was never set (0) matches no reply.
    private static final AtomicInteger SERIAL = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface CodeBlock {
        BaseResult run();
    }

    public static int invoke(final CodeBlock block, final String invokeType, final Handler handler) {
        final int serial = SERIAL.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                BaseResult result;
                try {
                    result = block.run();
                } catch (Exception e) {
                    ELog.w(TAG, invokeType + ": " + e);
                    result = new BaseResult();
                    result.setResult(BaseResult.CS_INTERACTIVE_ERROR);
                    result.setErrorMessage(String.valueOf(e));
                }
                if (handler != null) {
                    Bundle data = new Bundle();
                    data.putString("invokeType", invokeType);
                    data.putInt("serial", serial);
                    data.putParcelable("result", result);
                    Message msg = handler.obtainMessage();
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        });
        return serial;
    }
}
