/*
 * Manages one P2P camera: a process-wide library init counter, a session opened on a background
 * thread, and per-channel ChannelState objects that each own a set of worker threads.
 * connectSession sets iotcSessionId once the session is up and wakes waitLock. start() registers a
 * channel and starts its threads, and sendIOCtrl queues commands per channel. Listeners in a
 * copy-on-write list receive session, channel, frame and command callbacks. Snapshot, recording
 * and audio playback state live in fields that receiving threads write.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 摄像头：P2P会话与音视频通道。init()在进程启动时初始化P2P库，所有Camera共用。
 * connect()建立会话，start()打开一路音视频通道，sendIOCtrl()把命令放进该通道的队列由发送线程发出；
 * 会话和通道的状态、收到的命令与画面都交给registerIOTCListener登记的监听者。
 * 状态码：1连接中，2已连接，3断线，4未知设备，5密码错误，6超时，8连接失败。
 */
public class Camera {

    //每个会话最多的音视频通道数
    public static final int MAX_AV_CHANNEL_NUMBER = 16;

    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    private static final String TAG = "IOTCamera";

    /**
     * Counts init() calls. Library initialization runs only when this count is zero.
     */
    private static int mCameraCount = 0;

    //画面缩放时的状态，由显示画面的视图写入
    public static boolean mZoom = false;
    public static int moffx = 0;
    public static int moffy = 0;
    public static int Multiple = 1;

    /** 会话id，未连接时为-1 */
    protected volatile int iotcSessionId = -1;
    /**
     * Notified when the session comes up, on disconnect and when a channel stops, so threads
     * waiting on it can re-check their state.
     */
    final Object waitLock = new Object();
    /**
     * Copy-on-write lists let callbacks iterate while other threads add or remove listeners or
     * channels, without ConcurrentModificationException.
     */
    final List<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    final List<ChannelState> channels = new CopyOnWriteArrayList<>();
    CameraListener snapshotListener;
    protected String mDevUID = "";
    /**
     * Taken from IOTC_Session_Check's info.Mode, and -1 until a check succeeds.
     */
    protected int sessionMode = -1;
    /**
     * Non-null while a connect attempt runs. connect() uses it to refuse a second attempt.
     * connectSession compares it with the current thread to detect a disconnect that happened
     * during the attempt.
     */
    private Thread sessionThread;

    //视频统计，由接收线程写入
    volatile int videoFrameCount;
    int nCodecId_temp;
    int view_Width;
    int view_Height;
    int nFlow_total_FPS_count;
    int nFlow_total_FPS_count_noClear;
    int jpegFrameCount;
    volatile boolean decodePending;

    //截图：请求的文件路径依次保存
    private final LinkedList<String> snapshotPaths = new LinkedList<>();
    volatile boolean snapshotEnabled = false;
    Bitmap snapshotBitmap;

    //录像
    volatile boolean recording = false;
    long lastRecordFrameTime = -1;
    int codec_ID_for_recording;
    private RecordWriter recorder;
    private final IRegisterIOTCListener pictureRecorder = new PictureRecorder();

    //音频播放
    int audioChannel = 0;
    AudioTrack audioTrack;
    boolean audioTrackInitialized = false;
    private int audioSampleRate = 8000;
    MediaCodec audioDecoder;
    ByteBuffer[] decoderInputBuffers;
    ByteBuffer[] decoderOutputBuffers;
    /** 录像时音频的编码：原样保存PCM */
    final AudioEncoder audioEncoder = new AudioEncoder();

    /**
     * 初始化P2P库(IOTC与AV模块)，返回IOTC的结果码，负数为失败
     */
    public static synchronized int init() {
        int nRet = 0;
        if (mCameraCount == 0) {
            nRet = IOTCAPIs.IOTC_Initialize2(0);
            if (nRet >= 0) {
                // AV capacity is MAX_AV_CHANNEL_NUMBER * 16 = 256 channels. It is set up only when
                // IOTC initialization returned a non-negative code.
                AVAPIs.avInitialize(MAX_AV_CHANNEL_NUMBER * 16);
            }
        }
        // The count rises even when initialization failed, so later calls skip initialization and
        // return 0.
        mCameraCount++;
        return nRet;
    }

