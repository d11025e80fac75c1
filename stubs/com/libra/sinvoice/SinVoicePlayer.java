/*
 * Stand-in for the SinVoice sound-wave player (a native library, not served): plays each token
 * as a short sine tone (one frequency per token value) through the platform's AudioTrack, then a
 * pause, telling its listener when playing starts, which tokens it played and when it ends.
 */
package com.libra.sinvoice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SinVoicePlayer {

    public interface Listener {
        void onSinToken(int[] tokens);

        void onSinVoicePlayStart();

        void onSinVoicePlayEnd();
    }

    private static final int SAMPLE_RATE = 44100;
    private static final int TONE_MS = 100;
    private static final int BASE_FREQUENCY = 1400;
    private static final int FREQUENCY_STEP = 150;

    private Listener listener;
    private volatile Thread playing;

    public void init(Context context) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Plays the first len tokens, then muteInterval ms of silence; repeat plays them until stop(). */
    public void play(final int[] tokens, final int len, final boolean repeat, final int muteInterval) {
        stop();
        Thread thread = new Thread(() -> {
            int minBuffer = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5), AudioTrack.MODE_STREAM);
            track.play();
            if (listener != null) {
                listener.onSinVoicePlayStart();
            }
            do {
                for (int i = 0; i < len && playing == Thread.currentThread(); i++) {
                    short[] tone = tone(BASE_FREQUENCY + tokens[i] * FREQUENCY_STEP, TONE_MS);
                    track.write(tone, 0, tone.length);
                }
                if (listener != null) {
                    int[] played = new int[len];
                    System.arraycopy(tokens, 0, played, 0, len);
                    listener.onSinToken(played);
                }
                short[] silence = new short[SAMPLE_RATE * muteInterval / 1000];
                track.write(silence, 0, silence.length);
            } while (repeat && playing == Thread.currentThread());
            track.stop();
            track.release();
            if (playing == Thread.currentThread()) {
                playing = null;
                if (listener != null) {
                    listener.onSinVoicePlayEnd();
                }
            }
        }, "SinVoicePlayer");
        playing = thread;
        thread.start();
    }

    public void stop() {
        playing = null;
    }

    private static short[] tone(int frequency, int millis) {
        short[] samples = new short[SAMPLE_RATE * millis / 1000];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE) * Short.MAX_VALUE * 0.8);
        }
        return samples;
    }
}
