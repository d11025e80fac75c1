/*
 * Round-trips the little-endian helpers of Packet and checks the byte offsets at which the
 * AVIOCTRLDEFs request builders place each argument. It also parses hand-built event-list
 * responses and AVFrame headers back. Each check writes values with one helper and reads them with
 * its counterpart, so a change to either side shows as a mismatch.
 */
package com.tutk.IOTC;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IoctrlPackingTest {

    @Test
    public void packetRoundTripsLittleEndianNumbersAndStrings() {
        byte[] data = new byte[8];
        // The int is written at offset 1 to prove that reads honour a non-zero start.
        System.arraycopy(Packet.intToByteArray_Little(-20009), 0, data, 1, 4);
        assertEquals(-20009, Packet.byteArrayToInt_Little(data, 1));
        // Little-endian puts the low byte first: 0x12345678 gives 0x78 at index 0.
        assertEquals(0x78, Packet.intToByteArray_Little(0x12345678)[0]);
        assertEquals((short) -2, Packet.byteArrayToShort_Little(Packet.shortToByteArray_Little((short) -2), 0));
        assertEquals(36.5f, Packet.byteToFloat(Packet.floatToByte(36.5f), 0), 0f);
        // Reading stops at the first zero byte, so the 'x' after it is ignored.
        assertEquals("GMT+08", Packet.getString(new byte[]{'G', 'M', 'T', '+', '0', '8', 0, 'x'}));
    }

    @Test
    public void requestBuildersPutEachFieldAtItsOffset() {
        // Two 32-byte fields: the first argument starts at offset 0, the second at offset 32.
        byte[] pwd = AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent("admin", "abc123");
        assertEquals(64, pwd.length);
        byte[] half = new byte[32];
        System.arraycopy(pwd, 32, half, 0, 32);
        assertEquals("abc123", Packet.getString(half));
        assertEquals('a', pwd[0]);

        // The first argument is the total length (268); the int -5 sits at offset 8 and the zone
        // text starts at 12.
        byte[] zone = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(268, 1, -5, "GMT-05".getBytes());
        assertEquals(268, zone.length);
        assertEquals(-5, Packet.byteArrayToInt_Little(zone, 8));
        assertEquals('G', zone[12]);
        // 276 is the 268 bytes above plus 8; the long is read back as an int at 268 and the last
        // argument lands at 272.
        byte[] ext = AVIOCTRLDEFs.SMsgAVIoctrlTimeZoneExt.parseContent(276, 1, 8, "GMT+08".getBytes(), 1700000000L, 1);
        assertEquals(276, ext.length);
        assertEquals(1700000000, Packet.byteArrayToInt_Little(ext, 268));
        assertEquals(1, ext[ext.length - 4]);

        // The second argument goes at offset 4 and the third at 8.
        byte[] moto = AVIOCTRLDEFs.SMsgAVIoctrlSetMotoReq.parseContent(0, 1, 2, 0);
        assertEquals(2, moto[8]);
        assertEquals(1, moto[4]);
        byte[] ntp = AVIOCTRLDEFs.SMsgAVIoctrlSetNTPCfgReq.parseContent(0, 1, 3);
        assertEquals(3, Packet.byteArrayToInt_Little(ntp, 8));
        // One byte per argument, in order, from offset 0 to 5.
        byte[] ptz = AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 1);
        assertEquals(6, ptz[0]);
        assertEquals(1, ptz[5]);
        // The second argument is an int at offset 4.
        assertEquals(50, Packet.byteArrayToInt_Little(AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(0, 50), 4));
    }

    @Test
    public void timesAndEventListsParseBack() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.FEBRUARY, 29, 23, 59, 58);
        calendar.set(Calendar.MILLISECOND, 0);
        long when = calendar.getTimeInMillis();
        byte[] day = AVIOCTRLDEFs.STimeDay.parseContent(when);
        assertEquals(when, new AVIOCTRLDEFs.STimeDay(day).getTimeInMillis());
        // Byte 2 holds the month as 2 for Calendar.FEBRUARY (1), so months are stored counting
        // from 1.
        assertEquals(2, day[2]);

        // A 12-byte header with the entry count at byte 10, then 12-byte entries: an 8-byte time
        // followed by the event byte at +8 (bytes 20 and 32).
        byte[] resp = new byte[12 + 24];
        resp[10] = 2;
        System.arraycopy(day, 0, resp, 12, 8);
        resp[20] = 1;
        System.arraycopy(AVIOCTRLDEFs.STimeDay.parseContent(when - 60000), 0, resp, 24, 8);
        resp[32] = 3;
        AVIOCTRLDEFs.SMsgAVIoctrlListEventResp list = new AVIOCTRLDEFs.SMsgAVIoctrlListEventResp(resp);
        assertEquals(2, list.times.length);
        assertEquals(when, list.times[0]);
        assertEquals(3, list.events[1]);
        // a count larger than the payload holds is cut to what is there
        resp[10] = 9;
        assertEquals(2, new AVIOCTRLDEFs.SMsgAVIoctrlListEventResp(resp).times.length);
    }

    @Test
    public void frameInfoGivesCodecKeyFrameViewersAndSampleRate() {
        // Arguments are codec id, flags, viewer count and timestamp; flags 1 marks an I-frame.
        byte[] video = AVFrame.frameInfo((short) 79, (byte) 1, (byte) 3, 1234);
        assertEquals(79, AVFrame.parseCodecId(video));
        assertTrue(AVFrame.parseIfIFrame(video));
        assertEquals(3, AVFrame.parseOnlineNum(video));
        // Flags (7 << 2) | 2 leave the low bits at 2, so not an I-frame, and put 7 in the bits
        // read for the sample rate.
        AVFrame frame = new AVFrame(7, (byte) 0, AVFrame.frameInfo((short) 140, (byte) ((7 << 2) | 2), (byte) 1, 99),
                new byte[320], 320);
        assertEquals(140, frame.getCodecId());
        assertFalse(frame.isIFrame());
        // A sample-rate field of 7 gives 44100, while flags 2 (field 0) give 8000.
        assertEquals(44100, AVFrame.getSamplerate(frame.getFlags()));
        assertEquals(8000, AVFrame.getSamplerate((byte) 2));
        assertEquals(99, frame.getTimestamp());
    }
}