    public static String bytesToHex(byte[] data, int length) {
        StringBuilder builder = new StringBuilder();
        // Stops at length or at data.length, whichever comes first. For example, {0x0A, 0xFF} with
        // length 5 gives "0A FF", and trim() removes the trailing space.
        for (int i = 0; i < length && i < data.length; i++) {
            builder.append(String.format("%02X ", data[i] & 0xFF));
        }
        return builder.toString().trim();
    }

    public void registerIOTCListener(IRegisterIOTCListener listener) {
        // The contains check keeps one listener from being registered twice, so it receives each
        // callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterIOTCListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    public void SetCameraListener(CameraListener listener) {
        snapshotListener = listener;
    }

    public boolean isSessionConnected() {
        return iotcSessionId >= 0;
    }

    public boolean isChannelConnected(int channel) {
        ChannelState state = channel(channel);
        // A channel counts as connected only when the session id and the channel's AV index are
        // both non-negative.
        return iotcSessionId >= 0 && state != null && state.getSessionId() >= 0;
    }

    ChannelState channel(int channel) {
        // Linear search that returns the first state with a matching id. start() refuses duplicate
        // ids, so at most one can match.
        for (ChannelState state : channels) {
            if (state.getChannelId() == channel) {
                return state;
            }
        }
        return null;
    }

    void notifySession(int code) {
        for (IRegisterIOTCListener listener : listeners) {
            listener.receiveSessionInfo(this, code);
        }
    }

    /** 记下通道的新状态，由StatusThread通知监听者 */
    void postChannelStatus(ChannelState state, int code) {
        // The code is written under the state's monitor, and notifyAll wakes any thread waiting on
        // that state.
        synchronized (state) {
            state.state = code;
            state.pendingCode = code;
            state.notifyAll();
        }
    }

    /**
     * 按UID建立会话，结果经receiveSessionInfo通知。已连接或正在连接时不做任何事。
     */
    public void connect(final String uid) {
        synchronized (this) {
            // A call made while an attempt is running or a session is up returns silently, and no
            // callback repeats the earlier result.
            if (sessionThread != null || iotcSessionId >= 0) {
                return;
            }
            mDevUID = uid;
            // The attempt runs on its own thread so the caller is not held up by the connect call.
            sessionThread = new Thread("IOTC connect " + uid) {
                @Override
                public void run() {
                    connectSession(uid);
                }
            };
            sessionThread.start();
        }
    }

