/*
 * Captures microphone audio and streams it to a TCP server as G.711 A-law frames on a background
 * thread, with a nested codec class that converts between 16-bit linear PCM and A-law bytes.
 * start() launches one worker, stop() interrupts it, and mute() swaps the captured samples for
 * silence without stopping the stream. The worker connects, writes a text header carrying the
 * session id, then loops reading 8 kHz mono samples, cutting them into 160-sample frames, encoding
 * each and writing it behind a 3-byte header. Success and failure are reported through
 * StatusListener on the worker thread, and the worker releases the recorder and socket and clears
 * its thread reference when it ends.
 */
package com.norrebex.cloudvideo.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class CameraTalk {
    /**
     * Value written into the second byte of every audio frame header.
     */
    private static final int AUDIO_STREAM_TYPE_G711A = 0;

    private final String TAG = getClass().getName();

    private Context context;
    private String serverHost;
    private int serverPort, audioType;
    private String sessionId;
    private StatusListener listener;
    private boolean mute;
    /**
     * Set by start() and reset to null by the worker as its last step, so start() only launches a
     * new worker once the previous one has finished.
     */
    private Thread workThread = null;

    /**
     * Callbacks are invoked on the worker thread, not the caller's thread.
     */
    public interface StatusListener {
        void onStartSuccess(CameraTalk client);

        void onStartFail(CameraTalk client);

        void onTransportFail(CameraTalk client);
    }

    public CameraTalk(String serverHost, int serverPort, int audioType, String sessionId, Context context) {
        this.serverHost = serverHost;
        this.serverPort = serverPort;
        this.audioType = audioType;
        this.sessionId = sessionId;
        this.context = context;
    }

    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing while a worker already exists.
     */
    public void start() {
        if (workThread == null) {
            workThread = new Thread(new AudioWorkTask());
            workThread.start();
        }
    }

    /**
     * Only requests the end: the worker notices the interrupt at its next loop check, then
     * performs its own cleanup.
     */
    public void stop() {
        synchronized (CameraTalk.this) {
            if (workThread != null) {
                workThread.interrupt();
            }
        }
    }

    /**
     * Read by the worker for every frame; while true, frames of silence are still sent, so the
     * connection stays active.
     */
    public void mute(boolean mute) {
        this.mute = mute;
    }

    private class AudioWorkTask implements Runnable {
        @Override
        public void run() {
            int count, readLen, bufferSize;
            AudioManager audioManager;
            AudioRecord audioRecord;
            Socket clientSocket;
            SocketAddress socketAddress;
            OutputStream outputStream = null;
            byte[] alawData, toSend;
            short[] buffer, cutData;

            // Switching to communication mode with the speakerphone on routes audio for a two-way
            // call before recording begins.
            audioManager =  (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);

            // The minimum buffer size is used both as the recorder buffer and as the number of
            // samples requested per read.
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            buffer = new short[bufferSize];
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            clientSocket = new Socket();
            socketAddress = new InetSocketAddress(serverHost, serverPort);

            Log.i(TAG, "start connect to server " + serverHost + ":" + serverPort);
            try {
                // Waits at most 5000 ms for the connection; a failure skips straight to cleanup
                // after onStartFail.
                clientSocket.connect(socketAddress, 5000);
                try {
                    clientSocket.setSoTimeout(5000);
                    try {
                        outputStream = clientSocket.getOutputStream();
                        if (listener != null) listener.onStartSuccess(CameraTalk.this);
                        // Audio is sent only after the header write succeeds; otherwise the task
                        // ends after reporting a transport failure.
                        boolean headSent = false;
                        try {
                            String head;

                            head = "evmTcp:EG" + sessionId + "\r\n\r\n";
                            outputStream.write(head.getBytes("UTF-8"));
                            headSent = true;
                        } catch (Exception e) {
                            Log.e(TAG, "send head data fail");
                            if (listener != null) listener.onTransportFail(CameraTalk.this);
                        }
                        if (headSent) {
                            short[] audioData;

                            // Holds samples left over from the last read (fewer than 160) plus one
                            // full read, so two read buffers of space are allocated.
                            cutData = new short[bufferSize * 2];
                            readLen = 0;
                            audioData = new short[160];
                            alawData = new byte[160];
                            // 3 header bytes followed by 160 A-law bytes, one byte per sample.
                            toSend = new byte[163];
                            audioRecord.startRecording();
                            // The interrupt from stop(), or from a send failure below, ends this
                            // loop.
                            while (!workThread.isInterrupted()) {
                                count = audioRecord.read(buffer, 0, bufferSize);
                                // A negative count is an error code from the recorder and is
                                // skipped without touching the buffered samples.
                                if (count >= 0) {
                                    System.arraycopy(buffer, 0, cutData, readLen, count);
                                    readLen += count;
                                    // count now means how many buffered samples have been sent in
                                    // this pass.
                                    count = 0;
                                    // send the buffered samples in frames of 160
                                    while (count + 160 <= readLen) {
                                        try {
                                            // Header is '$', the stream type, and 0xa0 (160),
                                            // which matches the payload length.
                                            toSend[0] = "$".getBytes("UTF-8")[0];
                                            toSend[1] = AUDIO_STREAM_TYPE_G711A;
                                            toSend[2] = (byte) 0xa0;
                                            if (mute) {
                                                Arrays.fill(audioData, (short) 0);
                                            } else {
                                                System.arraycopy(cutData, count, audioData, 0, 160);
                                            }
                                            // 20 ms at 8000 Hz is 160 samples, which gives 160
                                            // encoded bytes.
                                            G711Code.G711aEncoder(audioData, alawData, audioData.length);
                                            System.arraycopy(alawData, 0, toSend, 3, alawData.length);
                                            outputStream.write(toSend);
                                        } catch (Exception e) {
                                            Log.e(TAG, "send audio data fail");
                                            if (listener != null)
                                                listener.onTransportFail(CameraTalk.this);
                                            // Interrupting the thread makes the outer loop stop at
                                            // its next check after this inner loop breaks.
                                            workThread.interrupt();
                                            break;
                                        }
                                        count += 160;
                                    }
                                    // Example: with 400 samples buffered, two frames are sent,
                                    // count becomes 320, and the last 80 samples move to index 0
                                    // to start the next frame.
                                    readLen -= count;
                                    // keep the unsent samples at the start of the buffer
                                    System.arraycopy(cutData, count, cutData, 0, readLen);
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "get output stream fail");
                        if (listener != null) listener.onStartFail(CameraTalk.this);
                    }
                } catch (SocketException e) {
                    Log.e(TAG, "set socket timeout fail");
                    if (listener != null) listener.onStartFail(CameraTalk.this);
                }
            } catch (IOException e) {
                Log.e(TAG, "connect to server " + serverHost + ":" + serverPort + " fail");
                clientSocket = null;
                outputStream = null;
                if (listener != null) listener.onStartFail(CameraTalk.this);
            }
            // Reached on every path, whether the task failed or was stopped.
            Log.e(TAG, "end of send task " + serverHost + ":" + serverPort);
            audioRecord.stop();
            audioRecord.release();
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {

                }
            }
            if (clientSocket != null) {
                try {
                    clientSocket.close();
                } catch (IOException e) {

                }
            }
            // Locking on the same monitor as stop() keeps a concurrent stop() from interrupting a
            // reference while it is being cleared.
            synchronized (CameraTalk.this) {
                workThread = null;
            }
        }
    }

    /**
     * A-law values are XORed with 0x55 and use the sign bit 0x80 for non-negative input, so
     * encoding and decoding mirror each other.
     */
    public static class G711Code {
        private static final int SIGN_BIT = 0x80;       //符号位
        private static final int QUANT_MASK = 0xf;      //量化位
        private static final int SEG_SHIFT = 4;         //段（指数位）偏移位数
        private static final int SEG_MASK = 0x70;       //段（指数位）掩码

        //对应各段的最大值
        static short seg_end[] = {0xFF, 0x1FF, 0x3FF, 0x7FF,
                0xFFF, 0x1FFF, 0x3FFF, 0x7FFF};

        //通过量值查询其所在段
        static short search(short val, short[] table, short size) {
            // Returns the index of the first table entry that is at least val, or size when val is
            // larger than every entry.
            short i;
            for (i = 0; i < size; i++) {
                if (val <= table[i])
                    return i;
            }
            return size;
        }

        /*************************************************
         Function:    			linear2alaw
         Description:              将一个16位线性PCM值转换为8位A律

         参数:
         PCM_val:      16位线性PCM值
         return:
         *************************************************/
        static byte linear2alaw(short PCM_val) {
            short mask;						//符号位掩码
            short seg;						//段（指数位）值
            char aval;						//转换后的A律值
            // Negative input is folded to its magnitude minus one, so -1 encodes like 0 with the
            // negative mask.
            if (PCM_val >= 0) {
                /* 符号位为1 */
                mask = 0xD5;		/*原本应该是mask |= 0x80, 但这里有0x55 异或,对信号
							的偶数位求反*/
            } else {
                /* 符号位为0 */
                mask = 0x55;
                // If the result is still negative it is clamped to 32767.
                PCM_val = (short) (-PCM_val - 1);
                if (PCM_val < 0)
                    PCM_val = 32767;
            }

            // The segment is the exponent: values up to 0xFF fall in segment 0, up to 0x1FF in
            // segment 1, and so on.
            seg = search(PCM_val, seg_end, (short) 8);	/* 通过数值获得段（指数位）值 */

            /* 转换PCM为A律 */
            if (seg >= 8) /* 越限 */
                return (byte) (0x7F ^ mask);
            else {
        /* 组装段（指数位）和段内（量化位）值 */
                aval = (char) (seg << SEG_SHIFT);
                // Segments 0 and 1 share the same step size of 16, so both take bits 4 to 7;
                // higher segments shift by seg + 3.
                if (seg < 2)	//指数位为1及其以下时量化位得到加强
                    aval |= (PCM_val >> 4) & QUANT_MASK;
                else
                    aval |= (PCM_val >> (seg + 3)) & QUANT_MASK;
                // Example: 1000 falls in segment 2, giving 0x20 | ((1000 >> 5) & 0xF) = 0x2F, and
                // 0x2F ^ 0xD5 = 0xFA.
                return (byte) (aval ^ mask);
            }
        }

        /*************************************************
         Function:    			G711aEncoder
         Description:              将 PCM_buf 所指数据转换为A律编码，转换后的数据存储至 Alaw_buf，
         共转换转换 length 个值

         参数:
         PCM_buf:      待转换的PCM数据
                Alaw_buf:     转换后的A律数据
                length        转换个数
         return:
         *************************************************/
        public static void G711aEncoder(short[] PCM_buf, byte[] Alaw_buf, int length) {
            // Alaw_buf must hold at least length entries; each sample maps to exactly one byte.
            int i;
            for (i = 0; i < length; i++) {
                Alaw_buf[i] = linear2alaw(PCM_buf[i]);
            }
        }

        /*************************************************
         Function:    			G711aDecoder
         Description:              将 Alaw_buf 所指数据转换为PCM编码(有符号16位线性值)，转换后的数据存储至 PCM_buf，
         共转换转换 length 个值

         参数:
         Alaw_buf:     待转换的A律数据
                PCM_buf:      转换后的PCM数据
                length        转换个数
                return:
         *************************************************/
        public static void G711aDecoder(short[] PCM_buf, byte[] Alaw_buf, int length) {
            // Same argument order as the encoder, PCM first, but the data flows from Alaw_buf into
            // PCM_buf.
            int i;
            for (i = 0; i < length; i++) {
                PCM_buf[i] = alaw2linear(Alaw_buf[i]);
            }
        }

        /*************************************************
         Function:    			alaw2linear
         Description:              将一个字节的A律值转换为16位线性PCM值

         参数:
         alaw:         单字节A律值
                return:
         *************************************************/
        static short alaw2linear(byte alaw) {
            short i;
            short seg;
            // Undoes the even-bit inversion applied by the encoder's mask.
            alaw ^= 0x55;

        /* 组装符号位，量化位和段内移位值 */
            i = (short) ((alaw & 0x0F) << 4);
            // Bits 4 to 6 hold the segment and the low four bits hold the step within it.
            seg = (short) ((alaw & 0x70) >> 4);

            /* 组装完整的线性PCM值 */
            switch (seg) {
                // Each case adds half a step, so the output sits at the middle of the quantization
                // interval.
                case 0:
                    i += 8;
                    break;
                case 1:
                    i += 0x108;
                    break;
                default:
                    i += 0x108;
                    i <<= seg - 1;
                    break;
            }
            // Example: 0xFA becomes 0xAF, giving i = 0xF0 + 0x108 = 504, shifted once to 1008,
            // positive because bit 0x80 is set.
            return ((alaw & 0x80) != 0) ? i : (short) -i; /* 是否求负(alaw头一位为1，代表正) */

        }
    }
}
