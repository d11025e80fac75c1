/*
 * Destroys the FFmpeg decoder handle passed at construction when run, so the release can happen on
 * another thread.
 */
package com.tutk.IOTC;

import com.android.codec.avc.FFmpegDecoder;

final class DecoderReleaser implements Runnable {

	private final long decoder;

	DecoderReleaser(VideoRecvThread recvThread, long decoder) {
		this.decoder = decoder;
	}

	public final void run() {
		FFmpegDecoder.destroy(decoder);
	}
}
