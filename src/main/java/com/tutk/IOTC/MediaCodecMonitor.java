/*
 * Shows camera video on a SurfaceView and turns touch gestures into clicks, pinch zoom, panning
 * and camera commands. Frames arrive through receiveFrameDataForMediaCodec, which starts a
 * DecodeThread once surfaceChanged has stored the surface, and which pushes frames into the static
 * VideoFrameQueue from the first keyframe on. surfaceDestroyed stops that thread; resetCodec stops
 * it, waits on resetLock and schedules a restart. onTouch runs a small state machine for
 * one-finger panning of zoomRect and two-finger pinch zoom, writing offsets and scale into the
 * attached Camera and the MediaCodecListener. onFling sends control messages on the channel that
 * attachCamera set.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tutk.Logger.Glog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCodecMonitor extends SurfaceView implements
		SurfaceHolder.Callback, IMonitor, IRegisterIOTCListener,
		View.OnTouchListener, GestureDetector.OnGestureListener,Zoom_Listener {

	public static int FFmpegDecoder_Width = 0;
	public static int FFmpegDecoder_Height = 0;
	long frameTimestamp = 0;
	/** Reference to client camera */
	Camera camera;

	/** Camera channel registered to this view */
	int cameraChannel = -1;

	/** Receives touch interaction and possibly triggers click events */
	private GestureDetector gestureDetector;

	static int defaultTimeout = 5000;

	/** Surface used for drawing */
	static Surface mSurface;

	/** List of frames received from camera */
	public static FrameQueue VideoFrameQueue = new FrameQueue();

	/** Decoder thread */
	DecodeThread decodeThread = null;

	/** Last frame */
	AVFrame lastFrame = null;

	/** Receives click events, if set */
	private MonitorClickListener clickListener = null;

	/** Lock to synchronize resetting thread */
	Object resetLock = new Object();

	private final ReentrantLock decodeLock = new ReentrantLock();

	/** Video frame width */
	int videoWidth;

	/** Video frame height */
	int videoHeight;

	/** Set to true when the surface is available */
	private boolean surfaceReady = false;

	/** Video codecs */
	private final String avcMime = "video/avc";
	private final String mpeg4Mime = "video/mp4v-es";
	/**
	 * The mime type is chosen only when the decode thread is created, so frames with another codec
	 * id do not change it while that thread exists.
	 */
	String codecName = avcMime;

	/** Set to true when keyframe received */
	private boolean gotIFrame = false;

	/** Click event handling */
	private boolean clickPending = false;
	private PointF downPoint = new PointF();

	private int frameCounter = 0;

	/**
	 * This is the unzoomed rectangle; whenever zoomRect differs from it, a new touch starts in pan
	 * mode.
	 */
	private int originLeft = 0, originTop = 0, originRight = 0, originBottom = 0;
	private Rect zoomRect = new Rect();
	private Rect maxRect = new Rect();
	/**
	 * Values used are 0 for no gesture, 1 for one-finger panning of zoomRect and 2 for pinch zoom.
	 */
	private int touchMode = 0;
	private PointF lastTouchPoint = new PointF();
	/**
	 * Only pinch updates set this, but both pan and pinch moves are skipped if they come within 33
	 * ms of it.
	 */
	private long lastZoomTime = 0;
	private float zoomScale = 1;
	private PointF startPoint = new PointF();
	private float maxZoom = 2;
	private float startDistance = 0;
	/**
	 * Needs at least two pointers; for example, pointers at (0,0) and (30,40) give 50.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Reads the whole stream into a direct buffer */
	static ByteBuffer readStream(InputStream stream) throws IOException {
		// Copies the stream in 128 KiB chunks until read returns -1, then copies everything into
		// one direct buffer of exactly the total length.
		byte[] chunk = new byte[131072];
		ByteArrayOutputStream output = new ByteArrayOutputStream(131072);
		while (true) {
			int read = stream.read(chunk);
			if (read == -1)
				break;
			output.write(chunk, 0, read);
		}
		byte[] content = output.toByteArray();
		ByteBuffer buffer = ByteBuffer.allocateDirect(content.length);
		// After put, the buffer's position is at its end, so a caller must flip or rewind it
		// before reading.
		buffer.put(content);
		return buffer;
	}


	MediaCodecListener mediaCodecListener = null;

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Add callback to know when to start/stop decoding
		this.getHolder().addCallback(this);

		// Set the frame queue capacity
		VideoFrameQueue.setCapacity(30);

		// Receive touch interaction
		gestureDetector = new GestureDetector(this);
		// The view is its own touch listener, and onTouch passes every event to gestureDetector,
		// so onFling also fires.
		this.setOnTouchListener(this);
		this.setLongClickable(true);
	}

	@Override
	public void HorizontalScrollTouch(View v, MotionEvent event) {
		onTouch(v, event);	
	}

	@Override
	public void OnClick_Zoom() {
	}


	// Callbacks
	public void attachCamera(Camera camera, int cameraChannel) {
		this.camera = camera;
		// Registering makes this view receive the camera's frame callbacks; deattachCamera removes
		// it again.
		this.camera.registerIOTCListener(this);
		this.cameraChannel = cameraChannel;
	}

	public void deattachCamera() {
		// A channel of -1 makes onFling skip sending commands.
		this.cameraChannel = -1;
		running = false;

		// notify camera that you detach
		if (this.camera != null) {
			this.camera.unregisterIOTCListener(this);
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		// mSurface is static, so any new DecodeThread uses the most recently changed surface from
		// any instance.
		mSurface = surfaceholder.getSurface();
		surfaceReady = true;
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// do nothing
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// The decoder is dropped here so that the next incoming frame after surfaceChanged creates
		// a fresh thread on the new surface.
		if (decodeThread != null) {
			decodeThread.stopDecoding();
			decodeThread = null;
		}

		surfaceReady = false;
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	/**
	 * Runs once per received frame; it can start the decoder, then queues a copy of the frame.
	 */
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] data, int count, int frameNo, byte[] frameInfo, boolean isIFrame , int codec) {
		
		// Frame handling
		if (codec == 79){
			// Frames with codec id 79 are never queued; the listener is told and the method
			// returns.
			if (mediaCodecListener != null)
				mediaCodecListener.Unavailable();
			return;
		}
		
		// The decoder starts on the first frame after surfaceChanged, but frames that arrive
		// before then are still queued.
		if (decodeThread == null && surfaceReady) {
			codecName = avcMime;
			// Codec id 76 selects the MPEG-4 mime; every other id keeps AVC.
			if (codec == 76)
				codecName = mpeg4Mime;	
			
			decodeThread = new DecodeThread(this, mSurface);
			decodeThread.start();
		}
		
		
		// Any exception while copying or queueing is caught and that frame is silently dropped.
		try {
			
			// Each frame gets a new buffer that holds exactly count bytes from data.
			frameBuffer = ByteBuffer.allocateDirect(count);
			frameBuffer.put(data, 0, count);
			AVFrame frame = new AVFrame(frameNo, (byte) 0, frameInfo, frameBuffer.array(), 0);

			// Keyframe status is read from the constructed AVFrame, not from the isIFrame
			// argument; once set, gotIFrame stays true, so only frames before the first keyframe
			// are discarded.
			if (frame.isIFrame())
				gotIFrame = true;

			// Skip frames until the first keyframe (ie. ignore P/B frames)
			if (gotIFrame)
				VideoFrameQueue.add(frame);

			((Buffer) frameBuffer).clear();
		} catch (Exception e) {
		}
		
	}

	public long getDecodedCount() {
		// The count is also stored in the static mDecodeCount_temp for readers that have no
		// reference to the view.
		mDecodeCount_temp = decodedCount;
		return decodedCount;
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitrate,
			int frameRate, int onlineNm, int framecount, int incompleteFrameCount) {
	}

	// Frame handling
	private ByteBuffer frameBuffer = null;
	/**
	 * It is volatile so that updates made on another thread are seen here without locking.
	 */
	volatile long decodedCount = 0;

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
	}

	/**
	 * Stops the decoder, blocks the caller until another thread calls notify on resetLock, then
	 * posts CodecRestartTask after 2000 ms on the calling thread's Looper; an interrupt is only
	 * printed, and the restart is still posted.
	 */
	public void resetCodec() {
		if (decodeThread != null)
			decodeThread.stopDecoding();

		// Wait for previous decoder thread to finish
		synchronized (resetLock) {
			try {
				resetLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Restart codec
		new Handler().postDelayed(new CodecRestartTask(this), 2000);
	}

	public void SetClickListener(Zoom_Listener listener) {
				// zoomListener is static, so setting it through one view affects every instance.
				zoomListener = listener;
	}

	/**
	 * Sets the listener called when the user clicks the view
	 */
	public void SetOnMonitorClickListener(
			MonitorClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Clear saved frames
	 */
	public void cleanFrameQueue() {
		// The queue is static, so this discards frames queued for every view.
		VideoFrameQueue.removeAll();
	}

	/** Handle touch interaction */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Masking drops the pointer-index bits, so secondary fingers reach the POINTER_DOWN and
		// POINTER_UP cases.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			clickPending = true;
			downPoint.set(event.getX(), event.getY());
			touchMode = 0;
			
			// The view is zoomed when zoomRect differs from the origin rectangle, and then a
			// single finger pans instead of doing nothing.
			if (zoomRect.left != originLeft || zoomRect.top != originTop
					|| zoomRect.right != originRight
					|| zoomRect.bottom != originBottom) {
				touchMode = 1;
				lastTouchPoint.set(event.getX(), event.getY());
			}
			break;

		case MotionEvent.ACTION_UP:
			// A click fires on release only if the finger never moved more than 20 px.
			if (clickPending) {
				clickPending = false;
				if (clickListener != null)
					clickListener.OnClick();
			}
			// A pinch sets camera.mZoom, so the first release after a pinch notifies the zoom
			// listener once and clears the flag.
			if(camera.mZoom) {
				if(zoomListener != null)
					zoomListener.OnClick_Zoom();
				camera.mZoom = false;
			}		
			
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			float downDist = spacing(event);
			clickPending = true;
			// Fingers 10 px apart or closer do not start pinch mode, which avoids a near-zero
			// startDistance in the scale division.
			if (downDist > 10) {
				touchMode = 2;
				startDistance = downDist;
				Glog.D("MediaCodecMonitor", "" + touchMode);
				System.out.println("Action_Pointer_Down -> origDist("
						+ startDistance + ")");
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a second finger also counts as a click if no move has cancelled it.
			if (clickPending) {
				clickPending = false;
				if (clickListener != null)
					clickListener.OnClick();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// If user moves finger outside predetermined area, then click event
			// will be disregarded
			PointF mPoint = new PointF();
			mPoint.set(event.getX(), event.getY());
			int diffX = (int) mPoint.x - (int) downPoint.x;
			int diffY = (int) mPoint.y - (int) downPoint.y;
			// A drift of more than 20 px on either axis from the down point cancels the pending
			// click.
			if (Math.abs(diffX) > 20 || Math.abs(diffY) > 20)
				clickPending = false;
			
			if (touchMode == 1) {
				if (System.currentTimeMillis() - lastZoomTime < 33)
					return true;
				
				mPoint = new PointF();
				mPoint.set(event.getX(), event.getY());
				int offsetX = (int) mPoint.x - (int) lastTouchPoint.x;
				int offsetY = (int) mPoint.y - (int) lastTouchPoint.y;
				// Storing the point makes each pan step relative to the previous move, not to the
				// first touch.
				lastTouchPoint=mPoint;
				
				Rect tmpRect = new Rect();
				tmpRect.set(zoomRect);
				tmpRect.offset(offsetX, offsetY);
				int ww = tmpRect.right - tmpRect.left;
				int hh = tmpRect.bottom - tmpRect.top;
				
				// Clamps the shifted rectangle against maxRect; whether an out-of-range edge is
				// pinned to maxRect or put back to the previous zoomRect depends on whether
				// maxRect is taller than it is wide.
				if (maxRect.bottom - maxRect.top > maxRect.right-maxRect.left) {
					if (tmpRect.left > maxRect.left) {
						tmpRect.left = maxRect.left;
						tmpRect.right = tmpRect.left + ww;
					}
					if (tmpRect.top > maxRect.top) {
						tmpRect.top = zoomRect.top;
						tmpRect.bottom = tmpRect.top + hh;
					}
					
					if (tmpRect.right < maxRect.right) {
						tmpRect.right = maxRect.right;
						tmpRect.left = tmpRect.right - ww;
					}
					if (tmpRect.bottom < maxRect.bottom) {
						tmpRect.bottom = zoomRect.bottom;
						tmpRect.top = tmpRect.bottom - hh;
					}
				}
				else {
					if (tmpRect.left > maxRect.left) {
						tmpRect.left = zoomRect.left;
						tmpRect.right = tmpRect.left + ww;
					}
					if (tmpRect.top > maxRect.top) {
						tmpRect.top = maxRect.top;
						tmpRect.bottom = tmpRect.top + hh;
					}
					if (tmpRect.right < maxRect.right) {
						tmpRect.right = zoomRect.right;
						tmpRect.left = tmpRect.right - ww;
					}
					if (tmpRect.bottom < maxRect.bottom) {
						tmpRect.bottom = maxRect.bottom;
						tmpRect.top = tmpRect.bottom - hh;
					}
				}

				System.out.println("offset (" + offsetX + ", " + offsetY
						+ "), after offset rect = (" + tmpRect.left + ", "
						+ tmpRect.top + ", " + tmpRect.right + ", "
						+ tmpRect.bottom + ")");
				
				zoomRect.set(tmpRect);
			}

			else if (touchMode == 2) {
			        if (System.currentTimeMillis() - lastZoomTime < 33)
					return true;

			        // If only one pointer is left during a pinch, the move is ignored.
			        if(event.getPointerCount() == 1)
			        	return true;

				float newDist = spacing(event);
				// The ratio is per move because startDistance is replaced by newDist below, so
				// zoomScale accumulates: 200 to 240 px gives 1.2, then 240 to 288 px another 1.2,
				// for a total of 1.44.
				float scale = newDist / startDistance;
				
				camera.mZoom = true;
				float zoom_mid_x = event.getX(0) + event.getX(1);
				float zoom_mid_y = event.getY(0) + event.getY(1);
				zoom_mid_x /= 2;
				zoom_mid_y /= 2;
				// Midpoints from 0 to 300 px become their negative minus 200 (x = 150 gives -350),
				// x from 301 to 400 or y from 301 to 350 becomes 0, and other values pass through
				// unchanged.
				if(zoom_mid_x >= 0 && zoom_mid_x <= 300)
					zoom_mid_x = Integer.parseInt("-"+(int) zoom_mid_x) - 200;
				else if(zoom_mid_x >= 301 && zoom_mid_x <= 400)
					zoom_mid_x = 0;
				
				if(zoom_mid_y >= 0 && zoom_mid_y <= 300)
					zoom_mid_y = Integer.parseInt("-"+(int) zoom_mid_y) - 200;
				else if(zoom_mid_y >= 301 && zoom_mid_y <= 350)
					zoom_mid_y = 0;
				
				camera.moffx = (int) zoom_mid_x;
				camera.moffy = (int) zoom_mid_y;
				// Multiple gets the truncated per-move ratio, so closing the fingers (0.9) gives 0
				// and a small spread (1.2) gives 1.
				camera.Multiple = (int)scale;
				Glog.D("zoom","mCamera.moffx = "+camera.moffx+" mCamera.moffy = "+camera.moffy);

				zoomScale *= scale;
				startDistance = newDist;

				// Above maxZoom the scale is pinned and the method returns before notifying the
				// listener or resizing zoomRect; below 1 it is raised to 1 and processing
				// continues.
				if (zoomScale > maxZoom) {
					zoomScale = maxZoom;
					return true;
				}

				if (zoomScale < 1)
					zoomScale = 1;

				if(mediaCodecListener != null)
					mediaCodecListener.zoomSurface(zoomScale );
	    
				System.out.println("newDist("+newDist+") / origDist("+startDistance+") = zoom scale("+zoomScale+")");
				// move
				int rr = originRight - originLeft;
				// The zoomed rectangle may grow to at most three times the original size; for
				// example, an origin width of 400 gives boundR 1200, and zoomScale 1.5 gives ww
				// 600.
				int boundR = rr * 3;
				int bb = originBottom - originTop;
				int boundB = bb * 3;

				int ww = (int) (rr * zoomScale);
				int hh = (int) (bb * zoomScale);
				
				// Scales the left and top edges about maxRect's centre; for example, width 1000,
				// left 0 and scale 1.2 give 500 - 500 * 1.2 = -100.
				int offsetX = (int) (maxRect.width() / 2 - ((maxRect.width() / 2 - zoomRect.left) * scale));
				int offsetY = (int) (maxRect.height() / 2 - ((maxRect.height() / 2 - zoomRect.top) * scale));
				
				int l = offsetX, t = offsetY;
				int r = l + ww;
				int b = t + hh;

				// The scaled size is used only if it grows on both axes; reaching three times the
				// original on either axis caps it at that size, anchored at the current top-left,
				// and anything else snaps back to the origin rectangle.
				if (ww > rr && hh > bb) {
					if (ww >= boundR || hh >= boundB) {
						l = zoomRect.left;
						t = zoomRect.top;
						r = l + boundR;
						b = t + boundB;
					}
				} else {
					l = originLeft;
					t = originTop;
					r = originRight;
					b = originBottom;

				}

				zoomRect.set(l, t, r, b);

				System.out.println("zoom -> l: " + l + ", t: " + t + ", r: "
						+ r + ", b: " + b + ",  width: " + ww + ", height: "
						+ hh);
				
				// Setting this time throttles the next pan or pinch move by 33 ms.
				lastZoomTime = System.currentTimeMillis();
			}
			break;

		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Flings are ignored while zoomed in or pinching, so panning and zooming do not also send
		// commands.
		if(zoomScale > 1 || touchMode == 2) {
			return false;
		}
		System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: " + Math.abs(velocityY));

		// Tests run left, right, up, then down, so a diagonal swipe longer than 100 px on both
		// axes sends only the horizontal command; the velocity checks only exclude exactly zero.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
			if (camera != null && cameraChannel >= 0) {
				camera.sendIOCtrl(
						cameraChannel,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 6, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, (byte) 0));

			}
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
			if (camera != null && cameraChannel >= 0) {
				camera.sendIOCtrl(
						cameraChannel,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 3, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				
			}
		} else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
			if (camera != null && cameraChannel >= 0) {
				camera.sendIOCtrl(
						cameraChannel,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 2, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				
			}
		} else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
			if (camera != null && cameraChannel >= 0) {
				camera.sendIOCtrl(
						cameraChannel,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 1, (byte) 8,
								(byte) 0, (byte) 0, (byte) 0, (byte) 0));
				
				
			}
		}
	    // The reset task is posted 1500 ms later after every fling that passes the zoom check,
	    // whether or not a command was sent.
	    Handler handler = new Handler();
	    Runnable mTasks = new TouchResetTask(this);
	    handler.postDelayed(mTasks, 1500);
	    
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void snapshot() {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void setReceiveotListener(IReceiveSnapshotListener receiveSnapshotListener) {
	}


	@Override
	public void enableDither(boolean dither) {
		mEnableDither = dither;
	}

	@Override
	public void setMaxZoom(float max) {
		maxZoom = max;
	}

	public void setInputStream(InputStream is) {
		inputStream = is;
	}

	InputStream inputStream = null;

	/** Sets the listener notified when the codec is unavailable or the zoom changes */
	public void setMediaCodecListener(MediaCodecListener mediaCodecListener)
	{
		this.mediaCodecListener = mediaCodecListener;
	}

	/**
	 * deattachCamera clears running.
	 */
	boolean running = false;
	boolean paused = false;

	public boolean mEnableDither = false;

	/** Zoom listener */
	private static Zoom_Listener zoomListener = null;

	/**
	 * These counters are static and shared by all instances.
	 */
	public static int drawFPS = 0;
	
	public static int keepFPS = 0;
	public static long mDecodeCount_temp = 0;
   
}
