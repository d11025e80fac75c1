/*
 * Builds the byte payloads of camera control commands and parses one multi-packet reply. Each
 * nested class has a static parseContent that returns a fresh zero-filled array of that command's
 * fixed size and writes ints through putInt at fixed little-endian offsets. Bytes that are never
 * written stay zero and serve as reserved fields. STimeDay is used in both directions for event
 * listing: the request encodes start and end millis as 8-byte local dates, and the response
 * decodes each event date back to millis.
 */
package com.tutk.IOTC;

import java.util.Calendar;

/**
 * 摄像头IOCTRL命令：命令号和各命令内容的打包、解析。多字节数字都是小端序。
 */
public class AVIOCTRLDEFs {

    public static final int IOTYPE_USER_IPCAM_START = 511;
    public static final int IOTYPE_USER_IPCAM_STOP = 767;
    public static final int IOTYPE_USER_IPCAM_SETRECORD_REQ = 784;
    public static final int IOTYPE_USER_IPCAM_SETRECORD_RESP = 785;
    public static final int IOTYPE_USER_IPCAM_GETRECORD_REQ = 786;
    public static final int IOTYPE_USER_IPCAM_GETRECORD_RESP = 787;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_REQ = 792;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_RESP = 793;
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 4097;

    /** 云台停止转动 */
    public static final int AVIOCTRL_PTZ_STOP = 0;

    /** 时区结构：cbSize、是否支持、与GMT相差的小时数、256字节时区名 */
    public static final int TIMEZONE_SIZE = 268;
    /** 扩展时区结构：时区结构后面再加本地时间(秒)和夏令时开关 */
    public static final int TIMEZONE_EXT_SIZE = 276;

    /**
     * Writes the value as 4 little-endian bytes at offset. The offset plus 4 must stay within buf,
     * or arraycopy throws IndexOutOfBoundsException.
     */
    static void putInt(byte[] buf, int offset, int value) {
        System.arraycopy(Packet.intToByteArray_Little(value), 0, buf, offset, 4);
    }

    /**
     * Copies the string's bytes in the platform default charset, truncated to max bytes. A shorter
     * string leaves the rest of the field zero. A string of max bytes or more fills the field with
     * no terminating zero. A null value leaves the whole field zero.
     */
    static void putString(byte[] buf, int offset, int max, String value) {
        if (value != null) {
            byte[] bytes = value.getBytes();
            System.arraycopy(bytes, 0, buf, offset, Math.min(bytes.length, max));
        }
    }

    /** 只有一个int字段(通道)再加4字节保留的请求 */
    static byte[] channelOnly(int channel) {
        // Channel goes in bytes 0–3, and bytes 4–7 stay zero as the reserved word.
        byte[] buf = new byte[8];
        putInt(buf, 0, channel);
        return buf;
    }

    public static class SMsgAVIoctrlAVStream {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlGetBrightReq {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    public static class SMsgAVIoctrlGetMotionDetectReq {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    public static class SMsgAVIoctrlSetMotionDetectReq {
        public static byte[] parseContent(int channel, int sensitivity) {
            byte[] buf = new byte[8];
            putInt(buf, 0, channel);
            putInt(buf, 4, sensitivity);
            return buf;
        }
    }

    public static class SMsgAVIoctrlGetRecordReq {
        public static byte[] parseContent(int channel) {
            return channelOnly(channel);
        }
    }

    /** 录像方式：0不录像，1全时录像，2报警录像 */
    public static class SMsgAVIoctrlSetRecordReq {
        public static byte[] parseContent(int channel, int recordType) {
            // Channel and record type fill bytes 0–7, and bytes 8–11 stay zero.
            byte[] buf = new byte[12];
            putInt(buf, 0, channel);
            putInt(buf, 4, recordType);
            return buf;
        }
    }

