/*
 * Shows a camera's live video on a SurfaceView and turns touch gestures into clicks, zoom, panning
 * and camera movement commands. attachCamera registers the view as the camera's listener, and
 * receiveFrameDataForMediaCodec copies each incoming frame into the static VideoFrameQueue. A
 * DecodeThread, started on the first surfaceChanged and given this view and its Surface, consumes
 * that queue. onTouch first passes every event to a GestureDetector, whose onFling sends
 * SMsgAVIoctrlPtzCmd commands, then runs its own state machine for clicks, dragging and pinch
 * zoom, publishing zoom values through static Camera fields and the MediaCodecListener.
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
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class MediaCodecMonitor_MPEG4 extends SurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback,
		View.OnTouchListener, IMonitor, IRegisterIOTCListener, Zoom_Listener {
	Camera camera;
	public static int FFmpegDecoder_Width = 0;
	public static int FFmpegDecoder_Height = 0;
	public static int drawFPS = 0;
	public static int keepFPS = 0;

	/**
	 * Static, so every instance shares one queue; the constructor caps it at 30 frames and
	 * cleanFrameQueue empties it.
	 */
	public static FrameQueue VideoFrameQueue = new FrameQueue();

	int videoWidth;
	int videoHeight;
	public boolean mEnableDither = false;
	/**
	 * Static, so resetCodec reuses whichever surface surfaceChanged last captured when it created
	 * a decode thread.
	 */
	private static Surface mSurface;
	private static Zoom_Listener zoomListener = null;
	private Rect zoomRect = new Rect();
	private Rect viewBounds = new Rect();
	/**
	 * Holds one of the TOUCH_MODE_* values; ACTION_DOWN resets it and ACTION_POINTER_DOWN or a
	 * zoomed view changes it.
	 */
	private int touchMode = 0;

	public void SetClickListener(Zoom_Listener l) {
		zoomListener = l;
	}

	@Override
	public void OnClick_Zoom() {
	}

	@Override
	public void HorizontalScrollTouch(View view, MotionEvent event) {
		onTouch(view, event);
	}

	private PointF lastDragPoint = new PointF();
	/**
	 * The unzoomed rectangle: zoomRect equal to it means no zoom, and the pinch code snaps back to
	 * it once the zoomed size is no longer larger in both directions.
	 */
	private int baseLeft;
	private int baseTop;
	private int baseRight;
	private int baseBottom;
	/**
	 * Upper bound for zoomScale, changed through setMaxZoom.
	 */
	private float maxZoom = 2.0f;
	private GestureDetector mGestureScanner;

	/**
	 * Euclidean distance between the first two pointers, so it needs at least two pointers down;
	 * ACTION_POINTER_DOWN guarantees that, and the zoom branch skips events with one pointer.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void attachCamera(Camera camera, int channel) {
		this.camera = camera;
		// Registering is what routes frame callbacks to receiveFrameDataForMediaCodec; the channel
		// is later used by onFling.
		this.camera.registerIOTCListener(this);
		this.channelIndex = channel;
	}

	@Override
	public void deattachCamera() {
		// A channel of -1 makes onFling skip sending camera commands.
		this.channelIndex = -1;
		streaming = false;
		if (camera != null)
			camera.unregisterIOTCListener(this);
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,
			Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera,
			int sessionChannel, byte[] buf, int length, int mediatype,
			byte[] frameInfo, boolean isIFrame, int codecId) {
		try {
			// Each frame gets a fresh buffer, so the queued AVFrame does not share storage with
			// the caller's buf; any failure in this block is swallowed and the frame is dropped.
			frameBuffer = ByteBuffer.allocateDirect(length);
			frameBuffer.put(buf, 0, length);
			AVFrame vFrame = new AVFrame(mediatype, (byte) 0, frameInfo, frameBuffer.array(), 0);
			// frames are queued only once the first I-frame has arrived
			if (vFrame.isIFrame())
				iFrameSeen = true;
			if (iFrameSeen)
				VideoFrameQueue.addLast(vFrame);

			frameBuffer.clear();

		} catch (Exception e) {
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void enableDither(boolean flag) {
		this.mEnableDither = flag;
	}

	@Override
	public void cleanFrameQueue() {
		VideoFrameQueue.removeAll();
	}

	public MediaCodecMonitor_MPEG4(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// Sets the capacity of the shared static queue, so every new instance sets it again.
		VideoFrameQueue.setCapacity(30);
		mGestureScanner = new GestureDetector(this);
		setOnTouchListener(this);
		this.setLongClickable(true);
	}

	public long getDecodedCount() {
		// Side effect: the value read is also stored in the static mDecodeCount_temp.
		mDecodeCount_temp = decodedCount;
		return decodedCount;
	}

	public static long mDecodeCount_temp = 0;

	public int getVideoHeight() {
		return videoHeight;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	int channelIndex = -1;
	private DecodeThread decodeThread = null;

	private ByteBuffer frameBuffer = null;
	/**
	 * Volatile so reads here see increments made on another thread.
	 */
	volatile long decodedCount = 0;

	private final ReentrantLock frameLock = new ReentrantLock();

	static ByteBuffer readStreamToBuffer(InputStream inputStream)
			throws IOException {
		// Reads in 128 << 10 = 131072-byte chunks until the stream returns -1, collecting
		// everything in memory.
		byte[] data = new byte[128 << 10];
		ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length);
		int count;
		while ((count = inputStream.read(data)) != -1)
			baos.write(data, 0, count);
		data = baos.toByteArray();
		ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
		buffer.put(data);

		// The buffer's position is left at its end after put, so a reader has to flip or rewind it
		// before reading the data.
		return buffer;
	}

	InputStream inputStream = null;

	public void setInputStream(InputStream stream) {
		this.inputStream = stream;
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void resetCodec() {
		if (decodeThread != null)
			decodeThread.stopDecoding();
		// Blocks the caller until another thread calls notify on surfaceWaitLock; an interrupt
		// ends the wait early and the new thread is still started.
		synchronized (surfaceWaitLock) {
			try {
				surfaceWaitLock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Starts on the static mSurface, not on a surface passed in here.
		decodeThread = new DecodeThread(this, mSurface);
		decodeThread.start();
	}

	Object surfaceWaitLock = new Object();

	@Override
	public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
		// Only the first change after creation or destruction starts a thread; later size changes
		// keep the running decoder.
		if (decodeThread == null) {
			mSurface = holder.getSurface();
			decodeThread = new DecodeThread(this, mSurface);
			decodeThread.start();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the reference lets the next surfaceChanged start a fresh DecodeThread.
		if (decodeThread != null) {
			decodeThread.stopDecoding();
			decodeThread = null;
		}
	}

	/**
	 * Cumulative pinch zoom, held between 1.0 and maxZoom.
	 */
	private float zoomScale = 1.0f;
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MODE_ZOOM = 2;

	private float origDist = 0;
	private int spareCount = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float newDist;
		// The detector sees every event first, so onFling runs alongside the state machine below.
		mGestureScanner.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			clickPending = true;
			downPoint.set(event.getX(), event.getY());
			touchMode = TOUCH_MODE_NONE;
			// Dragging is only possible when the view is zoomed, which shows as zoomRect differing
			// from the base rectangle.
			if ((zoomRect.left != baseLeft) || (zoomRect.top != baseTop)
					|| (zoomRect.right != baseRight)
					|| (zoomRect.bottom != baseBottom)) {
				touchMode = TOUCH_MODE_DRAG;
				lastDragPoint.set(event.getX(), event.getY());
			}
		}
			break;

		case MotionEvent.ACTION_POINTER_DOWN: {
			newDist = spacing(event);
			clickPending = true;
			// Below 10 px the two fingers are treated as one spot, which also keeps origDist from
			// becoming a tiny divisor.
			if (newDist > 10f) {
				touchMode = TOUCH_MODE_ZOOM;
				origDist = newDist;
				Glog.D("MediaCodecMonitor", touchMode + "");
				System.out.println("Action_Pointer_Down -> origDist("
						+ origDist + ")");
			}
		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			// Lifting a second finger counts as a click if no movement over 20 px happened, so a
			// two-finger tap fires OnClick here.
			if (clickPending) {
				clickPending = false;
				if (clickListener != null)
					clickListener.OnClick();
			}
		}
			break;

		case MotionEvent.ACTION_UP: {
			if (clickPending) {
				clickPending = false;
				if (clickListener != null)
					clickListener.OnClick();
			}
			// Camera.mZoom is set during a pinch; lifting the last finger reports it once to
			// zoomListener and clears it.
			if (Camera.mZoom == true) {
				if (zoomListener != null)
					zoomListener.OnClick_Zoom();
				Camera.mZoom = false;
			}
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			PointF NewPoint = new PointF();
			NewPoint.set(event.getX(), event.getY());
			int dx = (int) NewPoint.x - (int) downPoint.x;
			int dy = (int) NewPoint.y - (int) downPoint.y;
			// Movement over 20 px on either axis from the down point turns the gesture into a drag
			// rather than a click.
			if ((Math.abs(dx) > 20) || (Math.abs(dy) > 20))
				clickPending = false;
			if (touchMode == TOUCH_MODE_DRAG) {
				// Limits updates to about 30 per second (1000 / 30 = 33 ms); lastZoomTime is only
				// updated by the zoom branch.
				if (System.currentTimeMillis() - lastZoomTime < 1000 / 30)
					break;
				PointF point = new PointF();
				point.set(event.getX(), event.getY());
				int offsetX = (int) point.x - (int) lastDragPoint.x;
				int offsetY = (int) point.y - (int) lastDragPoint.y;
				lastDragPoint = point;
				Rect rect = new Rect();
				rect.set(zoomRect);
				rect.offset(offsetX, offsetY);
				int width = rect.right - rect.left;
				int height = rect.bottom - rect.top;
				// When the view is taller than wide, horizontal overshoot is clamped to the view
				// edges while vertical overshoot reverts to the previous zoomRect edge; the else
				// branch does the opposite. Example: view left 0, zoomRect left -200, drag +300
				// gives left 100, clamped to 0 with the width kept.
				if ((viewBounds.bottom - viewBounds.top) > (viewBounds.right - viewBounds.left)) {
					if (rect.left > viewBounds.left) {
						rect.left = viewBounds.left;
						rect.right = rect.left + width;
					}

					if (rect.top > viewBounds.top) {
						rect.top = zoomRect.top;
						rect.bottom = rect.top + height;
					}

					if (rect.right < viewBounds.right) {
						rect.right = viewBounds.right;
						rect.left = rect.right - width;
					}

					if (rect.bottom < viewBounds.bottom) {
						rect.bottom = zoomRect.bottom;
						rect.top = rect.bottom - height;
					}
				} else {
					if (rect.left > viewBounds.left) {
						rect.left = zoomRect.left;
						rect.right = rect.left + width;
					}

					if (rect.top > viewBounds.top) {
						rect.top = viewBounds.top;
						rect.bottom = rect.top + height;
					}

					if (rect.right < viewBounds.right) {
						rect.right = zoomRect.right;
						rect.left = rect.right - width;
					}

					if (rect.bottom < viewBounds.bottom) {
						rect.bottom = viewBounds.bottom;
						rect.top = rect.bottom - height;
					}
				}
				System.out.println("offset (" + offsetX + ", " + offsetY
						+ "), after offset rect = (" + rect.left + ", "
						+ rect.top + ", " + rect.right + ", " + rect.bottom
						+ ")");
				zoomRect.set(rect);

			} else if (touchMode == TOUCH_MODE_ZOOM) {
				if (System.currentTimeMillis() - lastZoomTime < 1000 / 30)
					break;
				if (event.getPointerCount() == 1)
					break;
				newDist = spacing(event);
				// origDist is replaced by newDist further down, so scale is the change since the
				// previous move, not since the fingers went down.
				float scale = newDist / origDist;

				//newDist 開始拉開兩點的距離
				Camera.mZoom = true;
				float toX2 = event.getX(0);  //得到第1根手指的位置(x座標)
				float toX4 = event.getX(1);  //得到第2根手指的位置(x座標) 
				float toY2 = event.getY(0); //得到第1根手指的位置(y座標)
				float toY4 = event.getY(1); //得到第2根手指的位置(y座標)
				float mX= (toX2+toX4)/2; //縮放中心 x 
				float mY= (toY2+toY4)/2; //縮放中心 y
				
				// Centres from 0 to 300 become -(int)mX - 200, so 120 maps to -320; 301 to 400
				// become 0; other values pass through unchanged.
				if(mX>=0 && mX<=300 ){
					mX = Integer.parseInt("-"+(int)mX) - 200;
				}else if(mX>=301 && mX<=400 ){
					mX = 0;
				}
				
				if(mY>=0 && mY<=300 ){
					mY=Integer.parseInt("-"+(int)mY) - 200;
				}else if(mY>=301 && mY<=350 ){
					mY = 0;
				}
				
				Camera.moffx = (int) mX;   //把縮放座標轉型丟出去(x)
				Camera.moffy = (int) mY;   //把縮放座標轉型丟出去(y)
				// Truncated to an int, so a step ratio of 0.95 gives 0 and 1.05 gives 1.
				Camera.Multiple = (int) scale; //其中一個倍率的數字
			
				Glog.D("zoom", "mCamera.moffx = "+Camera.moffx+" mCamera.moffy = "+Camera.moffy);
				
				zoomScale *= scale; // 縮放 scale*延續之前存入的倍率數字
				origDist = newDist;//每次縮小的距離 

				// At the limit the rectangle and listener are not updated for this event.
				if (zoomScale > maxZoom) {
					zoomScale = maxZoom;
					break;
				} else if (zoomScale < 1.0f)
					zoomScale = 1.0f;

				if (mediaCodecListener != null)
					mediaCodecListener.zoomSurface(zoomScale);

				System.out.println("newDist(" + newDist
						+ ") / origDist(" + origDist + ") = zoom scale("
						+ zoomScale + ")");

				// Hard size cap of three times the base rectangle, reachable only when maxZoom is
				// at least 3.
				int zoomMaxWidth = (baseRight - baseLeft) * 3;
				int zoomMaxHeight = (baseBottom - baseTop) * 3;
				int zoomWidth = (int) ((baseRight - baseLeft) * zoomScale);
				int zoomHeight = (int) ((baseBottom - baseTop) * zoomScale);

				// Scales the left and top edges' distance from the view centre by this step's
				// ratio; with width 1000, left 0 and scale 1.1, left becomes 500 - 550 = -50.
				int zoomLeft = (int) (viewBounds.width() / 2 - ((viewBounds
						.width() / 2 - zoomRect.left) * scale));
				int zoomTop = (int) (viewBounds.height() / 2 - ((viewBounds
						.height() / 2 - zoomRect.top) * scale));
				int zoomRight = zoomLeft + zoomWidth;
				int zoomBottom = zoomTop + zoomHeight;
				// If the new size is not larger than the base in both directions, the view resets
				// to the base rectangle; if it reaches the 3x cap, the size is fixed there at the
				// current top-left corner.
				if (zoomWidth > (baseRight - baseLeft)
						&& zoomHeight > (baseBottom - baseTop)) {
					if (zoomWidth >= zoomMaxWidth || zoomHeight >= zoomMaxHeight) {
						zoomLeft = zoomRect.left;
						zoomTop = zoomRect.top;
						zoomRight = zoomLeft + zoomMaxWidth;
						zoomBottom = zoomTop + zoomMaxHeight;
					}
				} else {
					zoomLeft = baseLeft;
					zoomTop = baseTop;
					zoomRight = baseRight;
					zoomBottom = baseBottom;
				}

				zoomRect.set(zoomLeft, zoomTop, zoomRight, zoomBottom);
				System.out.println("zoom -> l: " + zoomLeft + ", t: " + zoomTop
						+ ", r: " + zoomRight + ", b: " + zoomBottom
						+ ",  width: " + zoomWidth + ", height: " + zoomHeight);
				// Starts the 33 ms throttle that both the zoom and drag branches check.
				lastZoomTime = System.currentTimeMillis();
			}
		}
			break;
		}
		return true;
	}

	private long lastZoomTime;
	private PointF downPoint = new PointF();
	private PointF secondPoint = new PointF();

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	long spareTime = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Swipes are ignored while zoomed or pinching, so they pan the image instead of moving the
		// camera.
		if ((zoomScale > 1) || (touchMode == TOUCH_MODE_ZOOM))
			return false;
		System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: "
				+ Math.abs(velocityY));
		// Only the first matching direction sends a command: more than 100 px left sends 6, right
		// sends 3, up sends 2 and down sends 1 as the first command byte.
		if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 0) {
			if (camera != null && channelIndex >= 0)
				camera.sendIOCtrl(
						channelIndex,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 6,
								(byte) 8, (byte) 0,
								(byte) 0, (byte) 0, (byte) 0));
		} else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 0) {
			if (camera != null && channelIndex >= 0)
				camera.sendIOCtrl(
						channelIndex,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 3,
								(byte) 8, (byte) 0,
								(byte) 0, (byte) 0, (byte) 0));
		} else if (e1.getY() - e2.getY() > 100 && Math.abs(velocityY) > 0) {
			if (camera != null && channelIndex >= 0)
				camera.sendIOCtrl(
						channelIndex,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 2,
								(byte) 8, (byte) 0,
								(byte) 0, (byte) 0, (byte) 0));
		} else if (e2.getY() - e1.getY() > 100 && Math.abs(velocityY) > 0) {
			if (camera != null && channelIndex >= 0)
				camera.sendIOCtrl(
						channelIndex,
						4097,
						AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
								(byte) 1,
								(byte) 8, (byte) 0,
								(byte) 0, (byte) 0, (byte) 0));
		}
		// Posted after every non-zoomed fling, even when no direction matched; the Handler uses
		// the calling thread's looper.
		Handler handler = new Handler();
		handler.postDelayed(new PtzResetTask(this), 1500);

		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0) {
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public void snapshot() {
	}

	@Override
	public void setMaxZoom(float zoom) {
		maxZoom = zoom;
	}

	boolean streaming = false;
	private boolean iFrameSeen = false;
	boolean spareFlag = false;
	AVFrame currentFrame = null;

	@Override
	public void setReceiveotListener(IReceiveSnapshotListener listener) {
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener mListener) {
		this.mediaCodecListener = mListener;
	}

	MediaCodecListener mediaCodecListener = null;
	private MonitorClickListener clickListener = null;

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	/**
	 * Set by a finger going down and cleared by movement over 20 px, so OnClick fires at most once
	 * per gesture.
	 */
	private boolean clickPending = false;

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,
			long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

}
