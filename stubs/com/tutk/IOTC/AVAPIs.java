/*
 * Stand-in for the P2P connection library's AV module (native, not served): the audio, video and
 * IOCTRL channels of a session with a camera stand-in (CameraDevice). Only the members the app calls.
 */
package com.tutk.IOTC;

import java.util.HashMap;
import java.util.Map;

public class AVAPIs {

    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;

    private static int maxChannels;
    private static int nextIndex;
    private static final Map<Integer, CameraDevice.Link> links = new HashMap<>();

    /** Starts the module for up to maxChannelNum channels; returns that number. */
    public static synchronized int avInitialize(int maxChannelNum) {
        maxChannels = maxChannelNum;
        return maxChannels;
    }

    /**
     * Opens the AV channel of a connected session with the view account and password; returns its
     * index, or AV_ER_WRONG_VIEWACCorPWD.
     */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec,
                                     int[] servType, int channel, int[] resend) {
        // timeoutSec is not used: the stub answers at once, where the library may wait up to that
        // many seconds for the device.
        CameraDevice device = IOTCAPIs.device(sid);
        if (device == null) {
            return AV_ER_INVALID_SID;
        }
        if (!"admin".equals(account) || password == null || !password.equals(device.password)) {
            return AV_ER_WRONG_VIEWACCorPWD;
        }
        // Service type and resend flag are always written as 0 in this stub rather than as agreed
        // with the device.
        if (servType != null && servType.length > 0) {
            servType[0] = 0;
        }
        if (resend != null && resend.length > 0) {
            resend[0] = 0;
        }
        synchronized (AVAPIs.class) {
            if (links.size() >= maxChannels && maxChannels > 0) {
                return AV_ER_BUFPARA_MAXSIZE_INSUFF;
            }
            CameraDevice.Link link = new CameraDevice.Link(sid, channel, device);
            synchronized (device) {
                device.links.add(link);
            }
            int index = nextIndex++;
            links.put(index, link);
            return index;
        }
    }

    private static synchronized CameraDevice.Link link(int avIndex) {
        return links.get(avIndex);
    }

    private static void remove(CameraDevice.Link link) {
        synchronized (link.device) {
            link.device.links.remove(link);
        }
    }

    public static void avClientStop(int avIndex) {
        CameraDevice.Link link;
        synchronized (AVAPIs.class) {
            link = links.remove(avIndex);
        }
        if (link != null) {
            remove(link);
        }
    }

    static synchronized void closeSession(int sid) {
        links.values().removeIf(link -> {
            if (link.sid == sid) {
                remove(link);
                return true;
            }
            return false;
        });
    }

    static synchronized void closeAll() {
        links.clear();
    }

    /** The channel's link while its session is still connected, else null. */
    private static CameraDevice.Link open(int avIndex) {
        CameraDevice.Link link = link(avIndex);
        return link != null && IOTCAPIs.device(link.sid) == link.device ? link : null;
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int dataSize) {
        CameraDevice.Link link = open(avIndex);
        if (link == null) {
            return link(avIndex) == null ? AV_ER_INVALID_SID : AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        byte[] payload = new byte[Math.max(0, Math.min(dataSize, data == null ? 0 : data.length))];
        if (payload.length > 0) {
            System.arraycopy(data, 0, payload, 0, payload.length);
        }
        link.device.command(link, ioType, payload);
        return 0;
    }

    /** The next message from the camera: its type in ioType[0], its length returned. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufSize, int timeoutMs) {
        CameraDevice.Link link = open(avIndex);
        if (link == null) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        // timeoutMs is ignored: with nothing queued this returns AV_ER_TIMEOUT at once instead of
        // waiting up to that many milliseconds as the library does.
        Object[] reply = link.replies.poll();
        if (reply == null) {
            return AV_ER_TIMEOUT;
        }
        byte[] data = (byte[]) reply[1];
        int length = Math.min(data.length, bufSize);
        System.arraycopy(data, 0, buf, 0, length);
        ioType[0] = (Integer) reply[0];
        return length;
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufSize, int[] actualFrameSize,
                                       int[] expectedFrameSize, byte[] frameInfo, int frameInfoSize,
                                       int[] actualFrameInfoSize, int[] frameIndex) {
        CameraDevice.Link link = open(avIndex);
        if (link == null) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        byte[] frame = link.device.nextFrame(link);
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        if (frame.length > bufSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(frame, 0, buf, 0, frame.length);
        // The frame header is built here from fixed values and the current time, not taken from
        // what the camera sent with the frame.
        byte[] info = AVFrame.frameInfo((short) 79, (byte) 1, (byte) 1, (int) System.currentTimeMillis());
        System.arraycopy(info, 0, frameInfo, 0, Math.min(info.length, frameInfoSize));
        actualFrameSize[0] = frame.length;
        expectedFrameSize[0] = frame.length;
        actualFrameInfoSize[0] = Math.min(info.length, frameInfoSize);
        frameIndex[0] = link.frameNo++;
        return frame.length;
    }

    /** 20 ms of 8 kHz 16-bit mono PCM (codec 140) while the camera's audio is on. */
    public static int avRecvAudioData(int avIndex, byte[] buf, int bufSize, byte[] frameInfo,
                                      int frameInfoSize, int[] frameIndex) {
        CameraDevice.Link link = open(avIndex);
        if (link == null) {
            return AV_ER_SESSION_CLOSE_BY_REMOTE;
        }
        byte[] audio = link.device.nextAudio(link);
        if (audio == null) {
            return AV_ER_DATA_NOREADY;
        }
        int length = Math.min(audio.length, bufSize);
        System.arraycopy(audio, 0, buf, 0, length);
        byte[] info = AVFrame.frameInfo((short) 140, (byte) 0x02, (byte) 1, (int) System.currentTimeMillis());
        System.arraycopy(info, 0, frameInfo, 0, Math.min(info.length, frameInfoSize));
        frameIndex[0] = link.audioNo++;
        return length;
    }

    /** Drops the video frames not yet taken: the next one is sent when due. */
    public static void avClientCleanBuf(int avIndex) {
        CameraDevice.Link link = link(avIndex);
        if (link != null) {
            link.nextFrameAt = 0;
        }
    }

    public static void avClientCleanAudioBuf(int avIndex) {
        CameraDevice.Link link = link(avIndex);
        if (link != null) {
            link.nextAudioAt = 0;
        }
    }
}
