/*
 * Pulls audio frames for one channel from the AV session, decodes them by codec id, and either
 * plays them through the camera's AudioTrack or re-encodes them for recording. run first polls
 * until both the camera's IOTC session id and the channel's session id are non-negative. It then
 * clears buffered audio, queues ioctrl type 768 with the audio channel, and loops on
 * avRecvAudioData. The first frame with a known codec sets up the AudioTrack from its flags, and
 * every frame is routed to the matching decoder. stopThread ends the loop, after which the track
 * is released if it was set up and type 769 is queued.
 */
package com.tutk.IOTC;

import android.media.MediaCodec;
import android.util.Log;

import com.decoder.util.DecADPCM;
import com.decoder.util.DecG726;
import com.decoder.util.DecMp3;
import com.decoder.util.DecSpeex;

import java.nio.ByteBuffer;

final class AudioReceiveThread extends Thread {
    private final int bufferSize;
    final Camera camera;
    /**
     * Holds the last avRecvAudioData result: a byte count when positive, an error code when
     * negative.
     */
    private int recvLength;
    /**
     * Volatile so that a stopThread call from another thread is seen by both loops in run.
     */
    private volatile boolean running;
    private ChannelState session;

    public AudioReceiveThread(Camera iOTCamera, ChannelState channelState) {
        camera = iOTCamera;
        bufferSize = 1280;
        recvLength = 0;
        running = true;
        session = channelState;
    }

    /**
     * Copies the first decDataLength bytes of decoded PCM, passes them to camera.audioEncoder.Enc,
     * and hands any non-empty result to camera.recodeAudioFrame.
     */
    private void encodeAndRecord(byte[] decData, int decDataLength) {
        byte[] pcm = new byte[decDataLength];
        System.arraycopy(decData, 0, pcm, 0, decDataLength);
        byte[] data = camera.audioEncoder.Enc(pcm);
        int encLen = data.length;
        if(encLen > 0){
            // The timestamp is the wall clock truncated to int; when that value is not in 1..2000
            // it becomes 160.
            int timestamp = (int) System.currentTimeMillis();
            if(timestamp <= 0 || timestamp > 2000){
                timestamp = 160;
            }
            camera.recodeAudioFrame(data, 0, encLen,timestamp);
        }
    }

    /**
     * Only clears the flag, so run notices it at its next loop check and a pending wait or sleep
     * finishes first.
     */
    public final void stopThread() {
        running = false;
    }

