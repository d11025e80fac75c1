/*
 * Builds an MP4 file in one pass. The header and a media-data box with a placeholder size are
 * written when the first sample arrives, and the samples follow in arrival order. Each sample's
 * file offset, size and duration is kept in memory. finish() patches the media-data size and
 * appends the index, built from those lists with box() and fields(). The index holds a movie
 * header, a video track with one sample per chunk, and a 16-bit mono audio track. All methods that
 * touch the file are synchronized, because video and audio are added from different threads.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 录像文件(MP4)：视频帧按收到的顺序写入，JPEG画面(编码79)和MPEG-4画面(编码76)各成一个视频轨，
 * 录像时播放的PCM声音成一个音频轨。finish()写入索引后文件才完整。
 */
final class RecordWriter {

    private final File file;
    private final int sampleRate;
    private RandomAccessFile out;
    /**
     * The file position of the mdat size field. finish() goes back here to write the real size.
     */
    private long mdatStart;
    /**
     * Stays -1 until the first accepted frame. That frame's codec fixes the video track's codec
     * for the rest of the recording.
     */
    private int videoCodec = -1;
    /**
     * The size used in the track header and sample entry unless a JPEG start-of-frame marker gives
     * another.
     */
    private int width = 640;
    private int height = 480;
    /**
     * MPEG-4 frames are dropped until keyFrame() has been called, so the track starts at a frame
     * the decoder can use. JPEG frames are not held back.
     */
    private boolean keyFrameSeen;
    private final List<long[]> video = new ArrayList<>(); // offset, size, duration
    private final List<long[]> audio = new ArrayList<>(); // offset, size

    RecordWriter(File file, int sampleRate) {
        this.file = file;
        this.sampleRate = sampleRate;
    }

