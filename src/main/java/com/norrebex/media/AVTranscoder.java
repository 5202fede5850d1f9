/*
 * Wraps a native transcoder handle and adds a Java H.264 encoder built on MediaCodec. The
 * constructor creates the handle. The setters pass audio, video and output settings to it, and
 * startTranscode starts a background thread and then the native transcode. That thread polls the
 * handle for events and forwards them to the listener. encodeH264 opens the encoder on first use,
 * converts each I420 frame when the encoder wants NV12, and returns encoded bytes with SPS/PPS
 * placed in front of key frames. release stops the event thread first, then frees the codec and
 * the native handle.
 */
package com.norrebex.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AVTranscoder {
    private static final String TAG = "AVTranscoder";
    private static final boolean USER_MEDIA_CODEC = true;

    public static final int AUDIO_TYPE_KEEP = 0;
    public static final int AUDIO_TYPE_MP2 = 1;
    public static final int AUDIO_TYPE_AAC = 2;

    public static final int OUTPUT_FORMAT_TS = 0x00;
    public static final int OUTPUT_FORMAT_MP4 = 0x01;

    public static final int VIDEO_KEEP_RATIO = 0;
    public static final int VIDEO_KEEP_RATIO_AND_FIT_WH = 1;
    public static final int VIDEO_KEEP_ORIGINAL = 2;
    /**
     * Video bitrate last given to setVideoInfo; encodeH264 reuses it when it opens the MediaCodec
     * encoder.
     */
    private int bitrate;

    /**
     * Callbacks run on the event-polling thread started by startTranscode, not on the caller's
     * thread.
     */
    public interface EventListener {
        void onTranscodeFinish(boolean success);
        void onTranscodeInterruput();
        void onProgressUpdate(int percent);
    }

    static {
        // Loaded when the class is initialised, before any native method can run; a missing
        // library makes initialisation fail with UnsatisfiedLinkError.
        System.loadLibrary("x264.148");
        System.loadLibrary("yuv");
        System.loadLibrary("openh264");
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("enrichmedia");
    }

    private Thread transcodeThread;
    private Runnable getEventTask = new Runnable() {
        @Override
        public void run() {
            while (!transcodeThread.isInterrupted()) {
                // Until both a listener and a live handle exist, the loop sleeps 100 ms per pass
                // instead of calling into native code.
                if (listener == null || nativeHandler == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Sleep clears the flag the loop ends on, so it is set again.
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Blocks up to 1000 ms; null means no event arrived in that time, so the interrupt
                // flag is checked again.
                int[] event = native_getEvent(nativeHandler, 1000);
                if (event == null)
                    continue;
                // event[0] is the event kind and, for kind 3, event[1] is the percent; unknown
                // kinds are ignored.
                switch (event[0]) {
                    case 0:
                        // Rechecked because setEventListener may clear the listener from another
                        // thread between the earlier check and this call.
                        if (listener != null)
                            listener.onTranscodeFinish(true);
                        break;
                    case 1:
                        if (listener != null)
                            listener.onTranscodeFinish(false);
                        break;
                    case 2:
                        if (listener != null)
                            listener.onTranscodeInterruput();
                        break;
                    case 3:
                        if (listener != null)
                            listener.onProgressUpdate(event[1]);
                        break;
                    default:
                        continue;
                }
            }
        }
    };

    /**
     * Volatile because it is written by the caller's thread and read by the event thread.
     */
    private volatile EventListener listener;

    /**
     * Zero means no handle (creation failed or release ran); every public native wrapper checks it
     * first.
     */
    private volatile int nativeHandler;

    private MediaCodec mediaCodec;
    private int videoColorFormat;
    private ByteBuffer[] encoderOutputBuffers;
    /**
     * First codec-config output that begins with a 00 00 00 01 start code, kept and prepended to
     * each key frame.
     */
    private byte[] spsppsBuffer;

    // exception define
    public class TranscodeNativeException extends Exception {
        public TranscodeNativeException(String message) {
            super(message);
        }
    }

    public static AVTranscoder create() throws TranscodeNativeException {
        return new AVTranscoder();
    }

    private AVTranscoder() throws TranscodeNativeException {
        // A zero handle means native creation failed, so no object is returned.
        nativeHandler = native_create(USER_MEDIA_CODEC);
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native create failed");
    }

    private boolean openH264Encoder(int width, int height, int bitrate) throws TranscodeNativeException {
        try {
            // The encoder is chosen by MIME type; the loop below finds its MediaCodecInfo by
            // matching names, to read its color formats.
            mediaCodec = MediaCodec.createEncoderByType("video/avc");
            if (Build.VERSION.SDK_INT >= 18)
                Log.w(TAG, "codec name " + mediaCodec.getName());

            // find color format
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (!codecInfo.isEncoder())
                    continue;

                // MediaCodec.getName needs API 18, so older devices report failure at the first
                // encoder in the list.
                if (Build.VERSION.SDK_INT < 18) {
                    return false;
                }

                if (!mediaCodec.getName().equalsIgnoreCase(codecInfo.getName()))
                    continue;

                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                // Takes the first planar or semi-planar YUV 4:2:0 format in the codec's own order;
                // videoColorFormat stays 0 if neither is listed.
                for (int colorFormat : capabilities.colorFormats) {
                    Log.i(TAG, String.format("color format 0x%x", colorFormat));
                    if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {
                        videoColorFormat = colorFormat;
                        Log.i(TAG, String.format("final color format 0x%x", videoColorFormat));
                        break;
                    } else if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == colorFormat) {
                        videoColorFormat = colorFormat;
                        Log.i(TAG, String.format("find color format 0x%x", videoColorFormat));
                        break;
                    }
                }

                // Only the codec that matches by name is examined, so the search stops here.
                break;
            }

            if (videoColorFormat == 0) {
                Log.e(TAG, "can't find supported color format");
                return false;
            }

            Log.i(TAG, String.format("use color format 0x%x", videoColorFormat));
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, videoColorFormat);
            // The I-frame interval is in seconds, so at 25 fps a key frame comes about every 625
            // frames.
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 25);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            // Cached output buffers; refreshed when dequeueOutputBuffer reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            encoderOutputBuffers = mediaCodec.getOutputBuffers();
            return true;
        } catch (Exception e) {
            Log.w(TAG, "open h264 encoder failed");
            // Any failure, including from createEncoderByType or configure, is reported as this
            // exception; encodeH264 turns it into a null result.
            throw new TranscodeNativeException("open h264 encoder failed");
        }
    }

    /**
     * Feeds one raw I420 frame and returns null on failure, an empty array when no output is ready
     * yet, or Annex-B H.264 bytes. The YUV size must match width and height.
     */
    public byte[] encodeH264(byte[] yuv, int width, int height, long pts) {
        if (mediaCodec == null) {
            try {
                // Uses the bitrate stored by setVideoInfo. It is 0 if that was never called. A codec
                // that could not be configured is released, and the next frame tries again.
                if (!openH264Encoder(width, height, bitrate)) {
                    mediaCodec.release();
                    mediaCodec = null;
                }
            } catch (TranscodeNativeException e) {
                return null;
            }

            if (mediaCodec == null)
                return null;
        }

        // I420 YYYYUUVV -> NV12 YYYYUVUV (COLOR_FormatYUV420SemiPlanar)
        if (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == videoColorFormat) {
            // Example for 4x2 pixels (12 bytes): Y copies bytes 0 to 7, then the loop runs twice,
            // giving 8=U0, 9=V0, 10=U1, 11=V1 from source bytes 8, 10, 9, 11.
            byte[] tempBuffer = new byte[yuv.length];
            System.arraycopy(yuv, 0, tempBuffer, 0, yuv.length * 2 / 3);
            for (int i = 0; i < yuv.length * 1 / 6; i++) {
                tempBuffer[yuv.length * 2 / 3 + i * 2] =
                        yuv[yuv.length * 2 / 3 + i];
                tempBuffer[yuv.length * 2 / 3 + i * 2 + 1] =
                        yuv[yuv.length * 5 / 6 + i];
            }

            yuv = tempBuffer;
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            ByteBuffer[] encoderInputBuffers = mediaCodec.getInputBuffers();
            int inputBufferIndex = mediaCodec.dequeueInputBuffer(20000);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = encoderInputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                // A frame larger than the input buffer throws here and is caught below, giving
                // null.
                inputBuffer.put(yuv);
                // MediaCodec takes presentation time in microseconds, so pts is scaled by 1000,
                // e.g. 40 becomes 40000.
                mediaCodec.queueInputBuffer(inputBufferIndex, 0, yuv.length, pts * 1000, 0);

                while (true) {
                    // The encoder may hold several frames before its first output, so this waits
                    // at most 20 ms and the output comes with a later call.
                    int encoderStatus = mediaCodec.dequeueOutputBuffer(bufferInfo, 20000);
                    Log.i(TAG, "encoder status " + encoderStatus);

                    // Negative status values are the INFO codes handled here; any other value is
                    // an output buffer index.
                    switch (encoderStatus) {
                        case MediaCodec.INFO_TRY_AGAIN_LATER:
                            Log.i(TAG, "why tell me try again later?");
                            return new byte[0];

                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            // The new format is read but not kept; the caller gets an empty array
                            // for this frame.
                            mediaCodec.getOutputFormat();
                            Log.i(TAG, "output format changed");
                            return new byte[0];

                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            encoderOutputBuffers = mediaCodec.getOutputBuffers();
                            Log.i(TAG, "output buffer changed");
                            continue;
                    }

                    ByteBuffer outputBuffer = encoderOutputBuffers[encoderStatus];
                    if (outputBuffer == null) {
                        Log.w(TAG, "output buffer is null");
                        return null;
                    }

                    // Copies bufferInfo.size bytes from the buffer's current position.
                    byte[] rv = new byte[bufferInfo.size];
                    outputBuffer.get(rv);

                    ByteBuffer outputData = ByteBuffer.wrap(rv);
                    // Only the first codec-config buffer is captured; it is released and the loop
                    // continues to wait for the frame data.
                    if (spsppsBuffer == null && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        if (outputData.getInt() == 0x01) {
                            spsppsBuffer = rv;
                        }

                        String s = "";
                        for (byte item : rv) {
                            s += String.format("0x%02x ", item);
                        }

                        Log.i(TAG, "got sps pps " + s);
                        mediaCodec.releaseOutputBuffer(encoderStatus, false);
                        continue;
                    }

                    // is key frame, add sps pps
                    if ((rv[4] & 0x1f) == 0x05) {
                        // The byte after the 4-byte start code holds the NAL type in its low 5
                        // bits; type 5 is IDR, e.g. 0x65 & 0x1f = 5.
                        byte[] fullData = new byte[rv.length + spsppsBuffer.length];

                        System.arraycopy(spsppsBuffer, 0, fullData, 0, spsppsBuffer.length);
                        System.arraycopy(rv, 0, fullData, spsppsBuffer.length, rv.length);
                        Log.i(TAG, "got key frame");
                        mediaCodec.releaseOutputBuffer(encoderStatus, false);
                        // Each key frame carries SPS/PPS in front, so it can be decoded without
                        // earlier output.
                        return fullData;
                    }

                    Log.i(TAG, "got non key frame");
                    mediaCodec.releaseOutputBuffer(encoderStatus, false);
                    return rv;
                }
            }

            // No input buffer was free within 20 ms, so this frame is dropped and an empty array
            // returned.
            Log.w(TAG, "dequeue input buffer failed, skip one frame");
            return new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "encode h264 failed");
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Exceptions from release, such as the one thrown when the handle is already zero, are
        // swallowed here.
        super.finalize();
        try {
            release();
        } catch (Exception e) {

        }
    }

    /**
     * Order matters: the event thread must stop before the handle it polls is freed.
     */
    public void release() throws TranscodeNativeException {
        if (transcodeThread != null) {
            transcodeThread.interrupt();
            // The handle is freed below, so the event thread must first leave its native poll,
            // which returns within 1000 ms.
            if (transcodeThread != Thread.currentThread()) {
                try {
                    transcodeThread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }

        // A second release throws here because the handle was zeroed by the first.
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");

        try {
            // The native transcode is asked to stop before its handle is freed.
            native_interruptTranscode(nativeHandler);
            if (native_release(nativeHandler) != 0)
                throw new TranscodeNativeException("native handler is null");
        } finally {
            // Zeroed in finally, so later calls throw even if native release reported an error.
            nativeHandler = 0;
        }
    }

    public boolean setAudioInfo(int type, int bitrate) throws TranscodeNativeException {
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");

        // A native return of 0 is treated as success here and in the other setters.
        return native_setAudioInfo(nativeHandler, type, bitrate) == 0;
    }

    public boolean setVideoInfo(int resize, int width, int height, int bitrate, int ratio) throws TranscodeNativeException {
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");
        // Stored before the native call, so encodeH264 uses it even if the native side rejects the
        // settings.
        this.bitrate = bitrate;
        return native_setVideoInfo(nativeHandler, resize, width, height, bitrate, ratio) == 0;
    }

    public boolean setOutputInfo(int format, String mode) throws TranscodeNativeException {
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");

        return native_setOutputInfo(nativeHandler, format, mode) == 0;
    }

    public boolean startTranscode(String file) throws TranscodeNativeException {
        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");

        // The event thread is started before the native call, so polling is already running when
        // the native side reports progress or completion.
        transcodeThread = new Thread(getEventTask);
        transcodeThread.start();

        return native_startTranscode(nativeHandler, file) == 0;
    }

    public boolean interruptTranscode() throws TranscodeNativeException {
        // Stops event polling first, then asks the native transcode to stop.
        if (transcodeThread != null)
            transcodeThread.interrupt();

        if (nativeHandler == 0)
            throw new TranscodeNativeException("native handler is null");
        return native_interruptTranscode(nativeHandler) == 0;
    }

    /**
     * May be set at any time; the event thread waits until both this and a handle are present.
     */
    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Native handles are ints, with 0 meaning none; native_getEvent takes a wait time in
     * milliseconds.
     */
    private native int native_create(boolean userMediaCodec);
    private native int native_release(int handler);
    private native int native_setAudioInfo(int handler, int type, int bitrate);
    private native int native_setVideoInfo(int handler, int resize, int width, int height, int bitrate, int ratio);
    private native int native_setOutputInfo(int handler, int format, String path);
    private native int native_startTranscode(int handler, String file);
    private native int native_interruptTranscode(int handler);
    private native int [] native_getEvent(int handler, int ms);
}