    public static class SMsgAVIoctrlGetFlowInfoResp {
        public static byte[] parseContent(int channel, int collectInterval) {
            byte[] buf = new byte[8];
            putInt(buf, 0, channel);
            putInt(buf, 4, collectInterval);
            return buf;
        }
    }

    public static class SMsgAVIoctrlReceiveFirstIFrame {
        public static byte[] parseContent(int channel, int recordLive) {
            byte[] buf = new byte[8];
            putInt(buf, 0, channel);
            putInt(buf, 4, recordLive);
            return buf;
        }
    }

    /** 云台：方向、速度、预置点、限位、辅助、通道，再加2字节保留 */
    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
            // Packs the six bytes in argument order, followed by two zero reserved bytes. Passing
            // AVIOCTRL_PTZ_STOP as control stops the movement.
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    /** 巡航速度：保留、通道、速度、类型 */
    public static class SMsgAVIoctrlSetMotoReq {
        public static byte[] parseContent(int reserved, int channel, int speed, int type) {
            // Four ints in argument order at offsets 0, 4, 8 and 12.
            byte[] buf = new byte[16];
            putInt(buf, 0, reserved);
            putInt(buf, 4, channel);
            putInt(buf, 8, speed);
            putInt(buf, 12, type);
            return buf;
        }
    }

    /** 时间服务器：通道、是否启用、服务器序号 */
    public static class SMsgAVIoctrlSetNTPCfgReq {
        public static byte[] parseContent(int channel, int enable, int serverType) {
            byte[] buf = new byte[12];
            putInt(buf, 0, channel);
            putInt(buf, 4, enable);
            putInt(buf, 8, serverType);
            return buf;
        }
    }

    /** 旧密码和新密码，各32字节 */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            // Old password in bytes 0–31 and new password in bytes 32–63, each truncated by
            // putString to 32 bytes.
            byte[] buf = new byte[64];
            putString(buf, 0, 32, oldPwd);
            putString(buf, 32, 32, newPwd);
            return buf;
        }
    }

    public static class SMsgAVIoctrlTimeZone {
        /** 查询用：只填cbSize */
        public static byte[] parseContent() {
            // Query form: only cbSize is set to 268, and every other byte is zero.
            byte[] buf = new byte[TIMEZONE_SIZE];
            putInt(buf, 0, TIMEZONE_SIZE);
            return buf;
        }

        public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZoneName) {
            byte[] buf = new byte[TIMEZONE_SIZE];
            putInt(buf, 0, cbSize);
            putInt(buf, 4, isSupportTimeZone);
            putInt(buf, 8, gmtDiff);
            // The name starts at offset 12 and is capped at 256 bytes, so it ends at most at 268,
            // which is TIMEZONE_SIZE. A null name leaves that region zero.
            if (timeZoneName != null) {
                System.arraycopy(timeZoneName, 0, buf, 12, Math.min(timeZoneName.length, 256));
            }
            return buf;
        }
    }

    public static class SMsgAVIoctrlTimeZoneExt {
        public static byte[] parseContent(int cbSize, int isSupportTimeZone, int gmtDiff, byte[] timeZoneName,
                                          long localTimeSeconds, int dstOn) {
            byte[] buf = new byte[TIMEZONE_EXT_SIZE];
            // Reuses the plain time-zone layout as the first 268 bytes so the two structures
            // cannot drift apart.
            System.arraycopy(SMsgAVIoctrlTimeZone.parseContent(cbSize, isSupportTimeZone, gmtDiff, timeZoneName),
                    0, buf, 0, TIMEZONE_SIZE);
            // Only the low 32 bits of the seconds are kept, so a value above Integer.MAX_VALUE
            // wraps to negative. The DST switch follows at 272–275.
            putInt(buf, 268, (int) localTimeSeconds);
            putInt(buf, 272, dstOn);
            return buf;
        }
    }

    /**
     * 查询一段时间内的事件：通道、开始、结束、事件类型(0全部)、状态
     */
    public static class SMsgAVIoctrlListEventReq {
        public static final int SIZE = 24;