    private void open() throws IOException {
        if (out != null) {
            return;
        }
        out = new RandomAccessFile(file, "rw");
        // Truncates any earlier file of the same name before writing.
        out.setLength(0);
        ByteArrayOutputStream ftyp = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ftyp);
        d.writeBytes("isom");
        d.writeInt(512);
        d.writeBytes("isomiso2mp41");
        out.write(box("ftyp", ftyp.toByteArray()));
        mdatStart = out.getFilePointer();
        // A size of 8 describes an empty mdat box, which is what a recording that is never
        // finished leaves behind.
        out.writeInt(8);
        out.writeBytes("mdat");
    }

    synchronized void keyFrame() {
        keyFrameSeen = true;
    }

    synchronized void addVideo(int codecId, byte[] data, int offset, int length, int durationMs) {
        if (codecId != 79 && codecId != 76) {
            Log.i("IOTCamera", "record: codec " + codecId + " not recorded");
            return;
        }
        if (videoCodec == -1) {
            videoCodec = codecId;
            if (codecId == 79) {
                // The picture size is read from the first JPEG frame only. Later frames of another
                // size do not change it.
                readJpegSize(data, offset, length);
            }
        }
        if (codecId != videoCodec || (codecId == 76 && !keyFrameSeen)) {
            return;
        }
        try {
            open();
            // A duration of 0 is stored as 1 ms, so every sample takes some time on the track.
            video.add(new long[]{out.getFilePointer(), length, Math.max(1, durationMs)});
            out.write(data, offset, length);
        } catch (IOException e) {
            Log.e("IOTCamera", "record: " + e);
        }
    }

    synchronized void addAudio(byte[] data, int offset, int length) {
        if (length < 2) {
            return;
        }
        try {
            open();
            // An odd byte count is rounded down to whole 16-bit samples. For example, 7 bytes are
            // recorded as 6, or 3 samples. A chunk shorter than 2 bytes holds no whole sample and
            // is skipped.
            audio.add(new long[]{out.getFilePointer(), length & ~1});
            out.write(data, offset, length & ~1);
        } catch (IOException e) {
            Log.e("IOTCamera", "record: " + e);
        }
    }

    /** The picture size from the JPEG's start-of-frame marker. */
    private void readJpegSize(byte[] data, int offset, int length) {
        int end = offset + length;
        // Starts 2 bytes in, after the JPEG start marker. Each step walks one segment: a 0xFF
        // byte, a marker byte, and a 2-byte length that counts itself.
        int i = offset + 2;
        // Stops at the first byte that is not 0xFF, or when bytes up to i+8 are no longer inside
        // the frame. In either case the default size stays.
        while (i + 9 < end && (data[i] & 0xFF) == 0xFF) {
            int marker = data[i + 1] & 0xFF;
            int segment = ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF);
            if (marker >= 0xC0 && marker <= 0xC2) {
                // In a start-of-frame segment, the length is followed by 1 byte of precision, then
                // the height and the width. For example, FF C0 00 11 08 01 E0 02 80 gives height
                // 0x01E0, which is 480, and width 0x0280, which is 640.
                height = ((data[i + 5] & 0xFF) << 8) | (data[i + 6] & 0xFF);
                width = ((data[i + 7] & 0xFF) << 8) | (data[i + 8] & 0xFF);
                return;
            }
            // Skips the 2 marker bytes plus the segment, whose length includes its own 2 bytes.
            i += 2 + segment;
        }
    }

    /** Writes the index and closes the file; returns it. */
    synchronized File finish() throws IOException {
        // Calling open() here means a recording with no samples still yields a file with a header
        // and an empty mdat box.
        open();
        long mdatEnd = out.getFilePointer();
        out.seek(mdatStart);
        // The mdat size runs from its own size field to the end of the data, so the 8 header bytes
        // are included.
        out.writeInt((int) (mdatEnd - mdatStart));
        out.seek(mdatEnd);
        long videoDuration = 0;
        for (long[] sample : video) {
            videoDuration += sample[2];
        }
        long audioSamples = 0;
        for (long[] chunk : audio) {
            // Each audio sample is 2 bytes, so a chunk of 640 bytes adds 320 samples.
            audioSamples += chunk[1] / 2;
        }
        // For example, 16000 samples at a sample rate of 8000 give 2000 ms.
        long audioMs = audioSamples * 1000 / sampleRate;
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        // Track ids are handed out in order, and only for tracks that have samples. After both
        // tracks are written, trackId holds the next free id, which mvhd records.
        int trackId = 1;
        if (!video.isEmpty()) {
            moov.write(videoTrack(trackId++, videoDuration));
        }
        if (!audio.isEmpty()) {
            moov.write(audioTrack(trackId++, audioSamples, audioMs));
        }
        byte[] tracks = moov.toByteArray();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // The movie lasts as long as its longer track, in milliseconds, because mvhd uses a
        // timescale of 1000.
        all.write(box("mvhd", mvhd(Math.max(videoDuration, audioMs), trackId)));
        all.write(tracks);
        out.write(box("moov", all.toByteArray()));
        out.close();
        return file;
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            body.write(part);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // The size counts the 8-byte header as well. For example, a 10-byte body gives a box of
        // size 18.
        d.writeInt(8 + body.size());
        d.writeBytes(type);
        body.writeTo(b);
        return b.toByteArray();
    }

    /** Big-endian fields: each Integer is 4 bytes, each Short 2, each Byte 1, each byte[] as is. */
    private static byte[] fields(Object... values) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object v : values) {
            if (v instanceof Integer) {
                d.writeInt((Integer) v);
            } else if (v instanceof Short) {
                d.writeShort((Short) v);
            } else if (v instanceof Byte) {
                d.writeByte((Byte) v);
            } else if (v instanceof String) {
                // Strings are written one byte per character, which suits the ASCII box types and
                // handler names.
                d.writeBytes((String) v);
            } else {
                d.write((byte[]) v);
            }
        }
        return b.toByteArray();
    }

    /**
     * The same transformation matrix is written into mvhd and into every tkhd.
     */
    private static final byte[] MATRIX;

    static {
        try {
            MATRIX = fields(0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] mvhd(long duration, int nextTrackId) throws IOException {
        // Timescale 1000, so the duration is in milliseconds. nextTrackId must be greater than
        // every track id used.
        return fields(0, 0, 0, 1000, (int) duration, 0x00010000, (short) 0x0100, new byte[10], MATRIX,
                new byte[24], nextTrackId);
    }

    private static byte[] tkhd(int trackId, long durationMs, boolean sound, int width, int height) throws IOException {
        // Width and height are 16.16 fixed point. For example, 640 becomes 0x02800000. Only sound
        // tracks get a non-zero volume.
        return fields(0x00000003, 0, 0, trackId, 0, (int) durationMs, new byte[8], (short) 0, (short) 0,
                (short) (sound ? 0x0100 : 0), (short) 0, MATRIX, width << 16, height << 16);
    }

    private static byte[] mdia(int timescale, long duration, String handler, byte[] mediaHeader, byte[] stbl)
            throws IOException {
        byte[] mdhd = box("mdhd", fields(0, 0, 0, timescale, (int) duration, (short) 0x55C4, (short) 0));
        // The handler name is written with a trailing zero byte.
        byte[] hdlr = box("hdlr", fields(0, 0, handler, new byte[12],
                (handler.equals("vide") ? "VideoHandler" : "SoundHandler") + "\0"));
        // A single data reference with flag 1, meaning the samples lie in this same file.
        byte[] dinf = box("dinf", box("dref", fields(0, 1), box("url ", fields(1))));
        return box("mdia", mdhd, hdlr, box("minf", mediaHeader, dinf, stbl));
    }

    private byte[] videoTrack(int trackId, long duration) throws IOException {
        int objectType = videoCodec == 76 ? 0x20 : 0x6C; // MPEG-4 visual, JPEG
        // The decoder config descriptor has tag 4 and a 13-byte body: the object type, one stream
        // byte, a 3-byte buffer size and two 4-byte bitrates, all zero here.
        byte[] decoderConfig = fields((byte) 4, (byte) 13, (byte) objectType, (byte) 0x11, new byte[3], 0, 0);
        // The ES descriptor length is 3 for the id and flag bytes, plus 2 header bytes and the
        // body of the decoder config, plus the 3-byte SL descriptor that follows.
        byte[] esDescriptor = fields((byte) 3, (byte) (3 + decoderConfig.length + 3), (short) trackId, (byte) 0,
                decoderConfig, (byte) 6, (byte) 1, (byte) 2);
        byte[] compressor = new byte[32];
        byte[] mp4v = box("mp4v", new byte[6], fields((short) 1, (short) 0, (short) 0, new byte[12],
                (short) width, (short) height, 0x00480000, 0x00480000, 0, (short) 1, compressor, (short) 0x18,
                (short) -1), box("esds", fields(0), esDescriptor));
        ByteArrayOutputStream stts = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(stts);
        d.writeInt(0);
        d.writeInt(video.size());
        ByteArrayOutputStream stsz = new ByteArrayOutputStream();
        DataOutputStream z = new DataOutputStream(stsz);
        z.writeInt(0);
        z.writeInt(0);
        z.writeInt(video.size());
        ByteArrayOutputStream stco = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(stco);
        c.writeInt(0);
        c.writeInt(video.size());
        // Each sample gets its own time-to-sample entry of count 1 with its own duration. Its size
        // goes in the size table (default size 0 means one entry per sample) and its file offset
        // in the chunk table.
        for (long[] sample : video) {
            d.writeInt(1);
            d.writeInt((int) sample[2]);
            z.writeInt((int) sample[1]);
            c.writeInt((int) sample[0]);
        }
        byte[] stbl = box("stbl", box("stsd", fields(0, 1), mp4v), box("stts", stts.toByteArray()),
                box("stsc", fields(0, 1, 1, 1, 1)), box("stsz", stsz.toByteArray()), box("stco", stco.toByteArray()));
        return box("trak", box("tkhd", tkhd(trackId, duration, false, width, height)),
                mdia(1000, duration, "vide", box("vmhd", fields(1, (short) 0, (short) 0, (short) 0, (short) 0)), stbl));
    }

    private byte[] audioTrack(int trackId, long samples, long durationMs) throws IOException {
        // A 16-bit, 1-channel sample entry, with the sample rate in 16.16 fixed point.
        byte[] sowt = box("sowt", new byte[6], fields((short) 1, (short) 0, (short) 0, 0, (short) 1, (short) 16,
                (short) 0, (short) 0, sampleRate << 16));
        ByteArrayOutputStream stsc = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(stsc);
        List<int[]> runs = new ArrayList<>();
        for (int i = 0; i < audio.size(); i++) {
            int perChunk = (int) (audio.get(i)[1] / 2);
            // Consecutive chunks with the same sample count share one entry, and a new entry
            // starts only when the count changes. For example, chunks of 320, 320 and 160 bytes
            // give the runs (1, 160) and (3, 80).
            if (runs.isEmpty() || runs.get(runs.size() - 1)[1] != perChunk) {
                runs.add(new int[]{i + 1, perChunk});
            }
        }
        s.writeInt(0);
        s.writeInt(runs.size());
        for (int[] run : runs) {
            s.writeInt(run[0]);
            s.writeInt(run[1]);
            s.writeInt(1);
        }
        ByteArrayOutputStream stco = new ByteArrayOutputStream();
        DataOutputStream c = new DataOutputStream(stco);
        c.writeInt(0);
        c.writeInt(audio.size());
        for (long[] chunk : audio) {
            c.writeInt((int) chunk[0]);
        }
        // Every sample lasts one tick at the sample-rate timescale and is 2 bytes. So a single
        // stts entry and a fixed sample size cover all of them.
        byte[] stbl = box("stbl", box("stsd", fields(0, 1), sowt), box("stts", fields(0, 1, (int) samples, 1)),
                box("stsc", stsc.toByteArray()), box("stsz", fields(0, 2, (int) samples)), box("stco", stco.toByteArray()));
        return box("trak", box("tkhd", tkhd(trackId, durationMs, true, 0, 0)),
                mdia(sampleRate, samples, "soun", box("smhd", fields(0, 0)), stbl));
    }
}
