/*
 * Draws video bitmaps from one Camera channel onto a SurfaceView and turns touches into pan,
 * pinch-zoom, click and fling actions. attachCamera registers the view as a listener;
 * receiveFrameData then swaps in each new bitmap, refits the display rectangle to the frame's
 * aspect ratio when the frame size changes, and paints it. surfaceChanged and receiveFrameData
 * both record the unzoomed "base" rectangle, which onTouch and onFling compare with displayRect to
 * tell whether the picture is zoomed or panned. onTouch moves or resizes displayRect and writes
 * zoom values into static Camera fields, and onFling sends PTZ commands only while the picture is
 * unzoomed.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.encoder.util.EncG726;
import com.tutk.Logger.Glog;

import java.util.Timer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Monitor extends SurfaceView
        implements GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener, IMonitor, IRegisterIOTCListener, Zoom_Listener {

    /**
     * Static, so it is shared by every Monitor: the last SetClickListener call on any instance
     * replaces it for all, and ACTION_UP fires it after a pinch.
     */
    private static Zoom_Listener zoomListener = null;

    public void SetClickListener(Zoom_Listener listener){
        zoomListener = listener;
    }

    @Override
    public void OnClick_Zoom(){}

    @Override
    public void SetOnMonitorClickListener(MonitorClickListener listener) {
        clickListener = listener;
    }

    @Override
    public void setMediaCodecListener(MediaCodecListener listener) {
    }

    @Override
    public void resetCodec() {
    }

    @Override
    public void cleanFrameQueue() {
    }

    @Override
    public void enableDither(boolean dither) {
    }

    @Override
    public void setReceiveotListener(IReceiveSnapshotListener listener) {
    }

    @Override
    public void snapshot() {
    }

    public boolean mEnableDither = false;

    /**
     * Static; receiveFrameInfo overwrites it with the latest fps for any channel.
     */
    public static int keepFPS = 0;
    protected static final int TOUCH_MODE_INIT = 0;
    protected static final int TOUCH_MODE_SCROLL = 1;
    protected static final int TOUCH_MODE_SCALE = 2;
    /**
     * Goes to SCROLL on ACTION_DOWN while the picture is zoomed or panned, to SCALE when a second
     * finger lands more than 10 px away, and back to INIT on pointer-up only when zoomScale is
     * exactly 1.
     */
    private int touchMode = TOUCH_MODE_INIT;

    private PointF lastTouchPoint = new PointF();
    private PointF downPoint = new PointF();
    private PointF frameCenter = new PointF();
    private PointF viewCenter = new PointF();

    private float originalDistance = 0;
    private float zoomScale = 1; // current zoom scale, 1-fit to view

    /**
     * Upper bound for zoomScale in the pinch branch of onTouch.
     */
    private float maxZoom = 2;

    private SurfaceHolder surfaceHolder = null;
    private Rect displayRect = new Rect(); // display area of video, maybe bigger or smaller than view
    /**
     * Whole surface, in view coordinates, as reported by surfaceChanged.
     */
    private Rect viewRect = new Rect();
    private Bitmap frameBitmap;
    private Paint bitmapPaint = new Paint();

    private GestureDetector gestureDetector;

    private Lock frameLock = new ReentrantLock();

    /**
     * Cleared when a new bitmap arrives and set once it has been painted, so each bitmap is drawn
     * at most once.
     */
    private boolean frameDrawn = false;

    private Camera camera = null;
    private int cameraChannel = -1;

    private int frameWidth = 0, frameHeight = 0;

    /**
     * Set on a first or second finger down and cleared once the finger strays more than 20 px from
     * downPoint; while still set on release, OnClick fires.
     */
    private boolean clickPending = false;

    private boolean cameraAttached = false;
    /**
     * When true, the next painted frame schedules a CountdownTask 5 s later and clears the flag.
     */
    private boolean countdownPending = false;

    /**
     * Time of the last applied pinch step; both the scroll and scale branches skip moves within 33
     * ms of it.
     */
    private long lastMoveTime;
    /**
     * Unzoomed display rectangle; displayRect equals it exactly only when the picture is neither
     * zoomed nor panned.
     */
    private int baseLeft, baseTop, baseRight, baseBottom;

    private MonitorClickListener clickListener = null;

    /**
     * When false, onTouch returns false at once, so no pan, zoom, click or fling is handled.
     */
    private boolean ptzEnabled = true;
    /**
     * When true, the display rectangle fills the whole view and the frame's aspect ratio is
     * ignored.
     */
    private boolean fixXY = false;

    private Paint overlayPaint = new Paint();

    /**
     * Distance between the first two pointers, e.g. (0,0) and (3,4) give 5; needs at least two
     * pointers.
     */
    private static float pointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private static void setMidpoint(PointF point, float left, float top, float right, float bottom) {
        float x = (left + right) / 2.0f;
        float y = (top + bottom) / 2.0f;
        point.set(x, y);
    }

    @Override
    public void attachCamera(Camera camera, int channel) {
        this.camera = camera;
        this.camera.registerIOTCListener(this);
        cameraChannel = channel;
        cameraAttached = true;
    }

    @Override
    public void deattachCamera() {
        // A channel of -1 makes receiveFrameData ignore frames and onFling skip PTZ commands,
        // although the camera reference stays set.
        cameraChannel = -1;
        countdownPending = false;
        if (camera != null)
            camera.unregisterIOTCListener(this);

    }

    public void setPTZ(boolean enabled) {
        ptzEnabled = enabled;
    }

    public void setFixXY(boolean enabled) {
        fixXY = enabled;
    }

    @Override
    public void setMaxZoom(float scale) {

        maxZoom = scale;

    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Gestures are handed on from onTouch, so onFling only sees events that onTouch forwards.
        gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);
        this.setLongClickable(true);
        EncG726.g705_encode(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (Monitor.this) {
            viewRect.set(0, 0, width, height);
            displayRect.set(0, 0, width, height);

            if ((frameWidth != 0) && (frameHeight != 0)) {
                if (!fixXY) {
                    // Orientation is judged from the view's own size here, whereas
                    // receiveFrameData uses the device configuration.
                    if ((viewRect.bottom - viewRect.top) < (viewRect.right - viewRect.left)) {
                        Log.i("IOTCamera", "Landscape layout");

                        double ratio = (double) frameWidth / (double) frameHeight;
                        displayRect.bottom = (int) (viewRect.right / ratio);
                        displayRect.offset(0, (viewRect.bottom - displayRect.bottom) / 2);
                    } else {
                        Log.i("IOTCamera", "Portrait layout");

                        double ratio = (double) frameWidth / (double) frameHeight;
                        displayRect.right = (int) (viewRect.bottom * ratio);
                        displayRect.offset((viewRect.right - displayRect.right) / 2, 0);
                    }
                }
            } else {
                // check the view whether landscape or portrait
                if (height < width) {
                    // landscape, preset as 4:3
                    displayRect.bottom = width * 3 / 4;
                    displayRect.offset(0, (height - displayRect.bottom) / 2);
                } else {
                    // portrait, preset as 4:3
                    displayRect.right = height * 4 / 3;
                    displayRect.offset((width - displayRect.right) / 2, 0);
                }
            }
            // Any new layout resets zoom and pan, and the next touch compares against these base
            // edges.
            baseLeft = displayRect.left;
            baseTop = displayRect.top;
            baseRight = displayRect.right;
            baseBottom = displayRect.bottom;
            zoomScale = 1;
            setMidpoint(frameCenter, baseLeft, baseTop, baseRight, baseBottom);
            setMidpoint(viewCenter, baseLeft, baseTop, baseRight, baseBottom);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event to other handlers.
        if (!ptzEnabled)
            return false;

        // Every event goes to the gesture detector first so onFling can still fire for a swipe.
        gestureDetector.onTouchEvent(event);

        // ACTION_MASK strips the pointer index so POINTER_DOWN and POINTER_UP match.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                clickPending = true;
                downPoint.set(event.getX(), event.getY());

                // Scrolling only starts when the picture is already zoomed or panned; at base size
                // a drag is left to onFling.
                if ((displayRect.left != baseLeft) || (displayRect.top != baseTop) ||
                        (displayRect.right != baseRight) || (displayRect.bottom != baseBottom)) {
                    touchMode = TOUCH_MODE_SCROLL;
                    lastTouchPoint.set(event.getX(), event.getY());
                }
                break;

            case MotionEvent.ACTION_MOVE:

                PointF touchPoint = new PointF();
                touchPoint.set(event.getX(), event.getY());

                int offsetX = (int) touchPoint.x - (int) downPoint.x;
                int offsetY = (int) touchPoint.y - (int) downPoint.y;

                // 20 px tolerance: a small jitter still counts as a click.
                if (Math.abs(offsetX) > 20 || Math.abs(offsetY) > 20) {
                    clickPending = false;
                }

                if (touchMode == TOUCH_MODE_SCROLL) {
                    // Moves closer than 33 ms to lastMoveTime are consumed without moving the
                    // picture.
                    if (System.currentTimeMillis() - lastMoveTime < 33)
                        return true;
                    touchPoint = new PointF();
                    touchPoint.set(event.getX(), event.getY());

                    // Offset from the previous move rather than from the down point, so each step
                    // pans incrementally.
                    offsetX = (int) touchPoint.x - (int) lastTouchPoint.x;
                    offsetY = (int) touchPoint.y - (int) lastTouchPoint.y;

                    lastTouchPoint = touchPoint;

                    Rect tempRect = new Rect();
                    tempRect.set(displayRect);
                    tempRect.offset(offsetX, offsetY);

                    int width = tempRect.right - tempRect.left;
                    int height = tempRect.bottom - tempRect.top;

                    // In a portrait view, horizontal overshoot is pinned to the view's edges,
                    // while a vertical move that would uncover the top or bottom falls back to
                    // displayRect's previous position. For example, with left -100, dragging right
                    // by 150 makes left 50 > 0, so left is pinned to 0.
                    if ((viewRect.bottom - viewRect.top) > (viewRect.right - viewRect.left)) {
                        if (tempRect.left > viewRect.left) {
                            tempRect.left = viewRect.left;
                            tempRect.right = tempRect.left + width;
                        }

                        if (tempRect.top > viewRect.top) {
                            tempRect.top = displayRect.top;
                            tempRect.bottom = tempRect.top + height;
                        }

                        if (tempRect.right < viewRect.right) {
                            tempRect.right = viewRect.right;
                            tempRect.left = tempRect.right - width;
                        }

                        if (tempRect.bottom < viewRect.bottom) {
                            tempRect.bottom = displayRect.bottom;
                            tempRect.top = tempRect.bottom - height;
                        }
                    } else {
                        // In a landscape view the roles swap: a horizontal move that would uncover
                        // an edge keeps the previous position, and vertical overshoot is pinned to
                        // the view.
                        if (tempRect.left > viewRect.left) {
                            tempRect.left = displayRect.left;
                            tempRect.right = tempRect.left + width;
                        }

                        if (tempRect.top > viewRect.top) {
                            tempRect.top = viewRect.top;
                            tempRect.bottom = tempRect.top + height;
                        }

                        if (tempRect.right < viewRect.right) {
                            tempRect.right = displayRect.right;
                            tempRect.left = tempRect.right - width;
                        }

                        if (tempRect.bottom < viewRect.bottom) {
                            tempRect.bottom = viewRect.bottom;
                            tempRect.top = tempRect.bottom - height;
                        }
                    }
                    System.out.println("offset (" + offsetX + ", " + offsetY + "), after offset rect = (" + tempRect.left + ", " + tempRect.top + ", " + tempRect.right + ", " + tempRect.bottom + ")");

                    displayRect.set(tempRect);

                } else if (touchMode == TOUCH_MODE_SCALE) {
                    // finger move asynchronous, so we have to wait a moment
                    if (System.currentTimeMillis() - lastMoveTime < 33)
                        return true;

                    // A single remaining pointer has no second coordinate to measure against.
                    if (event.getPointerCount() == 1)
                        return true;

                    float newDistance = pointerDistance(event);
                    // Incremental ratio, because originalDistance is reset to newDistance every
                    // step; going from 200 to 220 px gives 1.1.
                    float ratio = newDistance / originalDistance;

                    // Read and cleared on ACTION_UP to fire zoomListener once per gesture.
                    Camera.mZoom = true;

                    float mx = ((event.getX(0) + event.getX(1)) / 2);
                    float my = ((event.getY(0) + event.getY(1)) / 2);

                    float a, b;
                    // A midpoint in 0..300 becomes -mx-200 (120 gives -320), one in 301..400
                    // becomes 0, and anything else stays unchanged; y uses 0..300 and 301..350 in
                    // the same way.
                    if (mx >= 0 && mx <= 300) {
                        a = Integer.parseInt("-" + String.valueOf((int) mx));
                        mx = a - 200;
                    } else if (mx >= 301 && mx <= 400) {
                        mx = 0;
                    }

                    if (my >= 0 && my <= 300) {
                        b = Integer.parseInt("-" + String.valueOf((int) my));
                        my = b - 200;
                    } else if (my >= 301 && my <= 350) {
                        my = 0;
                    }
                    Camera.moffx = (int) mx;
                    Camera.moffy = (int) my;

                    // Truncated incremental ratio: 1.1 gives 1 and 0.9 gives 0.
                    Camera.Multiple = (int) ratio;
                    Glog.D("zoom", "mCamera.moffx = " + Camera.moffx + " mCamera.moffy = " + Camera.moffy);
                    // zoomScale accumulates the step ratios.
                    zoomScale = zoomScale * ratio;
                    originalDistance = newDistance;

                    // At the cap it returns before resizing, so displayRect keeps its last size.
                    // With maxZoom 2, 1.9*1.1 = 2.09 becomes 2.
                    if (zoomScale > maxZoom) {
                        zoomScale = maxZoom;
                        return true;
                    } else if (zoomScale < 1) {
                        zoomScale = 1;
                    }

                    System.out.println("newDist(" + newDistance + ") / origDist(" + originalDistance + ") = zoom scale(" + zoomScale + ")");

                    // Get the correct width & height for drawing surface.
                    int zoomWidth = (int) ((baseRight - baseLeft) * zoomScale);
                    int zoomHeight = (int) ((baseBottom - baseTop) * zoomScale);
                    // Hard size limit of three times the base rectangle, applied alongside
                    // maxZoom.
                    int zoomMaxWidth = (baseRight - baseLeft) * 3;
                    int zoomMaxHeight = (baseBottom - baseTop) * 3;

                    // Offset from former Event to view's center
                    int idx = (int) (viewRect.width() / 2 - (viewRect.width() / 2 - displayRect.left) * ratio);
                    int idy = (int) (viewRect.height() / 2 - (viewRect.height() / 2 - displayRect.top) * ratio);

                    int rel = idx + zoomWidth;
                    int reb = idy + zoomHeight;

                    // At or below base size on either axis the picture snaps back to the base
                    // rectangle; at or above three times the base it keeps its left/top corner and
                    // caps the size at three times the base.
                    if (zoomWidth <= baseRight - baseLeft || zoomHeight <= baseBottom - baseTop) {
                        idx = baseLeft;
                        idy = baseTop;
                        rel = baseRight;
                        reb = baseBottom;
                    } else if (zoomWidth >= zoomMaxWidth || zoomHeight >= zoomMaxHeight) {
                        idx = displayRect.left;
                        idy = displayRect.top;
                        rel = idx + zoomMaxWidth;
                        reb = idy + zoomMaxHeight;
                    }

                    // Set drawing surface's width & height.
                    this.displayRect.set(idx, idy, rel, reb);
                    System.out.println("zoom -> l: " + idx + ", t: " + idy + ", r: " + rel + ", b: " + reb + ",  width: " + zoomWidth + ", height: " + zoomHeight);

                    lastMoveTime = System.currentTimeMillis();
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                float newDistance = pointerDistance(event);
                // Also arms a click, so a two-finger tap without moving fires OnClick on
                // POINTER_UP.
                clickPending = true;

                // Pinch mode starts only above 10 px, since a tiny starting distance would make
                // the first ratio very large.
                if (newDistance > 10f) {
                    touchMode = TOUCH_MODE_SCALE;
                    originalDistance = newDistance;
                    System.out.println("Action_Pointer_Down -> origDist(" + originalDistance + ")");
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Stays in SCALE while zoomed; the next ACTION_DOWN then switches to SCROLL
                // because displayRect differs from the base.
                if (zoomScale == 1) {
                    touchMode = TOUCH_MODE_INIT;
                }

                // Clearing the flag here keeps the final ACTION_UP of the same gesture from firing
                // a second click.
                if (clickPending) {
                    clickPending = false;
                    if (clickListener != null) {
                        clickListener.OnClick();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (clickPending) {
                    clickPending = false;
                    if (clickListener != null) {
                        clickListener.OnClick();
                    }
                }

                // Reports a pinch once at the end of the gesture, through the static listener
                // shared by every Monitor.
                if (Camera.mZoom) {
                    if (zoomListener != null) {
                        zoomListener.OnClick_Zoom();
                    }
                    Camera.mZoom = false;
                }
                break;

            default:
                // Other actions, such as cancel, are not consumed.
                return false;
        }

        return true;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

        // Frames for other channels and null bitmaps are dropped before touching the current
        // bitmap.
        if ((cameraChannel != sessionChannel) || (bmp == null)) {
            return;
        }

        // The Monitor owns each bitmap it is given and recycles it when the next frame arrives, so
        // a caller must not reuse a bitmap after passing it here.
        if (frameBitmap != null)
            frameBitmap.recycle();

        frameBitmap = bmp;
        frameDrawn = false;

        if (frameBitmap.getWidth() > 0 && frameBitmap.getHeight() > 0) {
            // Layout is recomputed only when the frame size changes, and doing so discards any
            // zoom or pan.
            if (frameBitmap.getWidth() != frameWidth || frameBitmap.getHeight() != frameHeight) {
                frameWidth = frameBitmap.getWidth();
                frameHeight = frameBitmap.getHeight();
                double ratio;
                displayRect.set(0, 0, viewRect.right, viewRect.bottom);

                if (!fixXY) {
                    // Landscape fits to the view height first: for a 1280x720 view and a 640x480
                    // frame, right = 720*1.333 = 960, centred by (1280-960)/2 = 160, giving
                    // (160,0,1120,720).
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        ratio = (double) frameWidth / frameHeight;

                        displayRect.right = (int) (viewRect.bottom * ratio);
                        displayRect.offset((viewRect.right - displayRect.right) / 2, 0);

                        // If the height-fitted width overflows the view, bottom is recomputed from
                        // the view width and the rectangle is centred vertically.
                        if (displayRect.right > viewRect.right) {
                            displayRect.right = viewRect.right;
                            ratio = (double) frameHeight / frameWidth;
                            displayRect.bottom = (int) (viewRect.right * ratio);
                            displayRect.offset(0, (viewRect.bottom - displayRect.bottom) / 2);
                        }
                    } else {
                        // Portrait fills the width with the top at 0: a 720-wide view and a
                        // 640x480 frame give bottom = 720*0.75 = 540.
                        ratio = (double) frameHeight / frameWidth;
                        displayRect.bottom = (int) (viewRect.right * ratio);

                    }
                }
                // Check display area which base on view layout and video height/width to
                // record the each parameter.
                baseLeft = displayRect.left;
                baseTop = displayRect.top;
                baseRight = displayRect.right;
                baseBottom = displayRect.bottom;
                // Pinch steps start again from the new base size.
                zoomScale = 1;

                setMidpoint(frameCenter, baseLeft, baseTop, baseRight, baseBottom);
                setMidpoint(viewCenter, baseLeft, baseTop, baseRight, baseBottom);

                Glog.I("IOTCamera", "Change canvas size (" + (displayRect.right - displayRect.left) + ", " + (displayRect.bottom - displayRect.top) + ")");
            }
        }

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            if (!frameDrawn) {
                // draw the new video bitmap into view from display region set.
                Canvas canvas = null;
                try {
                    // lockCanvas can return null when the surface is not ready; the frame is then
                    // skipped and not marked drawn.
                    canvas = surfaceHolder.lockCanvas();

                    if (canvas != null) {
                        // The fill covers any area outside displayRect; landscape repaints it
                        // black over the white.
                        canvas.drawColor(Color.WHITE);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            canvas.drawColor(Color.BLACK);
                        }

                        // A null source rectangle scales the whole bitmap into displayRect, which
                        // can extend past the view when zoomed or cropped.
                        canvas.drawBitmap(frameBitmap, null, displayRect, bitmapPaint);

                        frameDrawn = true;

                        if (countdownPending) {
                            Glog.I("videoCanvas", "5 sec count backward begin.");
                            countdownPending = false;
                            Timer timer = new Timer();
                            timer.schedule(new CountdownTask(this), 5000);
                        }
                    }
                } catch (Exception e) {
                    Log.d("videoCanvas Error", "videoCanvas Error");
                } finally {
                    if (canvas != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onFling(MotionEvent firstFling, MotionEvent lastFling, float velocityX, float velocityY) {
        // Flings are ignored while the picture is zoomed or panned, so panning never sends PTZ
        // commands.
        if (displayRect.left != baseLeft || displayRect.top != baseTop ||
                displayRect.right != baseRight || displayRect.bottom != baseBottom)
            return false;

        System.out.println("velocityX: " + Math.abs(velocityX) + ", velocityY: " + Math.abs(velocityY));

        // send a PTZ command (type 4097) with the direction matching the fling
        if (((firstFling.getX() - lastFling.getX()) > 100) && Math.abs(velocityX) > 0) {
            if (camera != null && cameraChannel >= 0)
                camera.sendIOCtrl(cameraChannel, 4097,
                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (((lastFling.getX() - firstFling.getX()) > 100) && Math.abs(velocityX) > 0) {
            if (camera != null && cameraChannel >= 0)
                camera.sendIOCtrl(cameraChannel, 4097,
                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (((firstFling.getY() - lastFling.getY()) > 100) && Math.abs(velocityY) > 0) {
            if (camera != null && cameraChannel >= 0)
                camera.sendIOCtrl(cameraChannel, 4097,
                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        } else if (((lastFling.getY() - firstFling.getY()) > 100) && Math.abs(velocityY) > 0) {
            if (camera != null && cameraChannel >= 0)
                camera.sendIOCtrl(cameraChannel, 4097,
                        AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0));
        }

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    @Override
    public void HorizontalScrollTouch(View view, MotionEvent event) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera,
                                              int sessionChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
                                              boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bps,
                                 int fps, int onlineNm, int frameCount, int incompleteFrameCount) {

        // Takes the fps of any channel, not just cameraChannel.
        keepFPS = fps;

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
    }


}
