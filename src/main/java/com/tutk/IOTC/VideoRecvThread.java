/*
 * Receives video frames for one channel of a camera session on a background thread, forwards them
 * to the camera's listeners, and decodes some of them into bitmaps for snapshots. The run loop
 * first waits until both the camera and channel session ids are non-negative and queues a stream
 * start request. It then pulls frames with avRecvFrameData2 and branches on the codec id parsed
 * from each frame's info header. Codec ids 78 and 76 go through an FFmpeg decoder created on the
 * first received frame, while id 79 is decoded directly by BitmapFactory. When requestStop clears
 * isRunning, the loop ends, a stream stop request is queued and the decoder is destroyed on a
 * separate thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.codec.avc.FFmpegDecoder;
import com.tutk.Logger.Glog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

final class VideoRecvThread extends Thread {
	/**
	 * Volatile because requestStop is called from another thread, while the startup wait and the
	 * main loop both poll this flag.
	 */
	private volatile boolean isRunning;
	final Camera mCamera;
	private ChannelState channel;
	private int frameWidth;
	private int frameHeight;
	private ByteBuffer bytebuffer;
	/**
	 * Held on the instance, so the first-I-frame notice for codec id 76 is sent at most once per
	 * thread object.
	 */
	private boolean firstIFramePending;
	/**
	 * Handle returned by FFmpegDecoder.create2; both decode paths read it, and it is handed to
	 * DecoderReleaser at exit.
	 */
	private long decoderHandle;
	private long spareDecoderHandle;
	/**
	 * Last bitmap built from decoded pixels; it is recycled before each new one is created.
	 */
	private Bitmap bitmap;

	public VideoRecvThread(Camera camera, ChannelState channelstate) {
		super();
		isRunning = true;
		mCamera = camera;
		decoderHandle = 0L;
		spareDecoderHandle = 0L;
		firstIFramePending = true;
		channel = channelstate;
	}

	/**
	 * Only clears the flag; the thread acts on it at its next check in the startup wait or the
	 * main loop.
	 */
	public final void requestStop() {
		isRunning = false;
	}

	public final void run() {
		Log.i("IOTCamera", "===ThreadRecvVideo start===");
		System.gc();
		do {
			// Waits on waitLock in 100 ms slices until both session ids are valid or the thread is
			// stopped; a notify on waitLock ends a slice early.
			if (!isRunning || mCamera.iotcSessionId >= 0 && channel.getSessionId() >= 0)
				break;
			try {
				synchronized (mCamera.waitLock) {
					mCamera.waitLock.wait(100L);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} while (true);

		channel.videoHeight = 0;
		byte[] frameData = new byte[4147200];//1920*1080*2
		byte[] frameInfo = new byte[24];
		int frameIndex[] = new int[1];
		// Start of the current one-second window used for the receiveFrameInfo report.
		long lastInfoTime = System.currentTimeMillis();
		int actualFrameSize[] = new int[1];
		int expectedFrameSize[] = new int[1];
		int decodedWidth[] = new int[1];
		int frameInfoSize[] = new int[1];
		int decodedHeight[] = new int[1];
		mCamera.videoFrameCount = 0;
		// Starting value for the sequence check: a non-I frame is accepted only if its index is
		// exactly one more than the last accepted index.
		long prevFrameNo = 268435455L;
		byte onlineNum = 0;
		int nPlayBackBytesDiff = 0;
		int lostFrameCount = 0;
		int codecType = FFmpegDecoder.CODEC_ID_H264;
		// Stays true until create2 yields a nonzero handle, so creation is retried on every
		// received frame until then.
		boolean needCreateDecoder = true;
		// Controls whether codec 79 frames also go to receiveFrameDataForMediaCodec; it is cleared
		// after one such frame and set again by each accepted codec 76 or 78 frame.
		boolean forwardToMediaCodec = true;
		// set once an I-frame arrived, cleared again after each decode attempt
		boolean iFrameSeen = false;
		android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The sample size comes from computeSampleSize with a limit of 819200 and is reused for
		// every codec 79 decode.
		options.inSampleSize = mCamera.computeSampleSize(options, -1, 819200);
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDither = false;
		options.inPurgeable = true;
		options.inTempStorage = new byte[16384];
		channel.audioFrameQueue.removeAll();
		// Clears the session's buffered AV data before the stream is requested.
		if (mCamera.iotcSessionId >= 0 && channel.getSessionId() >= 0)
			AVAPIs.avClientCleanBuf(channel.getSessionId());
		if (isRunning && mCamera.iotcSessionId >= 0 && channel.getSessionId() >= 0) {
			ChannelState channelstate = channel;
			channelstate.ioCtrlQueue.enqueue(channel.getSessionId(),
					AVIOCTRLDEFs.IOTYPE_USER_IPCAM_START, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel.getChannelId()));
		}
		ByteBuffer byteBuffer = null;
		while(isRunning) {
            // This 1920*1080*4 direct buffer receives decoded pixels; on OutOfMemoryError the loop
            // collects garbage, sleeps one second and retries before receiving anything.
            if(byteBuffer == null) {
                try {
                    byteBuffer = ByteBuffer.allocateDirect(1920 * 1080 * 4);
                } catch (OutOfMemoryError e) {
                    Glog.D("MediaCodec ByteBuffer allocate", "OutOfMemoryError" + e);
                    System.gc();
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    continue;
                }
            }
            if (channel.VideoFrameQueue.getCount() > 0 && channel.VideoFrameQueue.peek() == null
                    || mCamera.iotcSessionId < 0 || channel.getSessionId() < 0) {
                continue;
            }
            // Once per second, reports to each listener and then resets the channel counters.
            // videoHeight holds the bytes received in the window and videoWidth the accepted frame
            // count, so with frameRate at 0 and 128000 bytes the rate argument is 128000*8/1024 =
            // 1000.
            if(System.currentTimeMillis() - lastInfoTime > 1000) {
				lastInfoTime = System.currentTimeMillis();
				for(int index = 0; index < mCamera.listeners.size(); index++) {
					IRegisterIOTCListener listener = mCamera.listeners.get(index);
					listener.receiveFrameInfo(mCamera, channel.getChannelId(), (channel.frameRate + channel.videoHeight) * 8 / 1024, channel.videoWidth, onlineNum, nPlayBackBytesDiff, lostFrameCount);
				}
				channel.frameRate = 0;
				channel.videoHeight = 0;
				channel.videoWidth = 0;
			}
			int result = AVAPIs.avRecvFrameData2(channel.getSessionId(), frameData, frameData.length, actualFrameSize, expectedFrameSize, frameInfo, frameInfo.length, frameInfoSize, frameIndex);
			if (result < 0) {
				// -20012 sleeps 4 ms and -20001 retries at once; neither touches the loss
				// counters.
				if (result == -20012) {
					try {
						Thread.sleep(4L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				} else if (result == -20001) {
					continue;
				}
				// The memory-shortage and lost-frame results count as lost frames; -20013 retries
				// without sleeping, and any other error sleeps 4 ms.
				if (result == -20003 ) {
					nPlayBackBytesDiff++;
					lostFrameCount++;
					Log.i("IOTCamera", "AV_ER_MEM_INSUFF");
				} else if (result == -20014) {
					Log.i("IOTCamera", "AV_ER_LOSED_THIS_FRAME");
					nPlayBackBytesDiff++;
					lostFrameCount++;
				} else if (result != -20013) {
					try {
						Thread.sleep(4L);
					} catch (Exception e) {
					}
				}
				continue;
			}

			// Every successful receive adds its byte count to the window before the codec
			// dispatch.
			channel.videoHeight += actualFrameSize[0];
			nPlayBackBytesDiff++;
			short codecId = AVFrame.parseCodecId(frameInfo);
			mCamera.nCodecId_temp = codecId;
			onlineNum = AVFrame.parseOnlineNum(frameInfo);
			// create2 is called under waitLock; codec id 76 selects the MPEG4 decoder and any
			// other id selects H264.
			if (needCreateDecoder) {
				int decoderInfo[] = new int[1];
				int decoderResult = 0;
				try {
					decoderResult = -1;
					synchronized (mCamera.waitLock) {
                        codecType = FFmpegDecoder.CODEC_ID_H264;
                        if(codecId == 76)
                            codecType = FFmpegDecoder.CODEC_ID_MPEG4;
						decoderHandle = FFmpegDecoder.create2(1920, 1080, 16, 4, codecType);
						decoderResult = (int)decoderHandle;
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				if (decoderResult == 0) {
					channel.decoderStatus = -1;
				} else {
				    needCreateDecoder = false;
				    channel.decoderStatus = decoderInfo[0];
				}
				// Set after every creation attempt, so the next decodable frame is decoded even
				// with snapshots off, and that result is kept without being saved.
				mCamera.decodePending = true;
			}
			if(codecId == 78) {
				// Accepts I-frames and frames whose index follows the last accepted one; after
				// index 41, index 42 is accepted, while 44 is dropped unless it is an I-frame.
				if (AVFrame.parseIfIFrame(frameInfo) || frameIndex[0] == 1L + prevFrameNo) {
					prevFrameNo = frameIndex[0];
					channel.videoWidth++;
					mCamera.videoFrameCount++;
					for(int index = 0; index < mCamera.listeners.size(); index++) {
						IRegisterIOTCListener listener = mCamera.listeners.get(index);
						listener.receiveFrameDataForMediaCodec(mCamera, channel.getChannelId(), frameData, result, frameIndex[0], frameInfo, AVFrame.parseIfIFrame(frameInfo), codecId);
					}
					forwardToMediaCodec = true;
					mCamera.codec_ID_for_recording = codecId;
					if(mCamera.recording) {
						if(AVFrame.parseIfIFrame(frameInfo))
							mCamera.onRecordKeyFrame();
						long now = System.currentTimeMillis();
						int frameInterval = (int)(now - mCamera.lastRecordFrameTime);
						// The interval passed to recording is the wall time since the previous
						// recorded frame, or 50 ms when that time is not positive, is above 2000
						// ms, or lastRecordFrameTime is negative; 1000 then 1040 gives 40, and
						// 1000 then 4000 gives 50.
						if(frameInterval <= 0 || frameInterval > 2000 || mCamera.lastRecordFrameTime < 0L)
							frameInterval = 50;
						mCamera.lastRecordFrameTime = now;
						mCamera.recordVideoFrame(frameData, 0, result, frameInterval);
					}
				} else{
					Log.i("IOTCamera", (new StringBuilder("Incorrect frame no(")).append(frameIndex[0]).append("), prev:").append(prevFrameNo).append(" -> drop frame").toString());
				}
				if ((AVFrame.parseIfIFrame(frameInfo) ? "I" : "P").equals("I"))
					iFrameSeen = true;
				// Decoding runs for dropped and accepted frames alike, but only once an I-frame
				// has been seen while snapshots are enabled, or whenever decodePending is set.
				if((!iFrameSeen || !mCamera.snapshotEnabled) && !mCamera.decodePending) continue;
				// The received bytes are copied into a new direct buffer sized to the frame,
				// because decodeToBuffer takes its input as a ByteBuffer.
				byte frameCopy[] = new byte[result];
				System.arraycopy(frameData, 0, frameCopy, 0, result);
				int copyLength = frameCopy.length;
				bytebuffer = ByteBuffer.allocateDirect(copyLength);
				bytebuffer.put(frameCopy);
				decodedWidth[0] = 0;
				decodedHeight[0] = 0;
				FFmpegDecoder.decodeToBuffer(decoderHandle, bytebuffer, 0, frameCopy.length, byteBuffer, decodedWidth, decodedHeight);

				if(byteBuffer != null) {
					frameWidth = decodedWidth[0];
					frameHeight = decodedHeight[0];
					// A zero dimension means no picture came out, so another I-frame must arrive
					// before the next decode.
					if(frameWidth == 0 || frameHeight == 0) {
						iFrameSeen = false;
						continue;
					}

					mCamera.view_Width = frameWidth;
					mCamera.view_Height = frameHeight;
					System.gc();
					if (bitmap != null) {
						bitmap.recycle();
					}

					try {
						bitmap = Bitmap.createBitmap(frameWidth, frameHeight,
								Bitmap.Config.RGB_565);
						// Rewind so copyPixelsFromBuffer reads the decoded pixels from the start;
						// RGB_565 uses two bytes per pixel.
						byteBuffer.rewind();
						bitmap.copyPixelsFromBuffer(byteBuffer);
						channel.snapshot = bitmap;
						// A decode forced by decodePending only clears the flag; otherwise the
						// bitmap is saved, OnSnapshotComplete fires if saving succeeds, and
						// play_Next is called.
						if (!mCamera.decodePending) {
							if(mCamera.saveSnapshot(bitmap))
								mCamera.snapshotListener.OnSnapshotComplete();
							mCamera.play_Next();
						} else {
							mCamera.decodePending = false;
						}
					} catch (OutOfMemoryError e) {
						Glog.D("snapshot create bmp", "thread: " + getName() + "OutOfMemoryError" + e);
						System.gc();
					}
					iFrameSeen = false;
					continue;
				}
				break;
			} else if(codecId == 79) {
				mCamera.videoFrameCount++;
				try {
					// Each codec 79 frame is decoded as a whole image with the shared options; a
					// null result skips the listeners and counters, but the 32 ms sleep still
					// runs.
					Bitmap jpegBitmap = BitmapFactory.decodeByteArray(frameData, 0, result, options);
					if(jpegBitmap != null) {
						channel.videoWidth++;
						mCamera.nFlow_total_FPS_count++;
						mCamera.nFlow_total_FPS_count_noClear++;
						mCamera.jpegFrameCount++;
						for(int index = 0; index < mCamera.listeners.size(); index++) {
							IRegisterIOTCListener listener = mCamera.listeners.get(index);
							listener.receiveFrameData(mCamera, channel.getChannelId(), jpegBitmap);
							if(forwardToMediaCodec) {
								Camera camera = mCamera;
								int channelId = channel.getChannelId();
								int frameNo = frameIndex[0];
								listener.receiveFrameDataForMediaCodec(camera, channelId, frameData, result, frameNo, frameInfo, AVFrame.parseIfIFrame(frameInfo), codecId);
							}
						}
						forwardToMediaCodec = false;
						channel.snapshot = jpegBitmap;
						mCamera.view_Width = jpegBitmap.getWidth();
						mCamera.view_Height = jpegBitmap.getHeight();
						// With snapshots enabled, every decoded image becomes snapshotBitmap and
						// is saved.
						if (mCamera.snapshotEnabled) {
                            mCamera.snapshotBitmap = jpegBitmap;
							if (mCamera.saveSnapshot(mCamera.snapshotBitmap))
								mCamera.snapshotListener.OnSnapshotComplete();
                            mCamera.play_Next();
                        }
					}
					try {
						Thread.sleep(32L);
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else if (codecId == 76) {
                // Sends IO control type 4098 with the channel id on the first I-frame this thread
                // sees.
                if(AVFrame.parseIfIFrame(frameInfo) && firstIFramePending) {
					mCamera.sendIOCtrl(channel.channelId, 4098, AVIOCTRLDEFs.SMsgAVIoctrlReceiveFirstIFrame.parseContent(channel.channelId, 0));
					firstIFramePending = false;
				}
				// Applies the same sequence rule as codec 78, but without recording.
				if(!AVFrame.parseIfIFrame(frameInfo) && frameIndex[0] != 1L + prevFrameNo) {
					Log.i("IOTCamera", (new StringBuilder("Incorrect frame no(")).append(frameIndex[0]).append("), prev:").append(prevFrameNo).append(" -> drop frame").toString());
				} else {
					prevFrameNo = frameIndex[0];
					channel.videoWidth++;
					mCamera.videoFrameCount++;
					for(int index = 0; index < mCamera.listeners.size(); index++) {
						IRegisterIOTCListener listener = mCamera.listeners.get(index);
						listener.receiveFrameDataForMediaCodec(mCamera, channel.getChannelId(), frameData, result, frameIndex[0], frameInfo, AVFrame.parseIfIFrame(frameInfo), codecId);
					}
					forwardToMediaCodec = true;
				}
				if ((AVFrame.parseIfIFrame(frameInfo) ? "I" : "P").equals("I"))
					iFrameSeen = true;
				if((!iFrameSeen || !mCamera.snapshotEnabled) && !mCamera.decodePending) continue;
				byte frameCopy[] = new byte[result];
				System.arraycopy(frameData, 0, frameCopy, 0, result);
				int copyLength = frameCopy.length;
				bytebuffer = ByteBuffer.allocateDirect(copyLength);
				bytebuffer.put(frameCopy);
				decodedWidth[0] = 0;
				decodedHeight[0] = 0;
				FFmpegDecoder.decodeToBuffer(decoderHandle, bytebuffer, 0, frameCopy.length, byteBuffer, decodedWidth, decodedHeight);

				frameWidth = decodedWidth[0];
				frameHeight = decodedHeight[0];
				if(frameWidth == 0 || frameHeight == 0) {
					iFrameSeen = false;
					continue;
				}

				mCamera.view_Width = frameWidth;
				mCamera.view_Height = frameHeight;
				System.gc();
				if (bitmap != null) {
					bitmap.recycle();
				}
				try {
					bitmap = Bitmap.createBitmap(frameWidth, frameHeight,
							Bitmap.Config.RGB_565);
					byteBuffer.rewind();
					bitmap.copyPixelsFromBuffer(byteBuffer);
				} catch (OutOfMemoryError e) {
					Glog.D("snapshot create bmp", "thread: " + getName() + "OutOfMemoryError" + e);
					System.gc();
					iFrameSeen = false;
					continue;
				}
				// Unlike the codec 78 path, the previous snapshotBitmap is recycled and replaced
				// by the new bitmap before saving.
				if(mCamera.snapshotBitmap != null)
					mCamera.snapshotBitmap.recycle();
				mCamera.snapshotBitmap = bitmap;
				channel.snapshot = bitmap;
				if(!mCamera.decodePending) {
					if(mCamera.saveSnapshot(mCamera.snapshotBitmap))
						mCamera.snapshotListener.OnSnapshotComplete();
					mCamera.play_Next();

				} else {
				    mCamera.decodePending = false;
				}
				iFrameSeen = false;
				continue;
			}
		}
		// Exit steps run once the loop ends: pending video frames are discarded, and a stop
		// request is queued if both sessions are still valid.
		channel.VideoFrameQueue.removeAll();
		if (mCamera.iotcSessionId >= 0 && channel.getSessionId() >= 0)
			channel.ioCtrlQueue.enqueue(channel.getSessionId(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_STOP, AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(channel.getChannelId()));
        try {
            // Reflection failures here are only printed and do not stop the rest of the shutdown.
            Method getCleaner = frameData.getClass().getMethod("cleaner");
            getCleaner.setAccessible(true);
            try {
                Object cleaner = getCleaner.invoke(frameData);
                Method clean = cleaner.getClass().getMethod("clean");
                clean.setAccessible(true);
                clean.invoke(cleaner);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // The decoder is destroyed on a new thread through DecoderReleaser.
        if(decoderHandle != -1L) {
			Thread decoderReleaser = new Thread(new DecoderReleaser(this, this.decoderHandle));
			decoderReleaser.start();
		}
		forwardToMediaCodec = true;
		Log.i("IOTCamera", "===ThreadRecvVideo exit===");
	}

}
