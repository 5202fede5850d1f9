/*
 * Wraps an Android MediaCodec H.264 encoder that takes NV21 camera frames and returns an Annex B
 * byte stream. open() picks the first color format that the first listed AVC encoder accepts, then
 * configures and starts the codec. encode() or encode_test() then feed in one frame and drain the
 * output, and close() stops and releases the codec. encode() first rearranges the frame's chroma
 * to suit the chosen format. The codec-config output is kept in spsppsBuffer and copied ahead of
 * every IDR slice that either encode method returns.
 */
package com.norrebex.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import junit.framework.Assert;

public class AvcEncoder
{
	public int videoWidth = 1280;
	public int videoHeight = 720;
	public int frameRate = 25;
	/**
	 * Set by open() from selectVideoYuvFormat() and read by encode() to choose the chroma
	 * rearrangement. It stays 0 until open() runs.
	 */
	private int colorFormat = 0;
	private String TAG = "AvcEncoder";
    private MediaCodec mediaCodec = null;
    private String videoMime = MediaFormat.MIMETYPE_VIDEO_AVC;
    private int videoRate = 1000000;
	/**
	 * Passed as KEY_I_FRAME_INTERVAL, which MediaFormat reads in seconds, so 1 asks for about one
	 * keyframe per second.
	 */
	private int keyFrameInterval =	1;
 	/**
 	 * Holds the codec-config bytes, which begin with a 4-byte start code. Both encode methods
 	 * share it. It is null until a config buffer passes the start-code check.
 	 */
 	private byte[] spsppsBuffer = null;

