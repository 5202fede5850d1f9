/*
 * Captures camera preview frames in NV21 format and microphone PCM, and passes both to an AVMuxer
 * configured with size, bitrate and a mux URL. The camera opens in one of two ways: when the
 * SurfaceView's surface is created, or at once in the SurfaceHolder constructors. Each preview
 * frame is handed to the muxer once it exists, and its buffer is then returned to the camera. A
 * background thread reads audio while recordingAudio is set. The mux is created only by init,
 * which reads muxURL, so the order is setMuxUrl, then init, then start, then stop.
 */
package com.norrebex.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class AvStreamMeetingMux {
	/**
	 * The camera fills only buffers queued with addCallbackBuffer, so these five rotate: each is
	 * handed back after its frame is processed.
	 */
	private final int previewBufferCount = 5;

	private final String TAG = "AVMuxer";

	private Context context;

	/**
	 * Integer division, so at 15 fps this is 66 ms.
	 */
	private int framePeriod;

	private boolean isInitVideo = false;
	private boolean isInitAudio = false;

	private int previewWidth = 640;
	private int previewHeight = 480;

	private int previewFrameRate = 15;

	private SurfaceView previewView = null;
	private Camera camera = null;
	private SurfaceHolder previewHolder = null;
	private MediaCodec h264VideoEncodec = null;

	private int cameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;

	private AudioRecord audioRecord = null;
	private int audioRecordSamples = 16000;
	private int audioRecordChannel = AudioFormat.CHANNEL_IN_MONO;
	private int audioRecordSource = MediaRecorder.AudioSource.MIC;
	private int audioRecordFormat = AudioFormat.ENCODING_PCM_16BIT;
	private short[] audioRecordBuffer = null;
	private int audioRecordBufferSize = 0;
	private boolean recordingAudio = false;
	private AudioRecordThread audioThread = null;

	private AVMuxer mux = null;
	/**
	 * These start from the preview defaults; only the six-argument constructor changes both sets
	 * together.
	 */
	private int muxVideoWidth = previewWidth;
	private int muxVideoHeight = previewHeight;
	private int muxVideoFrameRate = previewFrameRate;
	private int muxVideoBitRate = 512000;
	private int muxVideoGOP = 10;
	private int muxAudioBitrate = 32000;
	private int muxAudioChannels = 1;
	private int muxAudioSamples = 16000;
	private String muxURL = "";

	private int yuvListSize = 25;
	private ArrayBlockingQueue<byte[]> YUVQueue = new ArrayBlockingQueue<byte[]>(yuvListSize);

	private AvcEncoder h264Enc = null;
	private byte[] h264buf = null;
	private FileOutputStream h264file = null;

	/**
	 * When this is false, initMpegMux passes h264sw = 1 to the muxer.
	 */
	private boolean useHardwareEncoder = false;

	MediaCodec mMediaCodec;
	NV21Convertor mConvertor;
	
	long lastTime = 0;
	long timeDiff = 0;
	
	/**
	 * Registered only by the SurfaceView constructor, which ties the camera's lifetime to the
	 * view's surface.
	 */
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.release();
				camera = null;

			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				camera.setPreviewDisplay(holder);
				Camera.Parameters parameters = camera.getParameters();
				parameters.getSupportedPreviewFpsRange();
				parameters.getSupportedPreviewSizes();
				String supportSizes = parameters.flatten();
				Log.i("i", supportSizes);

				// Camera.setParameters throws a RuntimeException for an unsupported preview size;
				// it is caught below and only logged.
				parameters.setPreviewSize(previewWidth, previewHeight);
				parameters.setPreviewFormat(ImageFormat.NV21);
				camera.setParameters(parameters);
				
				// With lastTime at zero, the first frame's timeDiff equals the current epoch
				// milliseconds, not an interval.
				lastTime = 0L;
				timeDiff = 0L;

				// NV21 frames take width * height * 3 / 2 bytes
				for (int i = 0; i < previewBufferCount; i++) {
					byte[] buf = new byte[previewWidth * previewHeight * 3 / 2];
					camera.addCallbackBuffer(buf);
				}

				camera.setPreviewCallbackWithBuffer(previewCallback);
				camera.startPreview();
				Log.d(TAG, "camera is start preview");
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d(TAG, ex.toString());
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}
	};

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		byte[] mPpsSps = new byte[0];
		String path = "/sdcard/test2.264";

		public void putYUVData(byte[] buffer, int length) {
			// Once ten frames are held, the oldest is dropped, so the queue stays well under its
			// capacity of 25 and add never throws.
			if (YUVQueue.size() >= 10) {
				YUVQueue.poll();
			}
			YUVQueue.add(buffer);
		}
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Log.d(TAG, "onPreviewFrame is called dataSize:" + data.length);
			long start = System.currentTimeMillis();
			// Time since the previous callback; at 15 fps this is about 66 ms.
			timeDiff = start - lastTime;
			
			lastTime = System.currentTimeMillis();

			// Frames before init() are not written, because mux stays null until then; the holder
			// constructors start the preview before init() can be called.
			if (mux != null) {
				// The full NV21 buffer is passed; at 640x480 that is 640 * 480 * 3 / 2 = 460800
				// bytes.
				mux.writeVideoPacket(data, data.length, muxVideoWidth, muxVideoHeight, 0);
			}
			
			// hand the buffer back to the camera for reuse
			camera.addCallbackBuffer(data);
		}
	};

	public AvStreamMeetingMux(Context context, SurfaceView previewView) {
		this.context = context;
		this.previewView = previewView;
		framePeriod = 1000 / previewFrameRate;
		// The camera opens once the view's surface exists, and is released when it goes.
		previewView.getHolder().addCallback(surfaceCallback);
	}

	/**
	 * The camera opens here with cameraID, so setCameraID only affects later openCamera calls.
	 */
	public AvStreamMeetingMux(Context context, SurfaceHolder previewHolder) {
		this.context = context;
		framePeriod = 1000 / previewFrameRate;
		this.previewHolder = previewHolder;
		this.openCamera();
	}

	public AvStreamMeetingMux(Context context, SurfaceHolder previewHolder,
			int frameWidth, int frameHeight, int bitRate, boolean soft) {
		this.context = context;
		framePeriod = 1000 / previewFrameRate;
		this.previewHolder = previewHolder;
		this.previewWidth = frameWidth;
		this.previewHeight = frameHeight;

		this.muxVideoWidth = frameWidth;
		this.muxVideoHeight = frameHeight;
		this.muxVideoBitRate = bitRate;
		// The soft flag is inverted: soft = true selects h264sw = 1 in initMpegMux.
		this.useHardwareEncoder = !soft;
		openCamera();
	}

	private int initMpegMux() {
		int h264sw = 0;
		if (!useHardwareEncoder) {
			h264sw = 1;
		}
		mux = new AVMuxer();
		mux.setVideoAttr(muxVideoWidth, muxVideoHeight, muxVideoFrameRate,
				muxVideoGOP, muxVideoBitRate, h264sw);
		mux.setAudioAttr(muxAudioBitrate, muxAudioSamples, muxAudioChannels);
		// The URL is read only here, so a setMuxUrl call made after init has no effect on this
		// mux.
		mux.setMuxUrl(muxURL);
		return 0;
	}

	/**
	 * Returns -1 if the encoder fails to open or the output file cannot be created, and 0
	 * otherwise.
	 */
	private int initAvcEncoder() {

		h264buf = new byte[muxVideoWidth * muxVideoHeight * 3 / 2];

		h264Enc = new AvcEncoder(muxVideoWidth, muxVideoHeight,
				muxVideoFrameRate, muxVideoBitRate);

		if (h264Enc.open() < 0) {
			Log.d(TAG, "initAvcEncoder error");
			return -1;
		}

		try {
			h264file = new FileOutputStream("/sdcard/camera.264", false);

		} catch (Exception e) {
			return -1;
		}

		return 0;

	}
	/**
	 * Builds an encoder from the EncoderDebugger result for the mux size: its encoder name, color
	 * format and NV21 converter. It uses a key-frame interval of one second. On IOException,
	 * mMediaCodec may be left null.
	 */
	private void initMediaCodec() {
		
        EncoderDebugger debugger = EncoderDebugger.debug(context, muxVideoWidth, muxVideoHeight);
        mConvertor = debugger.getNV21Convertor();
        try {
			mMediaCodec = MediaCodec.createByCodecName(debugger.getEncoderName());
			MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", muxVideoHeight, muxVideoWidth);
			mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, muxVideoBitRate);
			mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, muxVideoFrameRate);
			mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,debugger.getEncoderColorFormat());
			mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			mMediaCodec.configure(mediaFormat, null, null,MediaCodec.CONFIGURE_FLAG_ENCODE);
			mMediaCodec.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Always returns 0, even when opening or configuring the camera fails.
	 */
	public int openCamera() {
		try {
			camera = Camera.open(cameraID);
			camera.setPreviewDisplay(previewHolder);
			Camera.Parameters parameters = camera.getParameters();
			parameters.getSupportedPreviewFpsRange();
			parameters.getSupportedPreviewSizes();
			
			String supportSizes = parameters.flatten();
			Log.i("i", supportSizes);

			parameters.setPreviewSize(previewWidth, previewHeight);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
			
			lastTime = 0L;
			timeDiff = 0L;

			// NV21 frames take width * height * 3 / 2 bytes
			for (int i = 0; i < previewBufferCount; i++) {
				byte[] buf = new byte[previewWidth * previewHeight * 3 / 2];
				camera.addCallbackBuffer(buf);
			}

			camera.setPreviewCallbackWithBuffer(previewCallback);
			camera.startPreview();
			Log.d(TAG, "camera is start preview");
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, ex.toString());
		}

		return 0;
	}

	/**
	 * The mux is built whether or not video is requested; the flags are only stored, and start and
	 * stop read isInitAudio.
	 */
	public void init(boolean video, boolean audio) {
		initMpegMux();
		if (audio) {
			initAudioRecord();
		}

		isInitAudio = audio;
		isInitVideo = video;
	}

	public void setMuxUrl(String url) {
		muxURL = url;
	}

	public void setMute(boolean flag) {
		mux.setMute(flag);
	}

	public void setCameraID(int cameraid) {
		this.cameraID = cameraid;
	}

	class AudioRecordThread extends Thread {
		@Override
		public void run() {
			super.run();
			while (recordingAudio) {
				// Fills up to audioRecordBufferSize shorts and returns the count read, or a
				// negative error code. That value is passed to the mux as both size arguments.
				int read = audioRecord.read(audioRecordBuffer, 0,
						audioRecordBufferSize);
				int audioChannel = 1;
				// Derived from the channel mask: mono gives 1, stereo gives 2, and any other mask
				// keeps the default of 1.
				if (audioRecordChannel == AudioFormat.CHANNEL_IN_MONO) {
					audioChannel = 1;
				} else if (audioRecordChannel == AudioFormat.CHANNEL_IN_STEREO) {
					audioChannel = 2;
				}
				mux.writeAudioPcmData(audioRecordBuffer, read, read,
						audioChannel, audioRecordSamples);

				Log.d(TAG, "Audio:read:" + read);

			}
		}

	}

	public int initAudioRecord() {
		// Both the sample array length and the AudioRecord buffer use this minimum size for 16000
		// Hz, mono, 16-bit.
		audioRecordBufferSize = AudioRecord.getMinBufferSize(
				audioRecordSamples, audioRecordChannel, audioRecordFormat);
		audioRecordBuffer = new short[audioRecordBufferSize];
		audioRecord = new AudioRecord(audioRecordSource, audioRecordSamples,
				audioRecordChannel, audioRecordFormat, audioRecordBufferSize);
		audioThread = new AudioRecordThread();
		return 0;
	}

	public void startAudioRecord() {
		// The flag is set before the thread starts; otherwise the loop would exit at once. A
		// Thread can be started only once, so recording again needs a new thread from
		// initAudioRecord.
		recordingAudio = true;
		audioRecord.startRecording();
		audioThread.start();
	}

	public void stopAudioRecord() {
		// Clearing the flag ends the loop after its current read; the AudioRecord is stopped but
		// not released.
		recordingAudio = false;
		audioRecord.stop();
	}

	public int start() {

		if (isInitAudio) {
			startAudioRecord();
		}
		// The muxer is started after audio capture, so the first PCM reads may arrive before
		// startMux.
		mux.startMux();

		return 0;
	}

	private int getDegree() {
		// context must be an Activity, or this cast throws ClassCastException.
		int rotation = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

	public void stop() {

		// Audio stops first, then the camera, then the muxer, so neither capture source writes
		// after stopMux.
		if (isInitAudio) {
			stopAudioRecord();
		}
		// The camera may already be closed (its surface destroyed, or it failed to open); it is
		// null afterwards.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		mux.stopMux();
	}
}