    private void connectSession(String uid) {
        notifySession(CONNECTION_STATE_CONNECTING);
        int sid = IOTCAPIs.IOTC_Get_SessionID();
        // If reserving a session id fails, that negative code becomes the result. Otherwise the
        // result is the connect return value, which is used as the session id on success.
        int ret = sid < 0 ? sid : IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, sid);
        Log.i(TAG, "IOTC_Connect_ByUID_Parallel(" + uid + ") = " + ret);
        // A failed connect releases the session id that was reserved for it.
        if (sid >= 0 && ret < 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
        }
        synchronized (this) {
            // disconnect() nulls sessionThread. If that happened during the attempt, this thread
            // no longer matches, so it closes any session just opened and returns without
            // notifying.
            if (sessionThread != Thread.currentThread()) {
                // disconnect() came first
                if (ret >= 0) {
                    IOTCAPIs.IOTC_Session_Close(ret);
                }
                return;
            }
            // Cleared on both success and failure so connect() can be called again after a failed
            // attempt.
            sessionThread = null;
            if (ret >= 0) {
                St_SInfo info = new St_SInfo();
                if (IOTCAPIs.IOTC_Session_Check(ret, info) >= 0) {
                    sessionMode = info.Mode;
                }
                // Set inside the same lock that disconnect() takes, so disconnect sees either no
                // session or this one.
                iotcSessionId = ret;
            }
        }
        if (ret >= 0) {
            // waitLock is released before the CONNECTED callback, so threads waiting for the
            // session proceed first.
            synchronized (waitLock) {
                waitLock.notifyAll();
            }
            notifySession(CONNECTION_STATE_CONNECTED);
        } else if (ret == IOTCAPIs.IOTC_ER_UNKNOWN_DEVICE) {
            notifySession(CONNECTION_STATE_UNKNOWN_DEVICE);
        } else if (ret == IOTCAPIs.IOTC_ER_TIMEOUT) {
            notifySession(CONNECTION_STATE_TIMEOUT);
        } else {
            notifySession(CONNECTION_STATE_CONNECT_FAILED);
        }
    }

    /** 会话断开(心跳发现)：各通道失效，通知监听者断线 */
    void onSessionLost(int sid) {
        synchronized (this) {
            // Ignores a loss report for a session that has already been replaced or closed, so
            // only the first report for the current session takes effect.
            if (iotcSessionId != sid) {
                return;
            }
            iotcSessionId = -1;
        }
        for (ChannelState state : channels) {
            // Each channel's index is set to -1 before avClientStop, so other threads reading it
            // stop using the old index.
            int avIndex = state.getSessionId();
            state.setSessionId(-1);
            if (avIndex >= 0) {
                AVAPIs.avClientStop(avIndex);
            }
            postChannelStatus(state, CONNECTION_STATE_DISCONNECTED);
        }
        IOTCAPIs.IOTC_Session_Close(sid);
        notifySession(CONNECTION_STATE_DISCONNECTED);
    }

    /** 关闭所有通道和会话，不再通知 */
    public void disconnect() {
        // Stops every channel's threads before clearing the list. Unlike onSessionLost, this path
        // calls no listener.
        for (ChannelState state : channels) {
            stopChannel(state);
        }
        channels.clear();
        int sid;
        synchronized (this) {
            sid = iotcSessionId;
            iotcSessionId = -1;
            // Clearing sessionThread tells a running connect attempt to discard its result.
            sessionThread = null;
        }
        if (sid >= 0) {
            IOTCAPIs.IOTC_Session_Close(sid);
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /**
     * 用观看账号和密码打开一路音视频通道，会话连上后才真正打开，结果经receiveChannelInfo通知。
     */
    public void start(int channel, String account, String password) {
        // A second start on the same channel is ignored, even with different credentials.
        if (channel(channel) != null) {
            return;
        }
        // The channel captures mDevUID at this moment, so connect() should already have set it.
        ChannelState state = new ChannelState(this, channel, mDevUID, password);
        channels.add(state);
        state.statusThread = new StatusThread(this, state);
        state.connectThread = new ConnectThread(this, state, account);
        state.frameSender = new FrameSender(this, state);
        state.resendThread = new ResendThread(this, state);
        state.ioCtrlReceiveThread = new IOCtrlReceiveThread(this, state);
        state.heartbeatThread = new HeartbeatThread(this, state);
        // All six threads are assigned to the state before any of them starts, so each one can see
        // the others.
        state.statusThread.start();
        state.connectThread.start();
        state.frameSender.start();
        state.resendThread.start();
        state.ioCtrlReceiveThread.start();
        state.heartbeatThread.start();
    }

    public void stop(int channel) {
        ChannelState state = channel(channel);
        if (state != null) {
            stopChannel(state);
            channels.remove(state);
        }
    }

    private void stopChannel(ChannelState state) {
        // Every worker is told to stop, then the optional video and audio receivers are dropped.
        // The AV index is released next. Finally waitLock is woken so blocked threads can notice
        // the stop.
        state.connectThread.stopThread();
        state.frameSender.stopThread();
        state.resendThread.stopThread();
        state.ioCtrlReceiveThread.stopThread();
        state.heartbeatThread.stopThread();
        state.statusThread.stopThread();
        if (state.videoRecvThread != null) {
            state.videoRecvThread.requestStop();
            state.videoRecvThread = null;
        }
        if (state.audioReceiveThread != null) {
            state.audioReceiveThread.stopThread();
            state.audioReceiveThread = null;
        }
        int avIndex = state.getSessionId();
        state.setSessionId(-1);
        if (avIndex >= 0) {
            AVAPIs.avClientStop(avIndex);
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    /** 命令放进通道的队列，通道打开后依次发出；通道未start时丢弃 */
    public void sendIOCtrl(int channel, int type, byte[] data) {
        ChannelState state = channel(channel);
        if (state == null) {
            Log.i(TAG, "sendIOCtrl(" + type + "): channel " + channel + " not started");
            return;
        }
        // The AV index is captured at enqueue time and is -1 if the channel is not open yet.
        state.ioCtrlQueue.enqueue(state.getSessionId(), type, data);
    }

    /** 开始接收视频 */
    public void startShow(int channel) {
        ChannelState state = channel(channel);
        // At most one video receiver exists per channel, so a repeated startShow does nothing.
        if (state != null && state.videoRecvThread == null) {
            state.videoRecvThread = new VideoRecvThread(this, state);
            state.videoRecvThread.start();
        }
    }

    public void stopShow(int channel) {
        ChannelState state = channel(channel);
        if (state != null && state.videoRecvThread != null) {
            state.videoRecvThread.requestStop();
            state.videoRecvThread = null;
        }
    }

    /** 开始接收并播放声音 */
    public void startListening(int channel) {
        ChannelState state = channel(channel);
        if (state != null && state.audioReceiveThread == null) {
            // A single field shared by all channels, holding the channel where listening most
            // recently started.
            audioChannel = channel;
            state.audioReceiveThread = new AudioReceiveThread(this, state);
            state.audioReceiveThread.start();
        }
    }

    public void stopListening(int channel) {
        ChannelState state = channel(channel);
        if (state != null && state.audioReceiveThread != null) {
            state.audioReceiveThread.stopThread();
            state.audioReceiveThread = null;
        }
    }

    public boolean isListening(int channel) {
        ChannelState state = channel(channel);
        return state != null && state.audioReceiveThread != null;
    }

    /** 通道最近收到的一帧画面，没有时为null */
    public Bitmap getSnapshot(int channel) {
        ChannelState state = channel(channel);
        return state == null ? null : state.snapshot;
    }

    /**
     * 把下一帧画面存为JPEG文件，存好后回调CameraListener.OnSnapshotComplete()
     */
    public void snapshot(String filePath) {
        synchronized (snapshotPaths) {
            // Each call appends one path. snapshotEnabled stays true until play_Next() empties the
            // queue.
            snapshotPaths.add(filePath);
            snapshotEnabled = true;
        }
    }

    /** 把画面存到最早请求的截图路径 */
    boolean saveSnapshot(Bitmap bitmap) {
        String path;
        synchronized (snapshotPaths) {
            // peek rather than poll: the path stays at the head until play_Next() removes it.
            path = snapshotPaths.peek();
        }
        if (path == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent directories are created, and a failure to create them returns false
        // without writing.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "saveSnapshot " + path + ": " + e);
            return false;
        }
    }

    /** 处理下一个截图请求，没有了就不再截图 */
    void play_Next() {
        synchronized (snapshotPaths) {
            snapshotPaths.poll();
            snapshotEnabled = !snapshotPaths.isEmpty();
        }
    }

    /**
     * 开始把收到的画面(和正在播放的声音)录成MP4文件
     */
    public boolean startRecording(String filePath) {
        // A second start while recording returns false and leaves the current recording untouched.
        if (recording) {
            return false;
        }
        File file = new File(filePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Uses the sample rate last set by initAudioTrack, which is 8000 if audio has never
        // played.
        recorder = new RecordWriter(file, audioSampleRate);
        // Reset so that the first picture frame of the new recording gets the default 50 ms
        // interval.
        lastRecordFrameTime = -1;
        recording = true;
        // Registering pictureRecorder as a listener feeds each decoded bitmap into the recording.
        registerIOTCListener(pictureRecorder);
        return true;
    }

    /** 结束录像并写好文件，返回录像文件，没有在录像时返回null */
    public File stopRecording() {
        if (!recording) {
            return null;
        }
        // Recording is turned off and the listener removed before finish(), so no frame is added
        // while the file is being closed.
        recording = false;
        unregisterIOTCListener(pictureRecorder);
        RecordWriter writer = recorder;
        recorder = null;
        try {
            return writer.finish();
        } catch (IOException e) {
            Log.e(TAG, "stopRecording: " + e);
            return null;
        }
    }

    public boolean isRecording() {
        return recording;
    }

    /** 收到I帧：录像从I帧开始 */
    void onRecordKeyFrame() {
        // Reads the field once into a local so that a concurrent stopRecording nulling recorder
        // cannot cause a NullPointerException mid-call.
        RecordWriter writer = recorder;
        if (writer != null) {
            writer.keyFrame();
        }
    }

    void recordVideoFrame(byte[] data, int offset, int length, int durationMs) {
        RecordWriter writer = recorder;
        if (writer != null && recording) {
            writer.addVideo(codec_ID_for_recording, data, offset, length, durationMs);
        }
    }

    void recodeAudioFrame(byte[] data, int offset, int length, int durationMs) {
        RecordWriter writer = recorder;
        if (writer != null && recording) {
            writer.addAudio(data, offset, length);
        }
    }

    /** JPEG画面(编码79)的录像：画面重新压缩成JPEG后写入 */
    private final class PictureRecorder implements IRegisterIOTCListener {
        @Override
        public void receiveFrameData(Camera camera, int avChannel, Bitmap bitmap) {
            if (!recording || bitmap == null || bitmap.isRecycled()) {
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            long now = System.currentTimeMillis();
            // The interval is the gap since the last recorded picture. For example, frames at 1000
            // and 1040 ms give 40. The first frame, a clock that went backwards, or a gap over
            // 2000 ms fall back to 50.
            int interval = (int) (now - lastRecordFrameTime);
            if (interval <= 0 || interval > 2000 || lastRecordFrameTime < 0) {
                interval = 50;
            }
            lastRecordFrameTime = now;
            // Tags the data as JPEG (codec 79) for recordVideoFrame.
            codec_ID_for_recording = 79;
            byte[] jpeg = out.toByteArray();
            recordVideoFrame(jpeg, 0, jpeg.length, interval);
        }

        @Override
        public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] data, int length,
                                                  int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
        }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
        }

        @Override
        public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
                                     int frameCount, int incompleteFrameCount) {
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int type, byte[] data) {
        }
    }

    /**
     * 按帧标志准备播放：channel为1时双声道，dataBit为1时16位。AAC(编码136)另建解码器。
     */
    boolean initAudioTrack(int sampleRate, int channel, int dataBit, int codecId) {
        try {
            // For example, channel 1 and dataBit 1 at 16000 Hz give stereo 16-bit output. If the
            // minimum buffer size is unavailable, the fallback is 16000*2*2/10 = 6400 bytes, about
            // 100 ms of audio.
            int channelConfig = channel == 1 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int format = dataBit == 1 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
            if (bufferSize <= 0) {
                bufferSize = sampleRate * (channel == 1 ? 2 : 1) * (dataBit == 1 ? 2 : 1) / 10;
            }
            // Only codec 136 (AAC) gets a decoder, configured with 2 channels for stereo and 1
            // otherwise. Its input and output buffers are cached for the receiving code.
            if (codecId == 136) {
                audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                audioDecoder.configure(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate,
                        channel == 1 ? 2 : 1), null, null, 0);
                audioDecoder.start();
                decoderInputBuffers = audioDecoder.getInputBuffers();
                decoderOutputBuffers = audioDecoder.getOutputBuffers();
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, bufferSize,
                    AudioTrack.MODE_STREAM);
            audioTrack.play();
            // Stored so that a later startRecording uses the rate of the audio being played.
            audioSampleRate = sampleRate;
            audioTrackInitialized = true;
            return true;
        } catch (Exception e) {
            Log.e(TAG, "initAudioTrack: " + e);
            // On any failure, whatever track or decoder was already created is released and the
            // method returns false.
            releaseAudioTrack(codecId);
            return false;
        }
    }

    /**
     * Synchronized so concurrent calls cannot release the same object twice. The
     * IllegalStateException from stop() is ignored so that release() still runs.
     */
    synchronized void releaseAudioTrack(int codecId) {
        if (audioTrack != null) {
            try {
                audioTrack.stop();
            } catch (IllegalStateException ignored) {
            }
            audioTrack.release();
            audioTrack = null;
        }
        if (audioDecoder != null) {
            try {
                audioDecoder.stop();
            } catch (IllegalStateException ignored) {
            }
            audioDecoder.release();
            audioDecoder = null;
        }
        audioTrackInitialized = false;
    }

    /**
     * 解码用的缩小倍数，使宽乘高不超过maxNumOfPixels；尺寸未知时为1
     */
    int computeSampleSize(android.graphics.BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            return 1;
        }
        int sampleSize = 1;
        // Doubles while the scaled width times height exceeds maxNumOfPixels, or while halving
        // again still leaves the shorter side at least minSideLength. For example, 1920x1080 with
        // max 500000 tries 2073600, then 518400, then 129600, and returns 4. The long cast keeps
        // the product from overflowing int.
        while ((maxNumOfPixels > 0 && (long) (width / sampleSize) * (height / sampleSize) > maxNumOfPixels)
                || (minSideLength > 0 && Math.min(width, height) / (sampleSize * 2) >= minSideLength)) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** 录像时的音频编码 */
    static final class AudioEncoder {
        byte[] Enc(byte[] pcm) {
            // Returns the same array unchanged, so recorded audio is raw PCM.
            return pcm;
        }
    }

    /** 一条待发送的IOCTRL命令 */
    static final class IOCtrlSet {
        final int avIndex;
        final int type;
        final byte[] data;
        int tries;

        IOCtrlSet(int avIndex, int type, byte[] data) {
            this.avIndex = avIndex;
            this.type = type;
            // A null payload becomes an empty array, so senders never see null data.
            this.data = data == null ? new byte[0] : data;
        }
    }

    /** 一个通道待发送的命令，先进先出 */
    public class IOCtrlQueue {
        private final LinkedList<IOCtrlSet> queue = new LinkedList<>();

        public synchronized void enqueue(int avIndex, int type, byte[] data) {
            queue.addLast(new IOCtrlSet(avIndex, type, data));
            // Wakes a sender blocked in dequeue().
            notifyAll();
        }

        /** 取出最早的命令，最多等待timeoutMs毫秒 */
        synchronized IOCtrlSet dequeue(long timeoutMs) throws InterruptedException {
            // Waits once only. If the timeout passes, or a wakeup comes while the queue is still
            // empty, the method returns null.
            if (queue.isEmpty()) {
                wait(timeoutMs);
            }
            return queue.isEmpty() ? null : queue.removeFirst();
        }

        public synchronized boolean isEmpty() {
            return queue.isEmpty();
        }

        /**
         * Drops every pending command without sending it.
         */
        public synchronized void removeAll() {
            queue.clear();
        }
    }
}