 	/**
 	 * Gates the per-buffer debug logs in both encode paths.
 	 */
 	private boolean VERBOSE = false;
	/**
	 * encode_test() increments this only for IDR outputs, while encode() increments it for every
	 * frame it queues.
	 */
	private int frameCount = 0;
	private FileOutputStream h264file = null;
	/**
	 * Only stores the settings. No codec exists until open() is called.
	 */
	public AvcEncoder(int vWidth, int vHeight, int fps, int vRate)
	{
		videoWidth = vWidth;
		videoHeight = vHeight;
		frameRate = fps;
		videoRate = vRate;
		Log.d(TAG, String.format("AvcEncoder is called w= %d h = %d fps = %d, rate = %d", vWidth, vHeight, frameRate, videoRate) );		
	}
	/**
	 * Returns 0 once the codec has started. Returns -1 when no candidate color format is supported
	 * or when creating or configuring the codec throws.
	 */
	public int open()
	{
		try{			
			// Opened in truncating mode. A failure is swallowed and leaves h264file null.
			h264file = new FileOutputStream("/sdcard/camera.264" , false);	
		}catch(Exception e){			
		}

	    Log.d(TAG, "open is called");
		try
		{			
			colorFormat = selectVideoYuvFormat();
			if(colorFormat < 0)	{
				Log.e(TAG, "unsupport color format");
				return -1;
			}
			
			// Only logs which format was picked. It cannot see any other value, since
			// selectVideoYuvFormat() returns only these four.
			switch (colorFormat)
			{
				case MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888:
					Log.i(TAG, "COLOR_Format32bitARGB8888");
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
					Log.i(TAG, "COLOR_FormatYUV420Planar");
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
					Log.i(TAG, "COLOR_FormatYUV420SemiPlanar");
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr:
					Log.i(TAG, "COLOR_FormatYCbYCr");
					break;
			}

			mediaCodec = MediaCodec.createEncoderByType(videoMime);
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(videoMime, videoWidth, videoHeight);
			
	        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, videoRate);
	        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
	        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
	        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);

	        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
	        // The intra refresh period is given in frames.
	        mediaFormat.setInteger(MediaFormat.KEY_INTRA_REFRESH_PERIOD, 5);
	        // The later setInteger overwrites the earlier one, so VBR is the bitrate mode the codec
	        // gets.
	        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);  

            // With no surface and no crypto, frames must arrive through input ByteBuffers, as both
            // encode methods do.
            mediaCodec.configure(mediaFormat, null, null,MediaCodec.CONFIGURE_FLAG_ENCODE);
	        mediaCodec.start();	        
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return -1;
		}
  
		return 0;
	}
	/**
	 * Returns -1 if stop or release throws, which includes the case where open() never created the
	 * codec.
	 */
	public int close()
	{		
		try {
			Log.d(TAG, "Close AvCodec call start!!!!");
			mediaCodec.stop();
			mediaCodec.release();
		} catch(Exception e){
			Log.d(TAG,e.getMessage());
			e.printStackTrace();			
			return -1;
		}

		return 0;
	}
    //I420 is YYYYYYYY UU VV
    //NV21 is YYYYYYYY VUVU
    public byte[] nv21ToI420(byte[] data, int width, int height ){
        byte[] ret = new byte[width*height*3/2];
        int total = width*height;

        // Three buffers wrap the one array, each with its own position, so successive puts fill
        // each plane independently.
        ByteBuffer bufferY = ByteBuffer.wrap(ret, 0, total);
        ByteBuffer bufferU = ByteBuffer.wrap(ret, total, total/4);
        ByteBuffer bufferV = ByteBuffer.wrap(ret, total+total/4, total/4);

        bufferY.put(data, 0, total);
        for (int i=total; i<data.length; i+=2) {
        	bufferV.put(data[i]);  
        	bufferU.put(data[i+1]);    
        }
              
        return ret;
    }
        
    /**
     * Queues one frame stamped with wall-clock microseconds, then drains every available output
     * into data. It returns the total number of bytes written, or -1. Unlike encode(), it does no
     * chroma rearrangement and ignores frameLength, and data must be large enough for everything
     * drained.
     */
    public int encode_test(byte[] frame,int frameLength, byte[] data)
	{
		int ret = 0;

		final long kTimeOutUs = 500000;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	
		ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();

		try
		{
			
			ByteBuffer[] byteBuffers = mediaCodec.getInputBuffers();
			// Waits at most 20 ms for an input buffer. On timeout nothing is queued and 0 is
			// returned.
			int inputBufIndex = mediaCodec.dequeueInputBuffer(20000);
			if (inputBufIndex >= 0)
			{
				ByteBuffer buffer = byteBuffers[inputBufIndex];
				// A failed assertion throws an Error, which the Throwable handler below turns into
				// -1.
				Assert.assertTrue(buffer.capacity() >= frame.length);
				buffer.clear();
				buffer.put(frame);	

				mediaCodec.queueInputBuffer(inputBufIndex, 0, frame.length, System.currentTimeMillis() * 1000, 0);
				
				// Waits up to half a second for the first output.
				int encoderStatus = mediaCodec.dequeueOutputBuffer(info, kTimeOutUs);

				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
				{
					if (VERBOSE) Log.d(TAG, "no output from encoder available");
					
				}
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					encoderOutputBuffers = mediaCodec.getOutputBuffers();
					if (VERBOSE) Log.d(TAG, "encoder output buffers changed");
				}
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					MediaFormat newFormat = mediaCodec.getOutputFormat();
					if (VERBOSE) Log.d(TAG, "encoder output format changed: " + newFormat);
					
				}
				else if (encoderStatus < 0)
				{
					Log.d(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
					
				}
				else
				{
					// The drain ends when dequeue returns any negative status, including a timeout
					// or a format or buffer change.
					while(encoderStatus >= 0) {
						ByteBuffer outBuffer = encoderOutputBuffers[encoderStatus];
						if (outBuffer == null)
						{
							Log.d(TAG, "encoderOutputBuffer " + encoderStatus + " was null");
							return -1;
						}

						final byte[] chunk = new byte[info.size]; 		
						outBuffer.get(chunk); 

						ByteBuffer bb = ByteBuffer.wrap(chunk);
			
						if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
						{
							// keep SPS/PPS only when it starts with a 00 00 00 01 start code
							if (bb.getInt() == 1) {
								spsppsBuffer = new byte[chunk.length];
								System.arraycopy(chunk, 0, spsppsBuffer, 0, chunk.length);
							}
							// Setting size to zero keeps the config chunk out of data. The buffer
							// is still released below.
							info.size = 0;

						}
						else {
							boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM ) != 0;
							int flags = info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM;
							if (VERBOSE)
								Log.d(TAG, "passed " + info.size + " bytes to decoder"
										+ (endOfStream ? " (EOS)" : ""));
						}
				
						if (info.size != 0)
						{
							
							try
							{
								// IDR slice: prepend SPS/PPS
								if( (0x1f & chunk[4]) == 5)
								{
									byte[] newBuf = new byte[chunk.length + spsppsBuffer.length];
									System.arraycopy(spsppsBuffer, 0 , newBuf, 0, spsppsBuffer.length);
									System.arraycopy(chunk, 0, newBuf, spsppsBuffer.length, chunk.length);

									frameCount++;
									// Each output is appended after the earlier ones, and ret counts
									// all of them.
									System.arraycopy(newBuf, 0, data, ret, newBuf.length);
									ret += newBuf.length;

								} else {
									System.arraycopy(chunk, 0, data, ret, chunk.length);
									ret += chunk.length;
								}
								Log.i(TAG, String.format(" videoCount: %d", frameCount) );
							} catch(Exception e) {
								Log.e(TAG, e.getMessage());
							}
						}
						
						// Every dequeued buffer is released here, which returns it to the codec
						// for reuse.
						mediaCodec.releaseOutputBuffer(encoderStatus, false);
						encoderStatus = mediaCodec.dequeueOutputBuffer(info, kTimeOutUs);
					}							

				}
			} else {
				Log.i(TAG, "input buffer  not read");
			}


		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return -1;
		}

		Log.i(TAG, String.format(" h264Data: %d", ret) );
		return ret;
	}    
  
	/**
	 * Rearranges the frame's chroma, queues it with ptsMs as its timestamp, then copies at most
	 * one encoded output into outputData at offset 0. It returns that output's length, 0 when
	 * nothing came out, or -1 on failure.
	 */
	public int encode(byte[] frame, int frameLength, byte[] outputData, int ptsMs)
	{
		int ret = 0;
		final long kTimeOutUs = 10000;
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
	
		ByteBuffer[] encoderOutputBuffers = mediaCodec.getOutputBuffers();		 
		 		 
		long st = System.currentTimeMillis();
		// This is the Y-plane size. For 1280x720 it is 921600, and the interleaved chroma after it
		// holds lumaSize/2 bytes.
		int lumaSize = videoWidth * videoHeight;
		if(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == colorFormat) {	
			// Here frame is replaced by a new array, so the caller's array keeps its NV21 layout.
			// The other branch instead changes the caller's array in place.
			frame = nv21ToI420( frame, videoWidth, videoHeight ); 
		}else{
			// swap the interleaved chroma bytes in place (VU -> UV)
			for (int i = 0; i < lumaSize/4; i ++) {
				byte temp = frame[lumaSize+ 2*i];
				frame[lumaSize+ 2*i] = frame[lumaSize+ 2*i +1];
				frame[lumaSize+ 2*i +1] = temp;
			
			}

		}

		try
		{
			ByteBuffer[] byteBuffers = mediaCodec.getInputBuffers();
			// A timeout of -1 blocks until an input buffer is free.
			int inputBufIndex = mediaCodec.dequeueInputBuffer(-1);
			if (inputBufIndex >= 0)
			{
				ByteBuffer buffer = byteBuffers[inputBufIndex];
				Assert.assertTrue(buffer.capacity() >= frame.length);
				buffer.clear();
				buffer.put(frame);

				// Presentation time is in microseconds. From API 19 it is ptsMs times 1000,
				// so 40 gives 40000.
				if( Build.VERSION.SDK_INT < 19) {
					mediaCodec.queueInputBuffer(inputBufIndex, 0, frame.length, 0, 0);
				}else{
					mediaCodec.queueInputBuffer(inputBufIndex, 0, frame.length, 1000L * ptsMs, 0);
				}


				// Waits at most 10 ms, so a call can return 0 and its frame's output can appear
				// during a later call.
				int encoderStatus = mediaCodec.dequeueOutputBuffer(info, kTimeOutUs);				
			  	frameCount++;
				if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER)
				{
					if (VERBOSE) Log.d(TAG, "no output from encoder available");					
				}
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
				{
					encoderOutputBuffers = mediaCodec.getOutputBuffers();
					if (VERBOSE) Log.d(TAG, "encoder output buffers changed");
				}
				else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{
					MediaFormat newFormat = mediaCodec.getOutputFormat();
					if (VERBOSE) Log.d(TAG, "encoder output format changed: " + newFormat);
					
				}
				else if (encoderStatus < 0)
				{
					Log.d(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);

				}
				else
                {  

					while(encoderStatus >= 0) {					

						ByteBuffer outBuffer = encoderOutputBuffers[encoderStatus];
						if (outBuffer == null)
						{
							Log.d(TAG, "encoderOutputBuffer " + encoderStatus + " was null");
							return -1;
						}

						final byte[] chunk = new byte[info.size];
						outBuffer.get(chunk);

						ByteBuffer bb = ByteBuffer.wrap(chunk);
			
						// Config is captured only the first time. Once spsppsBuffer is set, later
						// config buffers take the else branch and are returned like ordinary data.
						if ((spsppsBuffer == null) && ((info.flags &
								MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0))
						{
							// keep SPS/PPS only when it starts with a 00 00 00 01 start code
							if (bb.getInt() == 1) {
								spsppsBuffer = new byte[chunk.length];
								System.arraycopy(chunk, 0, spsppsBuffer, 0, chunk.length);
							}
							info.size = 0;
						} else {
							boolean endOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
							int flags = info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM;
						
							if (VERBOSE)
								Log.d(TAG, "passed " + info.size + " bytes to decoder"
										+ (endOfStream ? " (EOS)" : ""));
						}

						if (info.size != 0)
						{							
							try
							{
								// IDR slice: prepend SPS/PPS
								if ((chunk[4] & 0x1f) == 5) { 
									byte[] newBuf = new byte[chunk.length + spsppsBuffer.length];
									System.arraycopy(spsppsBuffer, 0, newBuf, 0, spsppsBuffer.length);
									System.arraycopy(chunk, 0, newBuf, spsppsBuffer.length, chunk.length);
									
									// ret is overwritten rather than added to, because the loop
									// breaks after the first non-empty output.
									ret = newBuf.length;
								
									System.arraycopy(newBuf, 0, outputData, 0, ret);
								}
								else
								{
									ret = chunk.length;
									System.arraycopy(chunk, 0, outputData, 0, ret);
								}
								
							} catch(Exception e){
								Log.e(TAG, e.getMessage());
							}
						}							
						mediaCodec.releaseOutputBuffer(encoderStatus, false);

						// At most one non-empty output is returned per call. Empty buffers loop on
						// with a dequeue of at most 10 ms, as the encoder may need more input first.
						if(info.size != 0) {
							break;
						}

						encoderStatus = mediaCodec.dequeueOutputBuffer(info, kTimeOutUs);
					}

				}
			} else {
				Log.i(TAG, "input buffer  not read");
			}


		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return -1;
		}

		st = System.currentTimeMillis() - st;
		
		return ret;
	}
	
	/*****************************************************************************************
	 * function: NV21toI420SemiPlanar
	 * The planar formats have the Y component first with subsampled U and V components following. The interleaved formats 
	 * have Y separate but with U and V interleaved following them. Caution need to be taken when manipulating effects since
	 * the format is not consistent
	 *****************************************************************************************/
	 public void NV21toI420SemiPlanar(byte[] nv21bytes, byte[] i420bytes, int width, int height) 
	 {
		 int total = width * height;
		 System.arraycopy(nv21bytes, 0, i420bytes, 0, total);
	     for (int i = 0; i < total / 2; i += 2) {
	    	 int uIndex = total + i / 2;
	    	 int vIndex = uIndex + total / 4;
	    	 i420bytes[vIndex] = nv21bytes[total + i];
	    	 i420bytes[uIndex] = nv21bytes[total + i + 1];
	     }
	 }

    /**
     * Returns the first supported candidate in the order listed, semi-planar first and then
     * planar, or -1 if none matches.
     */
    private int selectVideoYuvFormat(){
        int[] colorFormats = { 
        		MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
        		MediaCodecInfo.CodecCapabilities.COLOR_Format32bitARGB8888,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr 
        };

        for (int i = 0; i < colorFormats.length; i++)
        {
            if (isSupportColorFormat(colorFormats[i])) 
            {                
				return colorFormats[i];
            }
        }
        
		return -1;
        
    }

    /**
     * Rescans the codec list on every call, so one selectVideoYuvFormat() call can scan it up to
     * four times.
     */
    private boolean isSupportColorFormat(int fmt){
    	
        MediaCodecInfo mci = null;
        int numberOfCodecs = MediaCodecList.getCodecCount();

        // mci is the first AVC encoder listed, the one createEncoderByType in open() tries first.
        // It is null if there is none.
        for (int i = 0 ; i < numberOfCodecs && mci == null; i++) 
        {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();
            if(codecInfo.isEncoder())
            {
                for (String type : codecInfo.getSupportedTypes()) 
                {
                    if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(type)) {
                        Log.e("app", "Using color format " + type);
                        mci = codecInfo;
                        break;
                    }
                }
            }
        }
        
        // Checks only the formats this one encoder reports for AVC and logs each one that does not
        // match before a match is found.
        MediaCodecInfo.CodecCapabilities capabilities = mci.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
        for(int i = 0; i < capabilities.colorFormats.length; i++)
        {
            int cmft = capabilities.colorFormats[i];
            if(cmft == fmt)
            {
                return true;
            }
            Log.i("h264", String.format("encoder %s supports color fomart %d", mci.getName(), cmft));
        }
        
        return false;
    } 
    
}