        /**
         * Layout: channel at 0–3, start date at 4–11, end date at 12–19, event at 20 and status at
         * 21. Bytes 22–23 stay zero.
         */
        public static byte[] parseContent(int channel, long startMillis, long endMillis, byte event, byte status) {
            byte[] buf = new byte[SIZE];
            putInt(buf, 0, channel);
            System.arraycopy(STimeDay.parseContent(startMillis), 0, buf, 4, 8);
            System.arraycopy(STimeDay.parseContent(endMillis), 0, buf, 12, 8);
            buf[20] = event;
            buf[21] = status;
            return buf;
        }
    }

    /**
     * 事件列表的回复：通道、总数、本包序号、是否最后一包、本包个数，之后每个事件12字节(时间、类型、状态)
     */
    public static class SMsgAVIoctrlListEventResp {
        public static final int HEADER_SIZE = 12;
        public static final int EVENT_SIZE = 12;

        public int channel;
        public int total;
        public byte index;
        public byte endflag;
        public byte count;
        public long[] times;
        public byte[] events;

        public SMsgAVIoctrlListEventResp(byte[] data) {
            // The header reads need at least 11 bytes of data; shorter input throws before any
            // event is parsed.
            channel = Packet.byteArrayToInt_Little(data, 0);
            total = Packet.byteArrayToInt_Little(data, 4);
            index = data[8];
            endflag = data[9];
            count = data[10];
            // Parses the smaller of the declared count and the number of complete 12-byte records
            // after the header. The result is floored at 0, so a count byte above 127, read as
            // negative, yields no events. For example, 40 bytes with count 5 gives (40-12)/12 = 2
            // events.
            int n = Math.max(0, Math.min(count, (data.length - HEADER_SIZE) / EVENT_SIZE));
            times = new long[n];
            events = new byte[n];
            for (int i = 0; i < n; i++) {
                int offset = HEADER_SIZE + i * EVENT_SIZE;
                byte[] time = new byte[8];
                System.arraycopy(data, offset, time, 0, 8);
                // Only bytes 0–7 of each record, the date, and byte 8, the type, are kept. Bytes
                // 9–11 are not stored.
                times[i] = new STimeDay(time).getTimeInMillis();
                events[i] = data[offset + 8];
            }
        }
    }

    /**
     * 8字节的日期时间：年(short)、月、日、星期、时、分、秒，按本地时区
     */
    public static class STimeDay {
        public short year;
        public byte month;
        public byte day;
        public byte wday;
        public byte hour;
        public byte minute;
        public byte second;

        public STimeDay(byte[] data) {
            year = Packet.byteArrayToShort_Little(data, 0);
            month = data[2];
            day = data[3];
            wday = data[4];
            hour = data[5];
            minute = data[6];
            second = data[7];
        }

        public long getTimeInMillis() {
            // Uses the default time zone. clear() wipes the current time so that the unset
            // milliseconds and any other unset fields are zero.
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            // The month is stored 1-based and Calendar's is 0-based, so month byte 1 becomes
            // Calendar.JANUARY (0).
            calendar.set(year, month - 1, day, hour, minute, second);
            return calendar.getTimeInMillis();
        }

        public static byte[] parseContent(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 gives 0–6 with Sunday as 0.
            // Adding 1 to MONTH gives 1–12.
            return parseContent(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK) - 1,
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }

        public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) {
            byte[] buf = new byte[8];
            // The year is narrowed to a short and stored little-endian in bytes 0–1. The remaining
            // fields are narrowed to single bytes, keeping only the low 8 bits.
            System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, buf, 0, 2);
            buf[2] = (byte) month;
            buf[3] = (byte) day;
            buf[4] = (byte) wday;
            buf[5] = (byte) hour;
            buf[6] = (byte) minute;
            buf[7] = (byte) second;
            return buf;
        }
    }
}
