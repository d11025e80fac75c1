/*
 * Polls the channel's AV session for incoming ioctrl messages and passes each one to every
 * registered listener. It first waits up to 1 s per check on camera.waitLock until both session
 * ids are non-negative. It then calls avRecvIOCtrl with a zero timeout, sleeping 100 ms whenever
 * the call returns a negative result. Types 811 and 912 are acted on here before forwarding: 811
 * sets a channel's codec id, and 912 stores a channel's bitrate and answers with type 913.
 */
package com.tutk.IOTC;

import android.util.Log;

import java.util.Iterator;

final class IOCtrlReceiveThread extends Thread {
	private final int TIME_OUT;
	final Camera camera;
	private volatile boolean running;
	private ChannelState session;

	public IOCtrlReceiveThread(Camera iOTCamera, ChannelState channelState) {
		camera = iOTCamera;
		TIME_OUT = 0;
		running = true;
		session = channelState;
	}

	public final void stopThread() {
		running = false;
	}

	@Override
	public final void run() {
		while (running) {
			if (camera.iotcSessionId >= 0 && session.getSessionId() >= 0)
				break;
			try {
				synchronized (camera.waitLock) {
					camera.waitLock.wait(1000L);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		while (running) {
			// When either session id is negative, this loop repeats without any wait until they
			// recover or running is cleared.
			if (camera.iotcSessionId >= 0 && session.getSessionId() >= 0) {
				int[] type = new int[1];
				// A new 1024-byte buffer per call bounds one message, and the returned ret is the
				// payload length copied into readyBuf.
				byte[] byteIOCtrl = new byte[1024];

				// 接收IOCtrl命令，时间设为0ms
				int ret = AVAPIs.avRecvIOCtrl(session.getSessionId(), type, byteIOCtrl, byteIOCtrl.length, 0
						);
				if (ret >= 0) {
					Log.i("IOTCamera", "avRecvIOCtrl(" + session.getSessionId() + ", 0x"
							+ Integer.toHexString(type[0]) + ", " +  Camera.bytesToHex(byteIOCtrl, ret) + ")");

					byte[] readyBuf = new byte[ret];
					System.arraycopy(byteIOCtrl, 0, readyBuf, 0, ret);

					// Both handled types need at least 8 bytes, a little-endian channel index
					// followed by a value, and only the first channel with that id is updated.
					if (type[0] == 811 && readyBuf.length >= 8) {
						int chIndex = Packet.byteArrayToInt_Little(readyBuf, 0);
						int level = Packet.byteArrayToInt_Little(readyBuf, 4);
						Iterator iterator1 = camera.channels.iterator();
						while (iterator1.hasNext()) {
							ChannelState channelInfo1 = (ChannelState) iterator1.next();
							if (channelInfo1.getChannelId() == chIndex) {
								channelInfo1.setCodecId(level);
								break;
							}
						}
					}

					if (type[0] == 912 && readyBuf.length >= 8) {
						int chIndex = Packet.byteArrayToInt_Little(readyBuf, 0);
						int recvFlow = Packet.byteArrayToInt_Little(readyBuf, 4);
						Iterator iterator1 = camera.channels.iterator();
						while (iterator1.hasNext()) {
							ChannelState channelInfo1 = (ChannelState) iterator1.next();
							if (channelInfo1.getChannelId() == chIndex) {
								channelInfo1.bitrate = recvFlow;
								// The 913 reply carries the requested channel index and the stored
								// bitrate, and is sent on this thread's channel.
								camera.sendIOCtrl(session.channelId, 913,
										AVIOCTRLDEFs.SMsgAVIoctrlGetFlowInfoResp.parseContent(chIndex, channelInfo1.bitrate));
								break;
							}
						}
						Log.i("AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FLOWINFO_REQ",
								"AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_FLOWINFO_REQ ++");
					}

					// Listeners also receive types 811 and 912 after the handling above, tagged
					// with this session's channel id and called on this receive thread.
					for (int i = 0; i < camera.listeners.size(); i++) {
						IRegisterIOTCListener iRegisterIOTCListener = (IRegisterIOTCListener) camera.listeners.get(i);
						iRegisterIOTCListener.receiveIOCtrlData(camera, session.getChannelId(), type[0], readyBuf);
					}
				} else
					try {
						Thread.sleep(100L);
					} catch (InterruptedException interruptedException) {
						interruptedException.printStackTrace();
					}
			}
		}
		Log.i("IOTCamera", "===ThreadRecvIOCtrl exit===");
	}
}