    @Override
    public final void run() {
        int outBufSize;
        int audioRate = 44100;
        int playCapRate;
        boolean hasPlayed = false;
        // Leaves when the sessions are ready or running is cleared, waiting up to 100 ms on
        // camera.waitLock between checks so a notify can wake it early.
        while (running) {
            if (camera.iotcSessionId >= 0 && session.getSessionId() >= 0)
                break;
            try {
                synchronized (camera.waitLock) {
                    camera.waitLock.wait(100L);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // frameRate is reset here and then grows by the received byte count of each frame, not by
        // a frame count.
        session.frameRate = 0;
        // These buffers are allocated once and reused for every frame, so one received frame is
        // capped at 1280 bytes and frame info at 24 bytes.
        byte[] frameData = new byte[1280];
        byte[] frameInfo = new byte[24];
        int[] nFrmNo = new int[1];
        byte[] mp3Data = new byte[65535];
        // Starts true so that the first known-codec frame triggers AudioTrack setup, and nothing
        // here sets it back to true.
        boolean audioCodecChanged = true;
        int audioDataLen = 0;
        short[] outBuf = new short[160];
        byte[] outBufADPCM = new byte[640];
        byte[] dataG711 = new byte[2048];
        long[] outLongs = new long[1];
        // Drops audio already buffered in the AV client and in the frame queue before the stream
        // is requested.
        if (camera.iotcSessionId >= 0 && session.getSessionId() >= 0)
            AVAPIs.avClientCleanAudioBuf(session.getSessionId());
        session.audioFrameQueue.removeAll();
        if (running && camera.iotcSessionId >= 0 && session.getSessionId() >= 0) {
            // Skipped if the thread was stopped during the wait, so no request is sent.
            byte[] avStream = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(camera.audioChannel);
            session.ioCtrlQueue.enqueue(session.getSessionId(), 768, avStream);
        }
        short audioCodecId = 0;
        // These defaults apply if no setup frame arrives; in the rate formulas playRate 1 picks 16
        // rather than 8, and outBufSizeLong 1 picks a factor of 2 rather than 1.
        int playRate = 1;
        int outBufSizeLong = 1;
        while (running) {
            // When either session id is negative, this loop repeats without any wait until they
            // recover or running is cleared.
            if (camera.iotcSessionId >= 0 && session.getSessionId() >= 0) {
                recvLength = AVAPIs.avRecvAudioData(session.getSessionId(), frameData, frameData.length, frameInfo, 24, nFrmNo);
                if (recvLength < 0 && recvLength != -20012)
                    Log.i("IOTCamera", "avRecvAudioData < 0");
                if (recvLength > 0) {
                    session.frameRate += recvLength;
                    // The received bytes get their own array for AVFrame, while the decoders below
                    // read frameData directly.
                    byte data[] = new byte[recvLength];
                    System.arraycopy(frameData, 0, data, 0, recvLength);
                    AVFrame avFrame = new AVFrame(nFrmNo[0],
                            (byte) 0, frameInfo, data, recvLength);
                    audioCodecId = avFrame.getCodecId();
                    boolean audioCodecIdKnown =
                            avFrame.getCodecId() == 141 ||
                                    avFrame.getCodecId() == 142 ||
                                    avFrame.getCodecId() == 139 ||
                                    avFrame.getCodecId() == 140 ||
                                    avFrame.getCodecId() == 136 ||
                                    avFrame.getCodecId() == 143 ||
                                    avFrame.getCodecId() == 137 ||
                                    avFrame.getCodecId() == 138;
                    // 第一个已知编码的音频帧：按帧标志初始化播放
                    if (audioCodecChanged && !camera.audioTrackInitialized && audioCodecIdKnown) {
                        // Flag bit 1 selects playRate and flag bit 0 selects outBufSizeLong; both
                        // are passed on to initAudioTrack.
                        audioRate = AVFrame.getSamplerate(avFrame.getFlags());
                        if ((avFrame.getFlags() & 0x2) == 2) {
                            playRate = 1;
                        } else {
                            playRate = 0;
                        }
                        if ((avFrame.getFlags() & 0x1) == 0) {
                            outBufSizeLong = 0;
                        } else {
                            outBufSizeLong = 1;
                        }
                        // audioDataLen is the byte rate divided by the bytes per decoded frame.
                        // For example, with both flag bits set at 8000 Hz the byte rate is
                        // 2*8000*16/8 = 32000, giving 32000/160 = 200 for codec 141 and 32000/640
                        // = 50 for codec 139. Codec 140 divides by this frame's size and requires
                        // it to be positive.
                        if (audioCodecId == 141) {
                            audioDataLen = ((outBufSizeLong == 0 ? 1 : 2)
                                    * audioRate * (playRate == 0 ? 8 : 16) / 8 / 160);
                        } else if (audioCodecId == 139) {
                            audioDataLen = ((outBufSizeLong == 0 ? 1 : 2)
                                    * audioRate * (playRate == 0 ? 8 : 16) / 8 / 640);
                        } else if (audioCodecId == 140 && avFrame.getFrmSize() > 0) {
                            audioDataLen = ((outBufSizeLong == 0 ? 1 : 2)
                                    * audioRate * (playRate == 0 ? 8 : 16) / 8 / avFrame.getFrmSize());
                        }
                        hasPlayed = camera.initAudioTrack(audioRate, outBufSizeLong, playRate,
                                audioCodecId);
                        // When initAudioTrack fails, the receive loop ends at once, the track is
                        // not released, and type 769 is still queued.
                        if(!hasPlayed){
                            break;
                        }
                        audioCodecChanged = false;
                    }
                    if (audioCodecId == 141) {
                        // Speex output is taken as exactly 160 shorts, so 160 samples are written
                        // whatever recvLength was.
                        DecSpeex.Decode(frameData, recvLength, outBuf);
                        if (camera.recording) {
                            // 16 位 PCM 样本按小端序转成字节
                            byte[] encData = new byte[outBuf.length * 2];
                            for (int n = 0; n < outBuf.length; n++) {
                                encData[2 * n] = (byte) outBuf[n];
                                encData[2 * n + 1] = (byte) (outBuf[n] >> 8);
                            }
                            encodeAndRecord(encData, encData.length);
                        } else {
                            camera.audioTrack.write(outBuf, 0, 160);
                        }
                    } else if (audioCodecId == 142) {
                        // The MP3 output is used only when its length fits mp3Data. audioDataLen
                        // is then recomputed from the decoded size, e.g. a byte rate of 32000 over
                        // 1152 bytes gives 27.
                        outBufSize = DecMp3.Decode(frameData, recvLength, mp3Data);
                        if (camera.recording) {
                            if (outBufSize > 0 && outBufSize <= mp3Data.length)
                                encodeAndRecord(mp3Data, outBufSize);
                        } else if (outBufSize > 0 && outBufSize <= mp3Data.length) {
                            camera.audioTrack.write(mp3Data, 0, outBufSize);
                            playCapRate = (outBufSizeLong == 0 ? 1 : 2) * audioRate * (
                                    playRate == 0 ? 8 : 16) / 8;
                            audioDataLen = playCapRate / outBufSize;
                        }
                    } else if (audioCodecId == 139) {
                        // ADPCM always passes on the full 640-byte output buffer.
                        DecADPCM.Decode(frameData, recvLength, outBufADPCM);
                        if (camera.recording) {
                            encodeAndRecord(outBufADPCM, outBufADPCM.length);
                        } else {
                            camera.audioTrack.write(outBufADPCM, 0, outBufADPCM.length);
                        }
                    } else if (audioCodecId == 140) {
                        // Codec 140 data is used as received, with no decoding.
                        if (camera.recording) {
                            encodeAndRecord(frameData, recvLength);
                        } else {
                            camera.audioTrack.write(frameData, 0, recvLength);
                        }
                    }
                    else if (audioCodecId == 136) {
                        try {
                            // Both MediaCodec calls use a zero timeout. If no input slot is free
                            // the frame is not queued, and every output buffer ready now is
                            // drained and released before the next receive.
                            int inIndex = camera.audioDecoder.dequeueInputBuffer(0);
                            if (inIndex >= 0) {
                                ByteBuffer buffer = camera.decoderInputBuffers[inIndex];
                                buffer.clear();
                                buffer.put(frameData);
                                camera.audioDecoder.queueInputBuffer(inIndex, 0, recvLength, 0, 0);
                            }

                            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                            int outIndex = camera.audioDecoder.dequeueOutputBuffer(info, 0);
                            while (outIndex >= 0) {
                                ByteBuffer outBuffer = camera.decoderOutputBuffers[outIndex];
                                // Position and limit restrict the copy to the valid decoded bytes
                                // of this output buffer.
                                outBuffer.position(info.offset);
                                outBuffer.limit(info.offset + info.size);
                                byte[] buff = new byte[info.size];
                                outBuffer.get(buff);
                                if (camera.recording) {
                                    encodeAndRecord(buff, info.size);
                                } else {
                                    camera.audioTrack.write(buff, 0, info.size);
                                }
                                camera.audioDecoder.releaseOutputBuffer(outIndex, false);
                                outIndex = camera.audioDecoder.dequeueOutputBuffer(info, 0);
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if (audioCodecId == 143) {
                        // G.726 reports its output length in outLongs[0], and only lengths that
                        // fit dataG711 are used.
                        DecG726.g726_decode(frameData, recvLength, dataG711,
                                outLongs);
                        if (outLongs[0] > 0 && outLongs[0] <= dataG711.length) {
                            int len = (int) outLongs[0];
                            if (camera.recording) {
                                encodeAndRecord(dataG711, len);
                            } else {
                                Log.i("IOTCamera", "G726 decode size:"
                                        + outLongs[0]);
                                camera.audioTrack.write(dataG711, 0, len);
                                playCapRate = (outBufSizeLong == 0 ? 1 : 2) * audioRate * (
                                        playRate == 0 ? 8 : 16) / 8;
                                audioDataLen = playCapRate / len;
                            }
                        }
                    } else if (audioCodecId == 137) {
                        // The last argument picks the G.711 variant, 1 for codec 137 and 0 for
                        // codec 138, matching the U and A labels logged below.
                        outBufSize = DecG726.g711_decode(dataG711, frameData,
                                recvLength, 1);
                        if (outBufSize <= 0 || outBufSize > dataG711.length) {
                            Log.i("IOTCamera", "G711U decode size:"
                                    + outBufSize);
                        } else if (camera.recording) {
                            encodeAndRecord(dataG711, outBufSize);
                        } else {
                            Log.i("IOTCamera", "G711U decode size:"
                                    + outBufSize);
                            camera.audioTrack.write(dataG711, 0, outBufSize);
                            playCapRate = (outBufSizeLong == 0 ? 1 : 2) * audioRate * (
                                    playRate == 0 ? 8 : 16) / 8;
                            audioDataLen = playCapRate / outBufSize;
                        }
                    } else if (audioCodecId == 138) {
                        outBufSize = DecG726.g711_decode(dataG711, frameData,
                                recvLength, 0);
                        if (outBufSize <= 0 || outBufSize > dataG711.length) {
                            Log.i("IOTCamera", "G711A decode size:"
                                    + outBufSize);
                        } else if (camera.recording) {
                            encodeAndRecord(dataG711, outBufSize);
                        } else {
                            Log.i("IOTCamera", "G711A decode size:"
                                    + outBufSize);
                            camera.audioTrack.write(dataG711, 0, outBufSize);
                            playCapRate = (outBufSizeLong == 0 ? 1 : 2) * audioRate * (
                                    playRate == 0 ? 8 : 16) / 8;
                            audioDataLen = playCapRate / outBufSize;
                        }
                    }
                } else if (recvLength == -20012) {
                    // On -20012 the thread waits 500 ms before polling again.
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                } else if (recvLength == -20014) {
                    // -20014 is only logged, and the next receive follows at once.
                    Log.i("IOTCamera", "avRecvAudioData returns AV_ER_LOSED_THIS_FRAME");
                } else {
                    try {
                        // Any other result, including 0, sleeps for about one frame interval of
                        // 1000/audioDataLen ms, e.g. 20 ms for 50 frames per second, or 33 ms
                        // while audioDataLen is still 0.
                        Thread.sleep(audioDataLen == 0 ? 33 : 1000 / audioDataLen);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                    Log.i("IOTCamera", "avRecvAudioData returns " + recvLength);
                }
            }
        }
        // The track is released only if this thread set it up successfully.
        if (hasPlayed)
            camera.releaseAudioTrack(audioCodecId);
        // Type 769 is queued on exit whether or not playback ever started.
        byte[] avStream = AVIOCTRLDEFs.SMsgAVIoctrlAVStream.parseContent(camera.audioChannel);
        session.ioCtrlQueue.enqueue(session.getSessionId(), 769, avStream);
        Log.i("IOTCamera", "===ThreadRecvAudio exit===");
    }
}
