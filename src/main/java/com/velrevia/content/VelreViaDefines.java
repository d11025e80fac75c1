/*
 * Defines the byte-level message format for a peer-to-peer device protocol: integer command codes,
 * status and flag constants, and nested struct classes for video, audio, pan-tilt, network, alarm,
 * playback and sensor settings. Each struct turns Java values into a fixed-size byte array through
 * a static or instance parseContent method, or reads one back through a constructor taking a
 * received buffer. Both directions use the same hard-coded offsets and Packet's *_Little int,
 * short and float helpers. HI_P2P_CMD pairs a 24-byte HI_P2P_S_HEADER with a 1000-byte payload.
 * Four playback encoders also read the default time zone to stamp a one-byte zone code.
 */
package com.velrevia.content;

import android.util.Base64;

import com.velrevia.base.HiLog;
import com.tutk.IOTC.Packet;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class VelreViaDefines {
	public final static int HI_FAILURE = (-1);

	/**
	 * Byte length of the encoded login credential area; HI_P2P_LOGIN_INFO.parseContent reserves
	 * the same 128 bytes inline after its 4-byte channel.
	 */
	public final static int P2P_ENCODE_LEN = 128;
	/**
	 * Network-type codes 0 through 5, each distinct, so a received value can be matched against
	 * exactly one of them.
	 */
	public final static int P2P_PC_NET_LAN = 0;
	public final static int P2P_PC_NET_WAN = 1;
	public final static int P2P_PHONE_NET_WIFI = 2;
	public final static int P2P_PHONE_NET_3G = 3;
	public final static int P2P_PHONE_NET_4G = 4;
	public final static int P2P_PHONE_NET_2G = 5;

	public static class HI_P2P_LOGIN_INFO {
		/**
		 * Builds a 132-byte login payload: the channel as a 4-byte int at offset 0, then the
		 * Base64 text of "username:pwd" starting at offset 4, with zero padding after it.
		 */
		public static byte[] parseContent(int u32Channel, String username,
				String pwd) {
			// 4 bytes of channel plus 128 bytes for the encoded credentials; unused bytes stay
			// zero because Java zero-fills new arrays.
			byte[] bbuf = new byte[4 + 128];
			// String concatenation turns a null username or password into the text "null" instead
			// of throwing, and getBytes uses the platform default charset.
			byte[] user = (username + "" + ":" + pwd).getBytes();
			// NO_WRAP keeps line breaks out, so the output is exactly 4*ceil(n/3) bytes; for
			// example an 11-byte "admin:admin" becomes 16 bytes, and at most 96 input bytes fit
			// the 128-byte area.
			byte[] bUser = Base64.encode(user, Base64.NO_WRAP);

			System.arraycopy(Packet.intToByteArray_Little(u32Channel), 0, bbuf,
					0, 4);
			// If the encoded text is longer than 128 bytes this copy runs past the buffer end and
			// throws IndexOutOfBoundsException.
			System.arraycopy(bUser, 0, bbuf, 4, bUser.length);

			return bbuf;
		}

	}

	public final static int HI_SUCCESS = 0;

    public final static int HI_P2P_SDK_VER_LEN = 16;
	/**
	 * Error codes run from -1000 down to -1014 with no gaps; callers compare results against these
	 * exact values, while HI_SUCCESS is 0 and HI_FAILURE is -1.
	 */
	public final static int HI_P2P_ERR_INIT = -1000;
	public final static int HI_P2P_ERR_PARAM_ERROR = -1001;
	public final static int HI_P2P_ERR_UNINIT = -1002;
	public final static int HI_P2P_ERR_MAX_SESSION = -1003;
	public final static int HI_P2P_ERR_BUF_FULL = -1004;
	public final static int HI_P2P_ERR_TIME_OUT = -1005;
	public final static int HI_P2P_ERR_SESSION_ERROR = -1006;
	public final static int HI_P2P_ERR_READ_ERROR = -1007;
	public final static int HI_P2P_ERR_DEVICE_ERROR = -1008;
	public final static int HI_P2P_ERR_BUF_NULL = -1009;
	public final static int HI_P2P_ERR_OVER_LENGTH = -1010;
	public final static int HI_P2P_ERR_CHANNEL_ERROR = -1011;
	public final static int HI_P2P_ERR_WRITE_ERROR = -1012;
	public final static int HI_P2P_ERR_CONNECT_ERROR = -1013;
	public final static int HI_P2P_ERR_CHANNEL_OFF = -1014;

	/**
	 * Session-type flags 0, 1 and 2, as reported in a session status value.
	 */
	public final static int HI_P2P_SEFLAG_LAN = 2;
	public final static int HI_P2P_SEFLAG_RELAY = 1;
	public final static int HI_P2P_SEFLAG_P2P = 0;

    /**
     * Fixed string and buffer lengths shared by the protocol; HI_P2P_MAX_CMD_BUF_LEN sizes the
     * payload of every HI_P2P_CMD.
     */
    public final static int HI_P2P_MAX_STRINGLENGTH = 40;
    public final static int HI_P2P_MAX_VERLENGTH = 64;
    public final static int HI_P2P_NET_LEN = 64;
    public final static int HI_P2P_AUTH_LEN = 64;

    public final static int HI_P2P_MAX_CMD_BUF_LEN = 1000;

    /**
     * This hex literal exceeds Integer.MAX_VALUE, so as a Java int it is negative; compare it with
     * == and never by sign or magnitude.
     */
    public final static int HI_P2P_HEADER_FLAG = 0x99999999;
    /**
     * Fixed 24-byte message header made of four ints (flag, type, length, sequence) followed by
     * two extra ints, in that order on the wire.
     */
    public static class HI_P2P_S_HEADER {
        /**
         * Fields are package-private, so only code in this package can set them before calling
         * parseContent.
         */
        int flag;
        int type;
        int length;
        int sequence;
        int[] extras;
        
        public HI_P2P_S_HEADER() {
        	// The extras array always has two slots, which keeps the encoded size equal to
        	// sizeof().
        	extras = new int[2];
        }
        
        /**
         * Decodes a header from the first 24 bytes of data; a shorter array makes the Packet reads
         * fail.
         */
        public HI_P2P_S_HEADER(byte[] data) {
        	extras = new int[2];
			flag = Packet.byteArrayToInt_Little(data, 0);
			type = Packet.byteArrayToInt_Little(data, 4);
			length = Packet.byteArrayToInt_Little(data, 8);
			sequence = Packet.byteArrayToInt_Little(data, 12);
			for (int i = 0; i < extras.length; i++) {
				// The two extra ints sit at offsets 16 and 20, right after the sequence number.
				extras[i] = Packet.byteArrayToInt_Little(data, i * 4 + 16);
			}
		}
        
        /**
         * Writes the fields at the same offsets the byte[] constructor reads, so a decoded header
         * re-encodes to the same 24 bytes.
         */
        public byte[] parseContent() {
            byte[] bbuf = new byte[sizeof()];
            System.arraycopy(Packet.intToByteArray_Little(flag), 0, bbuf, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(type), 0, bbuf, 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(length), 0, bbuf, 8, 4);
            System.arraycopy(Packet.intToByteArray_Little(sequence), 0, bbuf, 12, 4);
            for (int i = 0; i < extras.length; i++) {
				System.arraycopy(Packet.intToByteArray_Little(extras[i]), 0, bbuf, 16 + i * 4, 4);
			}
            return bbuf;
        }
        
        /**
         * 4 named ints plus 2 extras, each 4 bytes, give 24; this must change together with the
         * extras length and the offsets above.
         */
        public static int sizeof() {
            return 24;
        }
    }
    
    /* LOGIN 登录 */
    public final static int HI_P2P_LOGIN = 0x1000;

    /**
     * A whole command message: a header followed by a fixed 1000-byte payload, encoded together as
     * 24 + 1000 = 1024 bytes.
     */
    public static class HI_P2P_CMD {
		/**
		 * Package-private so code in this package fills the header fields directly.
		 */
		HI_P2P_S_HEADER header;
		/**
		 * even is struct, it is as byte[] to setting
		 */
		byte[] payload;

		public HI_P2P_CMD() {
			header = new HI_P2P_S_HEADER();
			// The payload starts zeroed, so any bytes a caller does not write go out as zero.
			payload = new byte[HI_P2P_MAX_CMD_BUF_LEN];
		}
		
		/**
		 * Decodes a received command; data must hold at least 1024 bytes or the payload copy
		 * throws IndexOutOfBoundsException.
		 */
		public HI_P2P_CMD(byte[] data) {
			header = new HI_P2P_S_HEADER(data);
			payload = new byte[HI_P2P_MAX_CMD_BUF_LEN];
			// Copies exactly 1000 payload bytes starting right after the 24-byte header,
			// regardless of the header's length field.
			System.arraycopy(data, HI_P2P_S_HEADER.sizeof(), payload, 0, HI_P2P_MAX_CMD_BUF_LEN);
		}
		
		/**
		 * Produces the 1024-byte wire form: header bytes 0 to 23, then the full payload.
		 */
		public byte[] parseContent() {
			byte[] buf = new byte[HI_P2P_S_HEADER.sizeof() + HI_P2P_MAX_CMD_BUF_LEN];
			byte[] headerData = header.parseContent();
			System.arraycopy(headerData, 0, buf, 0, HI_P2P_S_HEADER.sizeof());
			System.arraycopy(payload, 0, buf, HI_P2P_S_HEADER.sizeof(), HI_P2P_MAX_CMD_BUF_LEN);
			return buf;
		}
	}

    public static class HI_P2P_S_LIVE_REQ {
		/**
		 * Builds a live-stream request with channel, stream type, flag and audio type at offsets
		 * 0, 4, 8 and 12; the 20-byte buffer leaves bytes 16 to 19 zero.
		 */
		public static byte[] parseContent(int channel, int streamtype,
				int flag, int audioType) {
			byte[] buf = new byte[20];
			byte[] bchannel = Packet.intToByteArray_Little(channel);
			byte[] bstreamtype = Packet.intToByteArray_Little(streamtype);
			byte[] bflag = Packet.intToByteArray_Little(flag);
			byte[] baudioType = Packet.intToByteArray_Little(audioType);
			System.arraycopy(bchannel, 0, buf, 0, 4);
			System.arraycopy(bstreamtype, 0, buf, 4, 4);
			System.arraycopy(bflag, 0, buf, 8, 4);
			System.arraycopy(baudioType, 0, buf, 12, 4);
			return buf;
		}
	}

    public static class HI_P2P_S_LIVE_RESP {
    }
    
	/**
	 * Pairs a 512-byte identifier string with a 2-byte port, 514 bytes in total.
	 */
	public static class HI_P2P_S_SEATTR{
		public byte[] strUUID = new byte[512];
		public short u16Port;
		
		/**
		 * Needs at least 514 bytes: 512 are copied raw into strUUID and the port short is read at
		 * offset 512.
		 */
		public HI_P2P_S_SEATTR(byte[] bbuf) {
			System.arraycopy(bbuf, 0, strUUID, 0, 512);
			u16Port = Packet.byteArrayToShort_Little(bbuf, 512);
		}
		
		/**
		 * A null UUID leaves the first 512 bytes zero; only the port is written.
		 */
		public static byte[] parseContent(String UUID, short u16Port){
			byte[] bbuf = new byte[514];
			if(UUID != null){
				// Uses the default charset; a string encoding to more than 512 bytes throws
				// IndexOutOfBoundsException at the next copy.
				byte[] bytes = UUID.getBytes();
				System.arraycopy(bytes, 0, bbuf, 0, bytes.length);
			}
			System.arraycopy(Packet.shortToByteArray_Little(u16Port), 0, bbuf, 512, 2);	
			
			return bbuf;
		}
	}
	/**
	 * Eight-byte session status: a flag int at offset 0 and a connection-time int at offset 4.
	 */
	public static class HI_P2P_S_SESTAT{
		public int u32Flag;
		public int u32ConnTime;
		
		public HI_P2P_S_SESTAT(byte[] bbuf) {
			u32Flag = Packet.byteArrayToInt_Little(bbuf, 0);
			u32ConnTime = Packet.byteArrayToInt_Little(bbuf, 4);
		}
	
		public HI_P2P_S_SESTAT() {
		}

		public static byte[] parseContent(int u32Flag, int u32ConnTime){
			byte[] bbuf = new byte[8];
			byte[] bu32Flag = Packet.intToByteArray_Little(u32Flag);
			byte[] bu32ConnTime = Packet.intToByteArray_Little(u32ConnTime);
			System.arraycopy(bu32Flag, 0, bbuf, 0, 4);
			System.arraycopy(bu32ConnTime, 0, bbuf, 4, 4);
			return bbuf;
		}
	}

    public final static int HI_LIVE_VIDEO_GET = 0x82000002;

    public final static int HI_P2P_GET_SNAP = 0x9105;

    /**
     * A 512-byte text block followed by a 4-byte reserved int, 516 bytes on the wire.
     */
    public static class HI_P2P_S_DOC{
		byte[] content = new byte[512];
		
		public HI_P2P_S_DOC(byte[] bbuf) {
			System.arraycopy(bbuf, 0, content, 0, 512);
			Packet.byteArrayToInt_Little(bbuf, 512);
		}
		
		/**
		 * Writes the content's default-charset bytes from offset 0 and the reserved int at 512; a
		 * null content throws NullPointerException.
		 */
		public static byte[] parseContent(String content, int reserved){
			byte[] bbuf = new byte[516];
			byte[] bcontent = content.getBytes();
			byte[] breserved = Packet.intToByteArray_Little(reserved);
			System.arraycopy(bcontent, 0, bbuf, 0, bcontent.length);
			System.arraycopy(breserved, 0, bbuf, 512, 4);
			
			return bbuf;
		}
	}
    
	/**
	 * Seven 4-byte audio settings in declaration order, 28 bytes; the decoding constructor and
	 * parseContent use the same offsets 0 to 24.
	 */
	public static class HI_P2P_S_AUDIO_ATTR{
		public int u32Channel;
		public int u32Enable;
		public int u32Stream;
		public int u32AudioType;
		public int u32InMode;
		public int u32InVol;
		public int u32OutVol;
		
		public HI_P2P_S_AUDIO_ATTR(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			u32Enable = Packet.byteArrayToInt_Little(bbuf, 4);
			u32Stream = Packet.byteArrayToInt_Little(bbuf, 8);
			u32AudioType = Packet.byteArrayToInt_Little(bbuf, 12);
			u32InMode = Packet.byteArrayToInt_Little(bbuf, 16);
			u32InVol = Packet.byteArrayToInt_Little(bbuf, 20);
			u32OutVol = Packet.byteArrayToInt_Little(bbuf, 24);
		}
	
		public static byte[] parseContent(int u32Channel, int u32Enable, 
				int u32Stream, int u32AudioType, int u32InMode, 
				int u32InVol, int u32OutVol){
			byte[] bbuf = new byte[28];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Enable = Packet.intToByteArray_Little(u32Enable);
			byte[] bu32Stream = Packet.intToByteArray_Little(u32Stream);
			byte[] bu32AudioType = Packet.intToByteArray_Little(u32AudioType);
			byte[] bu32InMode = Packet.intToByteArray_Little(u32InMode);
			byte[] bu32InVol = Packet.intToByteArray_Little(u32InVol);
			byte[] bu32OutVol = Packet.intToByteArray_Little(u32OutVol);
			
			System.arraycopy(bu32Channel, 0, bbuf, 0, 4);
			System.arraycopy(bu32Enable, 0, bbuf, 4, 4);
			System.arraycopy(bu32Stream, 0, bbuf, 8, 4);
			System.arraycopy(bu32AudioType, 0, bbuf, 12, 4);
			System.arraycopy(bu32InMode, 0, bbuf, 16, 4);
			System.arraycopy(bu32InVol, 0, bbuf, 20, 4);
			System.arraycopy(bu32OutVol,0, bbuf, 24, 4);
			return bbuf;
		}
	}
	
	/**
	 * Video encoding settings, 28 bytes on the wire. The wire order is channel, stream, cbr,
	 * frame, bitrate, quality, I-frame interval, which differs from the field declaration order.
	 */
	public static class HI_P2P_S_VIDEO_PARAM{
		public int u32Channel;
		public int u32Stream;
		public int u32Frame;
		public int u32BitRate;
		public int u32IFrmInter;
		public int u32Cbr;
		public int u32Quality;
		
		/**
		 * Reads u32Cbr from offset 8, ahead of u32Frame at 12, following the wire order rather
		 * than the field order.
		 */
		public HI_P2P_S_VIDEO_PARAM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			u32Stream = Packet.byteArrayToInt_Little(bbuf, 4);
			u32Cbr = Packet.byteArrayToInt_Little(bbuf, 8);
			u32Frame = Packet.byteArrayToInt_Little(bbuf, 12);
			u32BitRate = Packet.byteArrayToInt_Little(bbuf, 16);
			u32Quality = Packet.byteArrayToInt_Little(bbuf, 20);
			u32IFrmInter = Packet.byteArrayToInt_Little(bbuf, 24);
		}
		
		/**
		 * Same decoding at a base offset, so two of these structs can be read out of one buffer as
		 * HI_LIVE_VIDEO_PARAM does at 0 and 28.
		 */
		public HI_P2P_S_VIDEO_PARAM(byte[] bbuf, int offset) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0 + offset);
			u32Stream = Packet.byteArrayToInt_Little(bbuf, 4 + offset);
			u32Cbr = Packet.byteArrayToInt_Little(bbuf, 8 + offset);
			u32Frame = Packet.byteArrayToInt_Little(bbuf, 12 + offset);
			u32BitRate = Packet.byteArrayToInt_Little(bbuf, 16 + offset);
			u32Quality = Packet.byteArrayToInt_Little(bbuf, 20 + offset);
			u32IFrmInter = Packet.byteArrayToInt_Little(bbuf, 24 + offset);
		}
		
		/**
		 * The parameter order follows the wire order (cbr third), not the field declaration order;
		 * passing values positionally in field order swaps cbr and frame.
		 */
		public HI_P2P_S_VIDEO_PARAM(int u32Channel, int u32Stream, int u32Cbr,
				int u32Frame, int u32BitRate, int u32Quality, int u32IFrmInter ) {
			this.u32Channel = u32Channel;
			this.u32Stream = u32Stream;
			this.u32Frame = u32Frame;
			this.u32BitRate = u32BitRate;
			this.u32Quality = u32Quality;
			this.u32Cbr = u32Cbr;
			this.u32IFrmInter = u32IFrmInter;
		}
	
		/**
		 * Fills settings from a preset table chosen by level (0, 1 or 2) and video_level (0, 1 or
		 * 2); other values leave stream, frame, bitrate, quality and interval at zero, and no
		 * branch sets u32Cbr, so it stays zero.
		 */
		public HI_P2P_S_VIDEO_PARAM(int video_level, int level) {
			// Every preset targets channel 0.
			this.u32Channel = 0;
			// Level 2 holds the highest bitrates; for example level 2 with video_level 0 gives
			// stream 1, frame 12, bitrate 1024, quality 1, interval 24.
			if (level == 2) {
				if (video_level == 0) {
					// In every level, video_level 0 selects stream 1 and levels 1 and 2 select
					// stream 0, matching HI_P2P_STREAM_1 = 1 and HI_P2P_STREAM_2 = 0.
					this.u32Stream = 1;
					this.u32Frame = 12;
					this.u32BitRate = 1024;
					this.u32Quality = 1;
					this.u32IFrmInter = 24;
				} else if(video_level == 1){
					this.u32Stream = 0;
					this.u32Frame = 15;
					this.u32BitRate = 400;
					this.u32Quality = 1;
					this.u32IFrmInter = 15;
				}else if(video_level == 2){
					this.u32Stream = 0;
					this.u32Frame = 10;
					this.u32BitRate = 256;
					this.u32Quality = 1;
					this.u32IFrmInter = 10;
				}
			} else if (level == 0) {
				if (video_level == 0) {
					this.u32Stream = 1;
					this.u32Frame = 5;
					this.u32BitRate = 256;
					this.u32Quality = 2;
					this.u32IFrmInter = 10;
				} else if(video_level == 1){
					this.u32Stream = 0;
					this.u32Frame = 12;
					this.u32BitRate = 256;
					this.u32Quality = 2;
					this.u32IFrmInter = 24;
				}else if(video_level == 2){
					this.u32Stream = 0;
					this.u32Frame = 10;
					this.u32BitRate = 128;
					this.u32Quality = 3;
					this.u32IFrmInter = 10;
				}
			} else if (level == 1) {
				if (video_level == 0) {
					this.u32Stream = 1;
					this.u32Frame = 4;
					this.u32BitRate = 128;
					this.u32Quality = 3;
					this.u32IFrmInter = 8;
				} else if(video_level == 1){
					this.u32Stream = 0;
					this.u32Frame = 6;
					this.u32BitRate = 128;
					this.u32Quality = 2;
					this.u32IFrmInter = 12;
				}else if(video_level == 2){
					this.u32Stream = 0;
					this.u32Frame = 6;
					this.u32BitRate = 128;
					this.u32Quality = 3;
					this.u32IFrmInter = 12;
				}
			}
		}

		/**
		 * Delegates to the static encoder, passing arguments in wire order so the output matches
		 * what the byte[] constructors read.
		 */
		public byte[] parseContent() {
			return parseContent(u32Channel, u32Stream, u32Cbr, u32Frame, u32BitRate, u32Quality, u32IFrmInter);
		}
		
		/**
		 * Allocates 28 bytes and writes the seven ints at offsets 0 to 24 in wire order.
		 */
		public static byte[] parseContent(int u32Channel, int u32Stream, int u32Cbr,
				int u32Frame, int u32BitRate, int u32Quality, int u32IFrmInter ){
			byte[] bbuf = new byte[28];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Stream = Packet.intToByteArray_Little(u32Stream);
			byte[] bu32Frame = Packet.intToByteArray_Little(u32Frame);
			byte[] bu32BitRate = Packet.intToByteArray_Little(u32BitRate);
			byte[] bu32Quality = Packet.intToByteArray_Little(u32Quality);
			byte[] bu32Cbr = Packet.intToByteArray_Little(u32Cbr);
			byte[] bu32IFrmInter = Packet.intToByteArray_Little(u32IFrmInter);
			System.arraycopy(bu32Channel, 0, bbuf, 0, 4);
			System.arraycopy(bu32Stream, 0, bbuf, 4, 4);
			System.arraycopy(bu32Cbr, 0, bbuf, 8, 4);
			System.arraycopy(bu32Frame, 0, bbuf, 12, 4);
			System.arraycopy(bu32BitRate, 0, bbuf, 16, 4);
			System.arraycopy(bu32Quality, 0, bbuf, 20, 4);
			System.arraycopy(bu32IFrmInter, 0, bbuf, 24, 4);
			return bbuf;
		}
	}

	/**
	 * Two video parameter blocks back to back, the current one at offset 0 and the one to set at
	 * 28, 56 bytes in total.
	 */
	public static class HI_LIVE_VIDEO_PARAM {
		public HI_P2P_S_VIDEO_PARAM video_curr;
		public HI_P2P_S_VIDEO_PARAM video_set;

		public HI_LIVE_VIDEO_PARAM(byte[] bbuf) {
			// The received buffer must hold at least 56 bytes for both offset reads.
			video_curr = new HI_P2P_S_VIDEO_PARAM(bbuf, 0);
			video_set = new HI_P2P_S_VIDEO_PARAM(bbuf, 28);
		}

		public HI_LIVE_VIDEO_PARAM(HI_P2P_S_VIDEO_PARAM video_curr, HI_P2P_S_VIDEO_PARAM video_set) {
			this.video_curr = video_curr;
			this.video_set = video_set;
		}

		/**
		 * Both arguments must be non-null; each encodes to 28 bytes, placed at 0 and 28.
		 */
		public static byte[] parseContent(HI_P2P_S_VIDEO_PARAM video_curr, HI_P2P_S_VIDEO_PARAM video_set) {
			byte[] buf = new byte[56];
			byte[] bcurr = video_curr.parseContent();
			byte[] bset = video_set.parseContent();
			System.arraycopy(bcurr, 0, buf, 0, 28);
			System.arraycopy(bset, 0, buf, 28, 28);
			return buf;
		}

		public byte[] parseContent() {
			return parseContent(video_curr, video_set);
		}
	}

    public final static int HI_P2P_START_LIVE = 0x1001;

    public final static int HI_P2P_STOP_LIVE = 0x1002;

	public final static int HI_P2P_SET_VIDEO_CODE = 0x410B;
	public final static int HI_P2P_GET_VIDEO_CODE = 0x410A;
	public final static int HI_P2P_GET_VIDEO_PARAM = 0x3101;

	/**
	 * A 16-byte frame header of four ints: flag, length, timestamp and video frame type, at
	 * offsets 0, 4, 8 and 12.
	 */
	public static class HI_P2P_S_AVFrame {
		public int u32AVFrameFlag; /* 帧标志 */
		public int u32AVFrameLen;  /* 帧大小 */
		public int u32AVFramePTS;  /* 时间戳  */
		public int u32VFrameType;

		public HI_P2P_S_AVFrame(byte[] bbuf) {
			setData(bbuf);
		}

		/**
		 * Creates an empty header so setData can fill it later.
		 */
		public HI_P2P_S_AVFrame() {
		}

		/**
		 * Four 4-byte fields add up to 16, the size of the buffer that setData reads and
		 * parseContent writes.
		 */
		public static int sizeof() {
			int length = 0;
			length += 4;
			length += 4;
			length += 4;
			length += 4;
			return length;
		}

		/**
		 * Overwrites all four fields from the first 16 bytes of bbuf, so one instance can be
		 * refilled for each received frame.
		 */
		public void setData(byte[] bbuf) {
			u32AVFrameFlag = Packet.byteArrayToInt_Little(bbuf, 0);
			u32AVFrameLen = Packet.byteArrayToInt_Little(bbuf, 4);
			u32AVFramePTS = Packet.byteArrayToInt_Little(bbuf, 8);
			u32VFrameType = Packet.byteArrayToInt_Little(bbuf, 12);
		}

		public static byte[] parseContent(int u32AVFrameFlag,
				int u32AVFrameLen, int u32AVFramePTS, int u32VFrameType) {
			byte[] buf = new byte[16];
			byte[] bu32AVFrameFlag = Packet
					.intToByteArray_Little(u32AVFrameFlag);
			byte[] bu32AVFrameLen = Packet.intToByteArray_Little(u32AVFrameLen);
			byte[] bu32AVFramePTS = Packet.intToByteArray_Little(u32AVFramePTS);
			byte[] bu32VFrameType = Packet.intToByteArray_Little(u32VFrameType);
			System.arraycopy(bu32AVFrameFlag, 0, buf, 0, 4);
			System.arraycopy(bu32AVFrameLen, 0, buf, 4, 4);
			System.arraycopy(bu32AVFramePTS, 0, buf, 8, 4);
			System.arraycopy(bu32VFrameType, 0, buf, 12, 4);
			return buf;
		}
	}

	/**
	 * Credential block of 132 bytes: Base64 username in bytes 0 to 63, Base64 password in 64 to
	 * 127, user level int at 128.
	 */
	public static class HI_P2P_S_AUTH {
		public int u32UserLevel; /* 用户权限 */
		public byte[] u8UserName = new byte[64];
		public byte[] u8Password = new byte[64];

		public static byte[] parseContent(int u32UserLevel, String username,
				String pwd) {
			// Returns null instead of a buffer when either credential is missing, so callers must
			// check before using the result.
			if (username == null || pwd == null) {
				return null;
			}
			byte[] buf = new byte[132];
			// A 64-byte slot holds the Base64 of at most 48 input bytes, since 48 bytes encode to
			// exactly 64 characters with NO_WRAP.
			byte[] bUserName = Base64.encode(username.getBytes(),
					Base64.NO_WRAP);
			byte[] bPassword = Base64.encode(pwd.getBytes(), Base64.NO_WRAP);
			byte[] bu32UserLevel = Packet.intToByteArray_Little(u32UserLevel);

			System.arraycopy(bUserName, 0, buf, 0, bUserName.length);
			System.arraycopy(bPassword, 0, buf, 64, bPassword.length);
			System.arraycopy(bu32UserLevel, 0, buf, 128, 4);
			return buf;
		}
	}

	/**
	 * Joins an old and a new 132-byte credential block into one 264-byte change request.
	 */
	public static class HI_P2P_SET_AUTH {
		/**
		 * Both arrays must hold at least 132 bytes, such as the output of
		 * HI_P2P_S_AUTH.parseContent; a null from that method makes the copy throw
		 * NullPointerException.
		 */
		public static byte[] parseContent(byte[] oldAuth, byte[] newAuth) {
			byte[] buf = new byte[264];
			System.arraycopy(oldAuth, 0, buf, 0, 132);
			System.arraycopy(newAuth, 0, buf, 132, 132);
			return buf;
		}
	}

	public final static int HI_P2P_DEV_VIDEO_FRAME_FLAG = 0x46565848; /* 视频帧标识 */
	public final static int HI_P2P_DEV_AUDIO_FRAME_FLAG = 0x46415848; /* 音频帧标识 */
	public final static int HI_P2P_DEV_PLAYBACK_POS_FLAG = 0x46000002; /* 软回放跳转时发的位置帧标识 */
	public final static int HI_P2P_DEV_UPLOAD_END_FLAG = 0x46000001; /* 回放文件上传结束标识 */
	public final static int HI_P2P_DEV_PLAYBACK_END_FLAG = 0x46000000; /* 软回放结束标识 */

	/**
	 * 获取设备信息
	 */
	public final static int HI_P2P_GET_DEV_INFO = 0x7111;
	/**
	 * Device information with an optional tail: the first 132 bytes hold two 32-byte MAC strings,
	 * a network type int and two 32-byte version strings; longer responses add a 32-byte name and
	 * a user count.
	 */
	public static class HI_P2P_S_DEV_INFO {
		
		public byte[] strCableMAC = new byte[32];
		public byte[] strWifiMAC = new byte[32];
		public int u32NetType;
		public byte[] strSoftVer = new byte[32];
		public byte[] strHardVer = new byte[32];
		public byte[] strDeviceName = new byte[32];
		public int sUserNum;

		public HI_P2P_S_DEV_INFO(byte[] bbuf) {
			// Strings are kept as raw fixed-size byte arrays; no charset decoding or trimming of
			// zero padding happens here.
			System.arraycopy(bbuf, 0, strCableMAC, 0, 32);
			System.arraycopy(bbuf, 32, strWifiMAC, 0, 32);
			u32NetType = Packet.byteArrayToInt_Little(bbuf, 64);
			System.arraycopy(bbuf, 68, strSoftVer, 0, 32);
			System.arraycopy(bbuf, 100, strHardVer, 0, 32);

			// A response of 132 bytes or fewer ends after the hardware version, leaving
			// strDeviceName zeroed and sUserNum at 0.
			if (bbuf.length <= 132) {
				return;
			}

			System.arraycopy(bbuf, 132, strDeviceName, 0, 32);
			sUserNum = Packet.byteArrayToInt_Little(bbuf, 164);
		}
	}

	/**
	 * Extended device information whose layout begins with a channel int, so every field after it
	 * sits 4 bytes later than in HI_P2P_S_DEV_INFO.
	 */
	public static class HI_P2P_GET_DEV_INFO_EXT {
		public byte[] strCableMAC = new byte[32];
		public byte[] strWifiMAC = new byte[32];
		public int u32NetType;
		public byte[] aszSystemSoftVersion = new byte[64];
		public byte[] strHardVer = new byte[32];
		public byte[] aszSystemName = new byte[40];
		public int sUserNum;
		public byte[] aszSystemModel = new byte[40];
		public byte[] aszStartDate = new byte[40];
		public byte[] aszWebVersion = new byte[64];
		public int s32SDStatus;
		public int s32SDFreeSpace;
		public int s32SDTotalSpace;
		public byte[] sReserved = new byte[8];
		public int u32Channel;
		
		/**
		 * Reads fixed offsets up to byte 311, so the buffer must hold at least 312 bytes.
		 */
		public HI_P2P_GET_DEV_INFO_EXT(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			System.arraycopy(bbuf, 4, strCableMAC, 0, 32);
			System.arraycopy(bbuf, 36, strWifiMAC, 0, 32);
			u32NetType = Packet.byteArrayToInt_Little(bbuf, 68);
			// The software version field here is 64 bytes, twice the 32-byte field of the short
			// form, which shifts all later offsets.
			System.arraycopy(bbuf, 72, aszSystemSoftVersion, 0, 64);
			System.arraycopy(bbuf, 136, strHardVer, 0, 32);
			System.arraycopy(bbuf, 168, aszSystemName, 0, 40);
			sUserNum = Packet.byteArrayToInt_Little(bbuf, 208);
			System.arraycopy(bbuf, 212, aszSystemModel, 0, 40);
			System.arraycopy(bbuf, 252, aszStartDate, 0, 40);
			// SD card status, free space and total space are read as consecutive ints at 292, 296
			// and 300.
			s32SDStatus = Packet.byteArrayToInt_Little(bbuf, 292);
			s32SDFreeSpace = Packet.byteArrayToInt_Little(bbuf, 296);
			s32SDTotalSpace = Packet.byteArrayToInt_Little(bbuf, 300);
			System.arraycopy(bbuf, 304, sReserved, 0, 8);
		}
	}

	public final static int HI_P2P_GET_SD_INFO = 0x7112; /* 获取SD卡信息 */
	/**
	 * Four consecutive ints of SD card state: channel, status, total space and free space, 16
	 * bytes.
	 */
	public static class HI_P2P_S_SD_INFO {
		public int u32Channel;
		public int u32Status;
		public int u32Space;
		public int u32LeftSpace;

		public HI_P2P_S_SD_INFO(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			u32Status = Packet.byteArrayToInt_Little(bbuf, 4);
			u32Space = Packet.byteArrayToInt_Little(bbuf, 8);
			u32LeftSpace = Packet.byteArrayToInt_Little(bbuf, 12);
		}
	}

	public static final int HI_P2P_SET_FTP_PARAM = 0x7102; /* 设置FTP参数 */
	public static final int HI_P2P_GET_FTP_PARAM = 0x7101; /* 获取FTP参数 */
	/**
	 * Field holder only; this class has no encoder or decoder, so its fields are filled and read
	 * by code elsewhere.
	 */
	public static class HI_P2P_S_FTP_PARAM {
		public int u32Channel;
		public byte[] strSvr = new byte[64]; /* FTP server地址 */
		public int u32Port; /* 端口 */
		public byte[] strUsernm = new byte[64]; /* 用户名 */
		public byte[] strPasswd = new byte[64]; /* 密码 */
		public byte[] strFilePath = new byte[256];
	}
	
	/**
	 * Extended FTP settings. The wire layout is channel at 0, server 4 to 67, port 68, mode 72,
	 * user 76 to 139, password 140 to 203, path 204 to 459, create-path flag 460, check 464,
	 * reserved 468 to 475.
	 */
	public static class HI_P2P_S_FTP_PARAM_EXT {
		public byte[] strSvr = new byte[64]; 
		public int u32Port;
		public int u32Mode; 
		public byte[] strUsernm = new byte[64];
		public byte[] strPasswd = new byte[64]; 
		public byte[] strFilePath = new byte[256]; 
		public int u32CreatePath;
		public int u32Channel;
		public int u32Check;
		public byte[] strReserved = new byte[8]; 
		
		/**
		 * Needs at least 476 bytes of input; string fields stay as zero-padded byte arrays.
		 */
		public HI_P2P_S_FTP_PARAM_EXT(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			System.arraycopy(bbuf, 4, strSvr, 0, 64);
			u32Port = Packet.byteArrayToInt_Little(bbuf, 68);
			u32Mode = Packet.byteArrayToInt_Little(bbuf, 72);
			System.arraycopy(bbuf, 76, strUsernm, 0, 64);
			System.arraycopy(bbuf, 140, strPasswd, 0, 64);
			System.arraycopy(bbuf, 204, strFilePath, 0, 256);
			u32CreatePath = Packet.byteArrayToInt_Little(bbuf, 460);
			u32Check = Packet.byteArrayToInt_Little(bbuf, 464);
			System.arraycopy(bbuf, 468, strReserved, 0, 8);
		}
		
		/**
		 * Writes the same offsets the constructor reads, so a decoded struct re-encodes field for
		 * field; bytes past 475 stay zero.
		 */
		public byte[] parseContent(){
			byte[] buf = new byte[848];
			System.arraycopy(Packet.intToByteArray_Little(u32Channel), 0, buf, 0, 4);
			System.arraycopy(strSvr, 0, buf, 4, 64);
			System.arraycopy(Packet.intToByteArray_Little(u32Port), 0, buf, 68, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32Mode), 0, buf, 72, 4);
			System.arraycopy(strUsernm, 0, buf, 76,  64);
			System.arraycopy(strPasswd, 0, buf, 140,  64);
			System.arraycopy(strFilePath, 0, buf, 204, 256);
			System.arraycopy(Packet.intToByteArray_Little(u32CreatePath), 0, buf, 460, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32Check), 0, buf, 464, 4);
			System.arraycopy(strReserved, 0, buf, 468, 8);
			
			return buf;
		}
		
		/**
		 * Each setter clears its slot, then copies the string's default-charset bytes cut to the
		 * slot size, so a shorter new value leaves no leftover bytes; a null string throws
		 * NullPointerException.
		 */
		public void setStrUsernm(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strUsernm, (byte)0);
			// Truncation counts bytes, not characters, so a multi-byte character can be cut at the
			// 64-byte boundary.
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strUsernm, 0, len);
		}
		
		public void setStrPasswd(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strPasswd, (byte)0);
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strPasswd, 0, len);
		}
		
		public void setStrSvr(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strSvr, (byte)0);
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strSvr, 0, len);
		}
		
		public void setStrFilePath(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strFilePath, (byte)0);
			int len = bytes.length > 256 ? 256 : bytes.length;
			System.arraycopy(bytes, 0, strFilePath, 0, len);
		}
	}

	public static final int HI_P2P_SET_EMAIL_PARAM = 0x7104; /* 设置EMAIL参数 */
	public static final int HI_P2P_GET_EMAIL_PARAM = 0x7103; /* 获取EMAIL参数 */
	/**
	 * Mail settings totalling 848 bytes. Channel, server, port, auth and login type come first,
	 * then 64-byte user, password and sender, three 64-byte recipients, a 128-byte subject and a
	 * 256-byte body.
	 */
	public static class HI_P2P_S_EMAIL_PARAM {
		public int u32Channel;
		public byte[] strSvr = new byte[64]; /* Email 服务器地址 */
		public int u32Port; /* 端口 */
		public int u32Auth;
		public int u32LoginType;
		public byte[] strUsernm = new byte[64]; /* 用户名 */
		public byte[] strPasswd = new byte[64]; /* 密码 */
		public byte[] strFrom = new byte[64]; /* 发件人地址 */
		public byte[][] strTo = new byte[3][64]; /* 收件人 1~3 */
		public byte[] strSubject = new byte[128]; /* 邮件标题 */
		public byte[] strText = new byte[256]; /* 邮件正文 */

		/**
		 * Needs at least 848 bytes of input; the offsets match parseContent exactly.
		 */
		public HI_P2P_S_EMAIL_PARAM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			System.arraycopy(bbuf, 4, strSvr, 0, 64);
			u32Port = Packet.byteArrayToInt_Little(bbuf, 68);
			u32Auth = Packet.byteArrayToInt_Little(bbuf, 72);
			u32LoginType = Packet.byteArrayToInt_Little(bbuf, 76);
			System.arraycopy(bbuf, 80, strUsernm, 0, 64);
			System.arraycopy(bbuf, 144, strPasswd, 0, 64);
			System.arraycopy(bbuf, 208, strFrom, 0, 64);
			// The three recipients sit at 272, 336 and 400, each 64 bytes.
			int offset = 272;
			for (int i = 0; i < 3; i++) {
				System.arraycopy(bbuf, offset, strTo[i], 0, 64);
				offset += 64;
			}
			// After the recipient loop the offset is 464 for the subject, then 592 for the
			// 256-byte body.
			System.arraycopy(bbuf, offset, strSubject, 0, 128);
			offset += 128;
			System.arraycopy(bbuf, offset, strText, 0, 256);

		}
		public void setStrUsernm(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strUsernm, (byte)0);
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strUsernm, 0, len);
		}
		
		public void setStrPasswd(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strPasswd, (byte)0);
			int len = bytes.length > 64 ? 64 : bytes.length;
			System.arraycopy(bytes, 0, strPasswd, 0, len);
		}
		
		public void setStrSvr(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strSvr, (byte)0);
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strSvr, 0, len);
		}
		
		/**
		 * Same clear-then-copy pattern as the other setters, with a 128-byte cap for the subject.
		 */
		public void setStrSubject(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strSubject, (byte)0);
			int len = bytes.length > 128 ? 128:bytes.length;
			System.arraycopy(bytes, 0, strSubject, 0, len);
		}
		
		public void setStrFrom(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strFrom, (byte)0);
			int len = bytes.length > 64 ? 64 : bytes.length;
			System.arraycopy(bytes, 0, strFrom, 0, len);
		}
		
		/**
		 * The body slot is the largest, capped at 256 bytes.
		 */
		public void setStrText(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strText, (byte)0);
			int len = bytes.length > 256 ? 256:bytes.length;
			System.arraycopy(bytes, 0, strText, 0, len);
		}
		
		/**
		 * Only the first recipient slot is replaced; strTo[1] and strTo[2] keep whatever they held
		 * before.
		 */
		public void setStrTo(String str){
			byte[] bytes = str.getBytes();
			Arrays.fill(strTo[0], (byte)0);
			int len = bytes.length > 64 ? 64:bytes.length;
			System.arraycopy(bytes, 0, strTo[0], 0, len);
		}
		
		/**
		 * Size worked out: 4 + 64 + 4 + 4 + 4 + 64 + 64 + 64 + 192 + 128 + 256 = 848 bytes.
		 */
		public byte[] parseContent() {
			byte[] buf = new byte[4 + 64 + 4 + 4 + 4 + 64 + 64 + 64 + 64 * 3
					+ 128 + 256];
			System.arraycopy(Packet.intToByteArray_Little(u32Channel), 0, buf, 0, 4);
			System.arraycopy(strSvr, 0, buf, 4, 64);
			System.arraycopy(Packet.intToByteArray_Little(u32Port), 0, buf, 68, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32Auth), 0, buf, 72, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32LoginType), 0, buf, 76, 4);
			System.arraycopy(strUsernm, 0, buf, 80,  64);
			System.arraycopy(strPasswd, 0, buf, 144,  64);
			System.arraycopy(strFrom, 0, buf, 208, 64);
			int offset = 272;
			for (int i = 0; i < 3; i++) {
				System.arraycopy(strTo[i], 0, buf, offset, 64);
				offset += 64;
			}
			System.arraycopy(strSubject, 0, buf, offset, 128);
			offset += 128;
			System.arraycopy(strText, 0, buf, offset, 256);
			
			return buf;
		}

	}
	/**
	 * Mail settings followed by a check int placed right after the 848-byte block.
	 */
	public static class HI_P2P_S_EMAIL_PARAM_EXT {
		public HI_P2P_S_EMAIL_PARAM email_param;
		public int u32Check;
		
		/**
		 * email_param must be non-null; its 848 bytes go first and u32Check is written at offset
		 * 848, with the bytes after it left zero in the 860-byte buffer.
		 */
		public static byte[] parseContent(HI_P2P_S_EMAIL_PARAM email_param, int u32Check){
			byte[] buf = new byte[860];
			System.arraycopy(email_param.parseContent(), 0, buf, 0, 848);
			System.arraycopy(Packet.intToByteArray_Little(u32Check), 0, buf, 848, 4);
			return buf;
		}
	}
	

	public final static int HI_P2P_SET_USER_PARAM = 0x7106; /* 设置用户参数 */ 
	public final static int HI_P2P_GET_USER_PARAM = 0x7105; /* 获取用户参数 */

	public final static int HI_P2P_GET_WIFI_PARAM = 0x4103; /* 获取WIFI参数 */
	public final static int HI_P2P_SET_WIFI_PARAM = 0x4104; /* 设置WIFI参数 */
	/**
	 * Wireless mode and encryption codes are single bytes because they occupy one byte each in the
	 * wireless structs below.
	 */
	public final static byte HI_P2P_WIFIAPMODE_INFRA = 0x00;
	public final static byte HI_P2P_WIFIAPMODE_ADHOC = 0x01;

	public final static byte HI_P2P_WIFIAPENC_INVALID = 0x00;
	public final static byte HI_P2P_WIFIAPENC_NONE = 0x01;
	public final static byte HI_P2P_WIFIAPENC_WEP = 0x02;
	public final static byte HI_P2P_WIFIAPENC_WPA_TKIP = 0x03;
	public final static byte HI_P2P_WIFIAPENC_WPA_AES = 0x04;
	public final static byte HI_P2P_WIFIAPENC_WPA2_TKIP = 0x05;
	public final static byte HI_P2P_WIFIAPENC_WPA2_AES = 0x06;

	/**
	 * Wireless settings, 106 bytes: channel int, enable int, mode byte at 8, encryption byte at 9,
	 * 32-byte SSID at 10 and 64-byte key at 42.
	 */
	public static class HI_P2P_S_WIFI_PARAM {
		public int u32Channel; /* 通道号 */
		public int u32Enable; /* 是否可用WIFI */
		public byte Mode; /* 0:Infra, 1:ADHOC */
		public byte EncType; /* 0:INVALID, 1:NONE, 2:WEP, 3:WPA-TKIP, 4:WPA-AES, 
								5:WPA2-TKIP, 6:WPA2-AES */
		public byte[] strSSID = new byte[32]; /* WIFI SSID */
		public byte[] strKey = new byte[64]; /* WIFI KEY */

		/**
		 * Needs at least 106 bytes; the two single-byte fields are taken straight from indexes 8
		 * and 9.
		 */
		public HI_P2P_S_WIFI_PARAM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			u32Enable = Packet.byteArrayToInt_Little(bbuf, 4);
			Mode = bbuf[8];
			EncType = bbuf[9];
			System.arraycopy(bbuf, 10, strSSID, 0, 32);
			System.arraycopy(bbuf, 42, strKey, 0, 64);
		}

		public static byte[] parseContent(int u32Channel, int u32Enable,
				byte Mode, byte EncType, byte[] strSSID, byte[] strKey) {
			// 4 + 4 + 1 + 1 + 32 + 64 = 106 bytes.
			byte[] buf = new byte[4 + 4 + 1 + 1 + 32 + 64];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Enable = Packet.intToByteArray_Little(u32Enable);
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32Enable, 0, buf, 4, 4);
			buf[8] = Mode;
			buf[9] = EncType;
			// Copies the whole arrays, so strSSID should be at most 32 bytes and strKey at most
			// 64; shorter arrays leave zero padding.
			System.arraycopy(strSSID, 0, buf, 10, strSSID.length);
			System.arraycopy(strKey, 0, buf, 42, strKey.length);
			return buf;
		}
	}

	/**
	 * Same wireless layout with a check int appended; fields are only passed through the static
	 * encoder.
	 */
	public static class HI_P2P_S_WIFI_CHECK{
		public int u32Channel; 	
		public int u32Enable;  	
		public byte Mode; 		
		public byte EncType; 		
		public byte[] strSSID = new byte[32];
		public byte[] strKey = new byte[64]; 	
		public int u32Check;
		
		public static byte[] parseContent(int u32Channel, int u32Enable, byte Mode,
				byte EncType, byte[] strSSID, byte[] strKey, int u32Check) {
			// 112 bytes: the 106-byte wireless layout, bytes 106 and 107 left zero, then u32Check
			// at offset 108.
			byte[] buf = new byte[112];
			System.arraycopy(Packet.intToByteArray_Little(u32Channel), 0, buf, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32Enable), 0, buf, 4, 4);
			buf[8] = Mode;
			buf[9] = EncType;
			System.arraycopy(strSSID, 0, buf, 10, strSSID.length);
			System.arraycopy(strKey, 0, buf, 42, strKey.length);
			System.arraycopy(Packet.intToByteArray_Little(u32Check), 0, buf, 108, 4);
			return buf;
		}
	}
	
	/**
	 * One 36-byte wireless network entry: a 32-byte SSID then single bytes for mode, encryption,
	 * signal and status at 32 to 35.
	 */
	public static class SWifiAp {
		public byte[] strSSID = new byte[32];
		public byte Mode; // mode
		public byte EncType; // encryption type
		public byte Signal; // signal strength
		public byte Status;

		public SWifiAp(byte[] bbuf) {
			// only the SSID part of the record fits into strSSID
			System.arraycopy(bbuf, 0, strSSID, 0, Math.min(bbuf.length, strSSID.length));
			// The four trailing bytes are read at fixed indexes, so bbuf must hold at least 36
			// bytes.
			this.Mode = bbuf[32];
			this.EncType = bbuf[33];
			this.Signal = bbuf[34];
			this.Status = bbuf[35];
		}

		/**
		 * Copies the whole SSID array, so bbuf must be at most 32 bytes long.
		 */
		public SWifiAp(byte[] bbuf, byte Mode, byte EncType, byte Signal, byte Status) {
			System.arraycopy(bbuf, 0, strSSID, 0, bbuf.length);
			this.Mode = Mode;
			this.EncType = EncType;
			this.Signal = Signal;
			this.Status = Status;
		}

		/**
		 * 32 SSID bytes plus 4 single-byte fields give 36, the stride between consecutive entries
		 * in a received list.
		 */
		public static int getTotalSize() {
			int length = 0;
			length += 32;
			length += 4;
			return length;
		}
	}
	public final static int HI_P2P_SET_RESET = 0x9102; 	/* 系统复位 */
	public final static int HI_P2P_SET_REBOOT = 0x9101;	/* 系统重启 */
	
	public final static int HI_P2P_SET_STREAM_CTRL = 0xf002;
	public final static int HI_P2P_GET_STREAM_CTRL = 0xf001;
	
	public final static int HI_P2P_GET_WIFI_LIST = 0x4105; /* 获取WIFI LIST */

	public final static int HI_P2P_GET_NET_PARAM = 0x4101; /* 获取网络参数 */
	public final static int HI_P2P_SET_NET_PARAM = 0x4102; /* 设置网络参数 */
	public final static int HI_P2P_GET_UTC_TIME_PARAM = 0x414F;
	public final static int HI_P2P_SET_UTC_TIME_PARAM = 0x4141;

	/**
	 * Network settings: channel at 0, five 64-byte address strings from 4 to 323, port at 324,
	 * DHCP flag at 328 and an optional dynamic-DNS flag at 332.
	 */
	public static class HI_P2P_S_NET_PARAM {
		public byte[] strIPAddr = new byte[64]; /* IP地址 */
		public byte[] strNetMask = new byte[64]; /* 子网掩码 */
		public byte[] strGateWay = new byte[64]; /* 网关地址 */
		public byte[] strFDNSIP = new byte[64]; /* DNS1 */
		public byte[] strSDNSIP = new byte[64]; /* DNS2 */
		public int u32Port; /* 端口号 */
		public int u32DhcpFlag; /* DHCP自动获得IP地址标志 */
		public int u32Channel; /* 通道 */
		public int u32DnsDynFlag;

		public HI_P2P_S_NET_PARAM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			System.arraycopy(bbuf, 4, strIPAddr, 0, 64);
			System.arraycopy(bbuf, 68, strNetMask, 0, 64);
			System.arraycopy(bbuf, 132, strGateWay, 0, 64);
			System.arraycopy(bbuf, 196, strFDNSIP, 0, 64);
			System.arraycopy(bbuf, 260, strSDNSIP, 0, 64);
			u32Port = Packet.byteArrayToInt_Little(bbuf, 324);
			u32DhcpFlag = Packet.byteArrayToInt_Little(bbuf, 328);

			// A 332-byte or shorter buffer stops here and leaves u32DnsDynFlag at 0.
			if (bbuf.length <= 332) {
				return;
			}

			u32DnsDynFlag = Packet.byteArrayToInt_Little(bbuf, 332);
		}
	}
	
	public final static int HI_P2P_GET_TIME_PARAM = 0x7107;
	public final static int HI_P2P_SET_TIME_PARAM = 0x7108;

	/**
	 * Six consecutive ints, year to second, 24 bytes on the wire.
	 */
	public static class HI_P2P_S_TIME_PARAM {
	    public int    u32Year;
	    public int     u32Month;
	    public int     u32Day;
	    public int     u32Hour;
	    public int    u32Minute;
	    public int     u32Second;
	    
	    /**
	     * Values are written as given, with no month conversion, so the caller decides whether
	     * months are 0-based or 1-based.
	     */
	    public static byte[] parseContent(int Year, int Month, int Day, int hour, int minute, int second){
	    	byte[] buf = new byte[24];
	    	byte[] bYear = Packet.intToByteArray_Little(Year);
	    	byte[] bMonth = Packet.intToByteArray_Little(Month);
	    	byte[] bDay = Packet.intToByteArray_Little(Day);
	    	byte[] bhour = Packet.intToByteArray_Little(hour);
	    	byte[] bminute = Packet.intToByteArray_Little(minute);
	    	byte[] bsecond = Packet.intToByteArray_Little(second);
	    	
	    	System.arraycopy(bYear, 0, buf, 0, 4);
	    	System.arraycopy(bMonth, 0, buf, 4, 4);
	    	System.arraycopy(bDay, 0, buf, 8, 4);
	    	System.arraycopy(bhour, 0, buf, 12, 4);
	    	System.arraycopy(bminute, 0, buf, 16, 4);
	    	System.arraycopy(bsecond, 0, buf, 20, 4);
	    	
	    	return buf;
	    }
	    
	    public HI_P2P_S_TIME_PARAM(int Year, int Month, int Day, int Hour, int Minute, int Second) {
            this.u32Year = Year;
            this.u32Month = Month;
            this.u32Day = Day;
            this.u32Hour = Hour;
            this.u32Minute = Minute;
            this.u32Second = Second;
        }

        /**
         * Reads the six ints at offsets 0 to 20; the buffer must hold at least 24 bytes.
         */
        public HI_P2P_S_TIME_PARAM(byte[] bbuf) {
            u32Year = Packet.byteArrayToInt_Little(bbuf,0);
            u32Month = Packet.byteArrayToInt_Little(bbuf,4);
            u32Day = Packet.byteArrayToInt_Little(bbuf,8);
            u32Hour = Packet.byteArrayToInt_Little(bbuf,12);
            u32Minute = Packet.byteArrayToInt_Little(bbuf,16);
            u32Second = Packet.byteArrayToInt_Little(bbuf,20);
        }

	}

	/**
	 * Get timezone information
	 */
	public final static int HI_P2P_GET_TIME_ZONE = 0x7117;
	/* 
	 * Set timezone information
	 */
	public final static int HI_P2P_SET_TIME_ZONE = 0x7116;
	
	/**
	 * Twelve bytes of time zone data: channel, a signed zone value and a daylight-saving mode,
	 * each 4 bytes.
	 */
	public static class HI_P2P_S_TIME_ZONE{
		public int u32Channel;
		public int s32TimeZone;
		public int u32DstMode;
		
		public static byte[] parseContent(int u32Channel, int s32TimeZone, int u32DstMode){
			byte[] buf = new byte[4 + 4 + 4];
			
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bs32TimeZone = Packet.intToByteArray_Little(s32TimeZone);
			byte[] bu32DstMode = Packet.intToByteArray_Little(u32DstMode);
			
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bs32TimeZone, 0, buf, 4, 4);
			System.arraycopy(bu32DstMode, 0, buf, 8, 4);
			
			return buf;
		}
		
		public HI_P2P_S_TIME_ZONE(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			s32TimeZone = Packet.byteArrayToInt_Little(bbuf, 4);
			u32DstMode = Packet.byteArrayToInt_Little(bbuf, 8);
		}
	}
	
	public static final int HI_P2P_STATUS_FAILURE = -1;
	public static final int HI_P2P_STATUS_SUCCESS = 0;
	/** 云台方向 */
	/**
	 * 上
	 */
	public static final int HI_P2P_PTZ_CTRL_UP=3;
	/**
	 * 下
	 */
	public static final int HI_P2P_PTZ_CTRL_DOWN=4;
	/**
	 * 左
	 */
	public static final int HI_P2P_PTZ_CTRL_LEFT=1;
	/**
	 * 右
	 */
	public static final int HI_P2P_PTZ_CTRL_RIGHT=2;
	
	/**
	 * 左下
	 */
	public static final int HI_P2P_PTZ_CTRL_LEFT_DOWN=6;
	/**
	 * 右上
	 */
	public static final int HI_P2P_PTZ_CTRL_RIGHT_UP=7;
	/**
	 * 左上
	 */
	public static final int HI_P2P_PTZ_CTRL_LEFT_UP=5;
	/**
	 * 右下
	 */
	public static final int HI_P2P_PTZ_CTRL_RIGHT_DOWN=8;
	
	/**
	 * 放大
	 */
	public static final int HI_P2P_PTZ_CTRL_ZOOMIN=9;
	/**
	 * 缩小
	 */
	public static final int HI_P2P_PTZ_CTRL_ZOOMOUT=10;
	
	/**
	 * 清晰
	 */
	public static final int HI_P2P_PTZ_CTRL_FOCUSIN=11;
	public static final int HI_P2P_PTZ_CTRL_FOCUSOUT=12;
	
	/**光圈
	 * 
	 */
	public static final int HI_P2P_PTZ_CTRL_ARIN=13;
	public static final int HI_P2P_PTZ_CTRL_AROUT=14;
	
	/**
	 * 停止
	 */
	public static final int HI_P2P_PTZ_CTRL_STOP=0;
	/**
	 * 回原点
	 */
	public static final int HI_P2P_PTZ_CTRL_HOME=20;
	/**水平巡航
	 * 
	 */
	public static final int HI_P2P_PTZ_CTRL_CRUISE_PAN=21;
	/**
	 * 垂直巡航
	 */
	public static final int HI_P2P_PTZ_CTRL_CRUISE_TITL=22;
	
	/**
	 * Pan-tilt movement modes; the comment inside HI_P2P_S_PTZ_CTRL gives 1 for stepping and 0 for
	 * continuous motion.
	 */
	public static final int HI_P2P_PTZ_MODE_STEP=1;
	public static final int HI_P2P_PTZ_MODE_RUN=0;
	
	/**
	 * 预置点
	 */
	public static final int HI_P2P_PTZ_PRESET_ACT_CALL=23;
	public static final int HI_P2P_PTZ_PRESET_ACT_SET=24;
	public static final int HI_P2P_PTZ_PRESET_ACT_DEL=25;
	
	/**
	 * Upper bound on preset numbers; it matches the 16-byte szPresetStatus array in
	 * HI_P2P_PRESET_STATUS_INFO.
	 */
	public static final int HI_P2P_PTZ_PRESET_NUM_MAX=16;
	
	public final static int HI_P2P_SET_PTZ_CTRL = 0x8101; /* 云台控制 */
	public static class HI_P2P_S_PTZ_CTRL {
		/*
		 * 云台控制 @param u32Channel 0 @param u32Mode 1参数表示步进,0表示方向连续动作
		 * 
		 * @param u32Action @param u16Horizontal @param u16Vertical
		 */
		public static byte[] parseContent(int u32Channel, int u32Mode,
				int u32Action, short u16Horizontal, short u16Vertical) {
			// 16 bytes: channel, mode and action as ints at 0, 4 and 8, then horizontal and
			// vertical as shorts at 12 and 14.
			byte[] buf = new byte[4 + 4 + 4 + 2 + 2];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Mode = Packet.intToByteArray_Little(u32Mode);
			byte[] bu32Action = Packet.intToByteArray_Little(u32Action);
			byte[] bu16Horizontal = Packet.shortToByteArray_Little(u16Horizontal);
			byte[] bu16Vertical = Packet.shortToByteArray_Little(u16Vertical);
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32Mode, 0, buf, 4, 4);
			System.arraycopy(bu32Action, 0, buf, 8, 4);
			System.arraycopy(bu16Horizontal, 0, buf, 12, 2);
			System.arraycopy(bu16Vertical, 0, buf, 14, 2);
			return buf;
		}

	}

	public static final int HI_P2P_SET_PTZ_PRESET = 0x8103;

	public static class HI_P2P_S_PTZ_PRESET {
		public int u32Action;
		public int u32Channel;
		public int u32Number;

		/**
		 * Twelve bytes with action first, then channel, then preset number; the action comes
		 * before the channel here, unlike most structs in this class.
		 */
		public static byte[] parseContent(int Action, int Channel, int Preset) {
			byte[] buf = new byte[12];
			byte[] bAction = Packet.intToByteArray_Little(Action);
			byte[] bChannel = Packet.intToByteArray_Little(Channel);
			byte[] bPreset = Packet.intToByteArray_Little(Preset);

			System.arraycopy(bAction, 0, buf, 0, 4);
			System.arraycopy(bChannel, 0, buf, 4, 4);
			System.arraycopy(bPreset, 0, buf, 8, 4);

			return buf;
		}

	}

	/**
	 * Preset status: channel, preset count and a 16-byte status array starting at offset 8.
	 */
	public static class HI_P2P_PRESET_STATUS_INFO {
		public byte[] szPresetStatus = new byte[16];
		public byte[] sReserved = new byte[4];
		public int u32Chn;
		public int u32PresetNum;

		/**
		 * Reads 24 bytes; sReserved is not filled from the buffer.
		 */
		public HI_P2P_PRESET_STATUS_INFO(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u32PresetNum = Packet.byteArrayToInt_Little(data, 4);
			System.arraycopy(data, 8, szPresetStatus, 0, 16);
		}

		public static byte[] parseContent(int u32Chn, int u32PresetNum, byte[] szPresetStatus) {
			// 28 bytes: 4 + 4 + 16 status bytes, with the last 4 left zero.
			byte[] buf = new byte[28];
			byte[] bChn = Packet.intToByteArray_Little(u32Chn);
			byte[] bPresetNum = Packet.intToByteArray_Little(u32PresetNum);
			System.arraycopy(bChn, 0, buf, 0, 4);
			System.arraycopy(bPresetNum, 0, buf, 4, 4);
			// szPresetStatus must hold at least 16 bytes or the copy throws
			// IndexOutOfBoundsException.
			System.arraycopy(szPresetStatus, 0, buf, 8, 16);
			return buf;
		}
	}

	/**
	 * 控制摇头机的灯开关
	 */
	public static final int HI_P2P_WHITE_LIGHT_SET = 0x4127;    /*灯开关*/
	public static final int HI_P2P_WHITE_LIGHT_SET_EXT = 0x412B; 	    /*灯开关 choose channel*/
	/**
	 * 控制摇头机的灯开关
	 */
	public static final int HI_P2P_WHITE_LIGHT_GET = 0x4126;    /*灯开关*/
	public static final int HI_P2P_WHITE_LIGHT_GET_EXT = 0x412A; 	    /*灯开关 choose channel*/
	
	/**
	 * 灯开关 变量
	 */
	public static class HI_P2P_WHITE_LIGHT_INFO{
		/**
		 * Channel and on/off state ints followed by 4 reserved bytes, 12 bytes on the wire.
		 */
		public int u32Chn;
		public int u32State;
		public byte[] sReserved = new byte[4];
		
		public HI_P2P_WHITE_LIGHT_INFO(byte[] data){
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u32State = Packet.byteArrayToInt_Little(data, 4);
		}
		
		/**
		 * Only channel and state are written; bytes 8 to 11 stay zero.
		 */
		public static byte[] parseContent(int u32Chn,int u32State){
			byte[] buf = new byte[4 + 4 + 4];
			System.arraycopy(Packet.intToByteArray_Little(u32Chn), 0, buf, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32State), 0, buf, 4, 4);
			return buf;
		}
	}

	/**
	 * Same 12-byte layout and code as HI_P2P_WHITE_LIGHT_INFO.
	 */
	public static class HI_P2P_WHITE_LIGHT_INFO_EXT{
		public int u32Chn;
		public int u32State;
		public byte[] sReserved = new byte[4];
		
		public HI_P2P_WHITE_LIGHT_INFO_EXT(byte[] data){
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u32State = Packet.byteArrayToInt_Little(data, 4);
		}
		
		public static byte[] parseContent(int u32Chn,int u32State){
			byte[] buf = new byte[4 + 4 + 4];
			System.arraycopy(Packet.intToByteArray_Little(u32Chn), 0, buf, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32State), 0, buf, 4, 4);
			return buf;
		}
	}
	
	/**
	 * Infrared lamp states 0, 1 and 2 as carried in HI_P2P_S_INFRARED.u32State.
	 */
	public final static int HI_P2P_INFRARED_AUTO=    0;    /* 自动 */
	public final static int HI_P2P_INFRARED_ON=      1;    /* 开 */
	public final static int HI_P2P_INFRARED_OFF=     2;    /* 关 */

	/**
	 * 摇球红外灯控制
	 */
	public static final int HI_P2P_SET_INFRARED = 0x9103;
	/**
	 * 获取摇球红外灯状
	 */
	public final static int HI_P2P_GET_INFRARED = 0x9107;

	/**
	 * Eight bytes: channel int at 0 and state int at 4.
	 */
	public static class HI_P2P_S_INFRARED {
		public int u32Channel;
		public int u32State;

		public HI_P2P_S_INFRARED(byte[] data) {
			u32Channel = Packet.byteArrayToInt_Little(data, 0);
			u32State = Packet.byteArrayToInt_Little(data, 4);
		}

		public static byte[] parseContent(int channel, int state) {
			byte[] buf = new byte[4 + 4];
			byte[] bChannel = Packet.intToByteArray_Little(channel);
			byte[] bSwitch = Packet.intToByteArray_Little(state);
			System.arraycopy(bChannel, 0, buf, 0, 4);
			System.arraycopy(bSwitch, 0, buf, 4, 4);

			return buf;
		}
		
		/**
		 * Instance form of the static encoder with identical output for the same field values.
		 */
		public byte[] parseContent(){
			byte[] buf = new byte[4 + 4];
			byte[] bChannel = Packet.intToByteArray_Little(u32Channel);
			byte[] bSwitch = Packet.intToByteArray_Little(u32State);
			System.arraycopy(bChannel, 0, buf, 0, 4);
			System.arraycopy(bSwitch, 0, buf, 4, 4);
			
			return buf;
		}
	}

	/**
	 * 回放列表控制定义 start 列出录像,以浏览方式
	 */
	public final static int HI_P2P_PB_QUERY_START = 0x2001;

	public final static int HI_P2P_PB_QUERY_START_EXT = 0x412D;     /*列出录像，以浏览方式 choose channel*/
	public final static int HI_P2P_PB_QUERY_START_NEW = 0x413D;
	public final static int HI_P2P_PB_QUERY_START_FILE = 0x414E;
	public final static int HI_P2P_PB_QUERY_START_NODST= 0x4159;
	public final static int HI_P2P_PB_QUERY_START_FILE_NODST = 0x415A;
	/**
	 * 回放列表控制定义 stop 列出录像,以浏览方式
	 */
	public final static int HI_P2P_PB_QUERY_STOP = 0x2002;

	public final static int HI_P2P_PB_QUERY_MONTH = 0x2000;

	/**
	 * 回放控制定义 播放控制,暂停等各种状态的控制
	 */
	public final static int HI_P2P_PB_PLAY_CONTROL = 0x2003;
	/**
	 * Playback commands are shorts because HI_P2P_S_PB_PLAY_REQ writes them into a 2-byte slot.
	 */
	public final static short HI_P2P_PB_PLAY = 0x0001; /* 播放 */
	public final static short HI_P2P_PB_STOP = 0x0002; /* 停止 */
	public final static short HI_P2P_PB_PAUSE = 0X0003; /* 暂停 */
	public final static short HI_P2P_PB_SETPOS = 0X0004; /* 设置位置 */
	public final static short HI_P2P_PB_GETPOS = 0X0005; /* 得到位置 */

	/**
	 * 回放列表 Request
	 */
	public static class HI_P2P_S_PB_LIST_REQ {

		/**
		 * Builds a 24-byte playback search request: channel, start and end as 8-byte STimeDay
		 * blocks, event type byte at 20, zone code byte at 21, bytes 22 and 23 zero.
		 */
		public static byte[] parseContent(int Channel, long startTime,
				long endTime, byte eventType) {
			// local raw offset in hundredths of an hour
			int timezone = (int) (TimeZone.getDefault().getRawOffset() / 3600L / 10L);

			// Both calendars use the default zone, so the encoded times are local wall-clock
			// fields rather than UTC.
			Calendar start = Calendar.getInstance(TimeZone.getDefault());
			Calendar end = Calendar.getInstance(TimeZone.getDefault());
			start.setTimeInMillis(startTime);
			end.setTimeInMillis(endTime);
			System.out.println("search from " + start.get(Calendar.YEAR) + "/"
					+ start.get(Calendar.MONTH) + "/"
					+ start.get(Calendar.DATE) + " "
					+ start.get(Calendar.HOUR_OF_DAY) + ":"
					+ start.get(Calendar.MINUTE) + ":"
					+ start.get(Calendar.SECOND));
			System.out.println("       to   " + end.get(Calendar.YEAR) + "/"
					+ end.get(Calendar.MONTH) + "/" + end.get(Calendar.DATE)
					+ " " + end.get(Calendar.HOUR_OF_DAY) + ":"
					+ end.get(Calendar.MINUTE) + ":"
					+ end.get(Calendar.SECOND));
			// These lines only print the current time; the request buffer does not depend on them.
			long curTime = System.currentTimeMillis();
			Calendar cur = Calendar.getInstance(TimeZone.getDefault());
			cur.setTimeInMillis(curTime);
			System.out.println("       to   " + cur.get(Calendar.YEAR) + "/"
					+ cur.get(Calendar.MONTH) + "/" + cur.get(Calendar.DATE)
					+ " " + cur.get(Calendar.HOUR_OF_DAY) + ":"
					+ cur.get(Calendar.MINUTE) + ":"
					+ cur.get(Calendar.SECOND));
			SimpleDateFormat formatter = new SimpleDateFormat();
			formatter.setTimeZone(TimeZone.getDefault());
			System.out.println(" curtime:" + formatter.format(cur.getTime()));
			
			byte[] buf = new byte[24];
			byte[] bChannel = Packet.intToByteArray_Little(Channel);
			System.arraycopy(bChannel, 0, buf, 0, 4);
			// Calendar months are 0-based and the protocol month is 1-based, hence the +1; seconds
			// are always sent as 0, so the search has minute resolution.
			System.arraycopy(
					STimeDay.parseContent(start.get(Calendar.YEAR),
							start.get(Calendar.MONTH) + 1,
							start.get(Calendar.DATE),
							start.get(Calendar.DAY_OF_WEEK),
							start.get(Calendar.HOUR_OF_DAY),
							start.get(Calendar.MINUTE), 0), 0, buf, 4, 8);// second not set
			System.arraycopy(
					STimeDay.parseContent(end.get(Calendar.YEAR),
							end.get(Calendar.MONTH) + 1,
							end.get(Calendar.DATE),
							end.get(Calendar.DAY_OF_WEEK),
							end.get(Calendar.HOUR_OF_DAY),
							end.get(Calendar.MINUTE), 0), 0, buf, 12, 8);// second not set
			// The event type is passed through unchanged, for example HI_P2P_EVENT_ALL or
			// HI_P2P_EVENT_ALARM.
			buf[20] = eventType;
			byte timez = (byte)0;

			// device zone code: whole hours east as is, west + 24, half hours east + 72, west + 48
			int gmTimeCheck = timezone, modnum = 100;
			// Worked codes: +8:00 gives 800 and code 8; -5:00 gives -500 and code 29; +5:30 gives
			// 550 and code 77; -3:30 gives -350 and code 51; UTC itself gives 0 and code 24.
			if (gmTimeCheck>0 && gmTimeCheck%modnum==0) {
				timez = (byte)(gmTimeCheck/modnum);
			}
			else if(gmTimeCheck<=0 && gmTimeCheck%modnum==0){
				timez = (byte)(-gmTimeCheck/modnum + 24);
			}else if(gmTimeCheck>0 && gmTimeCheck%modnum==50){
				timez = (byte)(gmTimeCheck/modnum + 72);
			}else if(gmTimeCheck<=0 && gmTimeCheck%modnum==-50){
				timez = (byte)(-gmTimeCheck/modnum + 48);
			}

			// An offset that is neither whole nor half an hour, such as +5:45 (575), matches no
			// branch and is sent as code 0.
			buf[21] = timez;
			
			return buf;
		}

		/**
		 * Same request layout, but the zone code comes from the caller's timeZone instead of the
		 * device default.
		 */
		public static byte[] parseContent(int Channel, long startTime,
				long endTime, int timeZone, byte eventType) {

			Calendar start = Calendar.getInstance(TimeZone.getDefault());
			Calendar end = Calendar.getInstance(TimeZone.getDefault());
			start.setTimeInMillis(startTime);
			end.setTimeInMillis(endTime);
			System.out.println("search from " + start.get(Calendar.YEAR) + "/"
					+ start.get(Calendar.MONTH) + "/"
					+ start.get(Calendar.DATE) + " "
					+ start.get(Calendar.HOUR_OF_DAY) + ":"
					+ start.get(Calendar.MINUTE) + ":"
					+ start.get(Calendar.SECOND));
			System.out.println("       to   " + end.get(Calendar.YEAR) + "/"
					+ end.get(Calendar.MONTH) + "/" + end.get(Calendar.DATE)
					+ " " + end.get(Calendar.HOUR_OF_DAY) + ":"
					+ end.get(Calendar.MINUTE) + ":"
					+ end.get(Calendar.SECOND));
			long curTime = System.currentTimeMillis();
			Calendar cur = Calendar.getInstance(TimeZone.getDefault());
			cur.setTimeInMillis(curTime);
			System.out.println("       to   " + cur.get(Calendar.YEAR) + "/"
					+ cur.get(Calendar.MONTH) + "/" + cur.get(Calendar.DATE)
					+ " " + cur.get(Calendar.HOUR_OF_DAY) + ":"
					+ cur.get(Calendar.MINUTE) + ":"
					+ cur.get(Calendar.SECOND));
			SimpleDateFormat formatter = new SimpleDateFormat();
			formatter.setTimeZone(TimeZone.getDefault());
			System.out.println(" curtime:" + formatter.format(cur.getTime()));
			
			byte[] buf = new byte[24];
			byte[] bChannel = Packet.intToByteArray_Little(Channel);
			System.arraycopy(bChannel, 0, buf, 0, 4);
			System.arraycopy(
					STimeDay.parseContent(start.get(Calendar.YEAR),
							start.get(Calendar.MONTH) + 1,
							start.get(Calendar.DATE),
							start.get(Calendar.DAY_OF_WEEK),
							start.get(Calendar.HOUR_OF_DAY),
							start.get(Calendar.MINUTE), 0), 0, buf, 4, 8);// second not set
			System.arraycopy(
					STimeDay.parseContent(end.get(Calendar.YEAR),
							end.get(Calendar.MONTH) + 1,
							end.get(Calendar.DATE),
							end.get(Calendar.DAY_OF_WEEK),
							end.get(Calendar.HOUR_OF_DAY),
							end.get(Calendar.MINUTE), 0), 0, buf, 12, 8);// second not set
			buf[20] = eventType;
			byte timez = (byte)0;

			// timeZone is given in hundredths of an hour
			int gmTimeCheck = timeZone, modnum = 100;
			// For example a timeZone of -500 takes the second branch and yields code 29, and 930
			// (+9:30) yields 9 + 72 = 81.
			if (gmTimeCheck>0 && gmTimeCheck%modnum==0) {
				timez = (byte)(gmTimeCheck/modnum);
			}
			else if(gmTimeCheck<=0 && gmTimeCheck%modnum==0){
				timez = (byte)(-gmTimeCheck/modnum + 24);
			}else if(gmTimeCheck>0 && gmTimeCheck%modnum==50){
				timez = (byte)(gmTimeCheck/modnum + 72);
			}else if(gmTimeCheck<=0 && gmTimeCheck%modnum==-50){
				timez = (byte)(-gmTimeCheck/modnum + 48);
			}

			buf[21] = timez;
			
			return buf;
		}
		
		public void setTimeZone(float gmTime){  
			int gmTimeCheck = (int) (gmTime * 100);  
			int modnum = gmTimeCheck % 100;  
			if (gmTimeCheck > 0 && modnum == 0) {  
				int v = gmTimeCheck / 100;  
			} else if (gmTimeCheck <= 0 && modnum == 0) {  
				int v = -gmTimeCheck / 100;  
			} else if (gmTimeCheck > 0 && modnum == 50) {  
				int v = gmTimeCheck / 100;  
			} else if (gmTimeCheck <= 0 && modnum == -50) {
				int v = -gmTimeCheck / 100;  
			}  
		} 
	}

	/**
	 * 回放列表 Response
	 */
	public static class HI_P2P_S_PB_LIST_RESP {
	}

	/**
	 * 回放录像文件信息
	 */
	public static class HI_P2P_S_PB_FILE_INFO {
	}

	/**
	 * 回放播放录像
	 */
	public static class HI_P2P_S_PB_PLAY_REQ {
		
		/**
		 * Sixteen bytes: channel at 0, the 2-byte play command at 4, the 8-byte start time at 6 to
		 * 13, bytes 14 and 15 zero.
		 */
		public static byte[] parseContent(int Channel, short u16PlayCmd, byte[] sStartTime)
		{
			byte[] array = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Packet.shortToByteArray_Little(u16PlayCmd), 0, array, 4, 2);
			// sStartTime must supply at least 8 bytes, normally an STimeDay encoding.
			System.arraycopy(sStartTime, 0, array, 6, 8);

			return array;
		}
		
		/**
		 * Same layout as parseContent, with the default zone code stored at byte 14.
		 */
		public static byte[] parseContentWhitTimeZone(int Channel, short u16PlayCmd, byte[] sStartTime){	
			byte[] array = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Packet.shortToByteArray_Little(u16PlayCmd), 0, array, 4, 2);
			System.arraycopy(sStartTime, 0, array, 6, 8);
			int timezone=0;
			// Integer division by 3600 then 10 gives hundredths of an hour, for example 28,800,000
			// ms to 800, the same value the long version elsewhere computes.
			timezone = (int) (TimeZone.getDefault().getRawOffset()/3600/10);
			
			byte timez = (byte)0;

			int gmTimeCheck = timezone, modnum = 100;
			if (gmTimeCheck>0 && gmTimeCheck%modnum==0) {
				timez = (byte)(gmTimeCheck/modnum);
			}
			else if(gmTimeCheck<=0 && gmTimeCheck%modnum==0){
				timez = (byte)(-gmTimeCheck/modnum + 24);
			}else if(gmTimeCheck>0 && gmTimeCheck%modnum==50){
				timez = (byte)(gmTimeCheck/modnum + 72);
			}else if(gmTimeCheck<=0 && gmTimeCheck%modnum==-50){
				timez = (byte)(-gmTimeCheck/modnum + 48);
			}
			
			HiLog.v("timezone----------:"+timez);
			// Byte 14 follows the 8-byte start time that ends at byte 13.
			array[14] = timez;
			return array;
	}
		
		/**
		 * Same 16-byte layout, with the start time encoded from an STimeDay object, which must be
		 * non-null.
		 */
		public static byte[] parseContent(int Channel, short u16PlayCmd, STimeDay sStartTime)
		{
			byte[] array = new byte[16];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Packet.shortToByteArray_Little(u16PlayCmd), 0, array, 4, 2);
			System.arraycopy(sStartTime.parseContent(), 0, array, 6, 8);
			
			return array;
		}
	}

	public static class HI_P2P_PB_SETPOS_REQ {
		/**
		 * Twenty bytes: channel at 0, position at 4, start time at 8 and the default zone code at
		 * 16.
		 */
		public static byte[] parseContent(int Channel, int u32Pos, byte[] sStartTime) {
			byte[] array = new byte[20];
			byte[] bChannel = Packet.intToByteArray_Little(Channel);
			byte[] bPos = Packet.intToByteArray_Little(u32Pos);
			byte timez = (byte)0;
			System.arraycopy(bChannel, 0, array, 0, 4);
			System.arraycopy(bPos, 0, array, 4, 4);
			// Copies the whole array; an 8-byte STimeDay fits at 8 to 15, while any array longer
			// than 12 bytes throws IndexOutOfBoundsException.
			System.arraycopy(sStartTime, 0, array, 8, sStartTime.length);
			// Raw offset in hundredths of an hour, mapped to the same zone codes as in
			// HI_P2P_S_PB_LIST_REQ.
			int timezone = (int) (TimeZone.getDefault().getRawOffset() / 3600L / 10L);

			int gmTimeCheck = timezone, modnum = 100;
			if (gmTimeCheck>0 && gmTimeCheck%modnum==0) {
				timez = (byte)(gmTimeCheck/modnum);
			}
			else if(gmTimeCheck<=0 && gmTimeCheck%modnum==0){
				timez = (byte)(-gmTimeCheck/modnum + 24);
			}else if(gmTimeCheck>0 && gmTimeCheck%modnum==50){
				timez = (byte)(gmTimeCheck/modnum + 72);
			}else if(gmTimeCheck<=0 && gmTimeCheck%modnum==-50){
				timez = (byte)(-gmTimeCheck/modnum + 48);
			}

			array[16] = timez;
			return array;
		}
	}

	/**
	 * 下载
	 */
	public static class HI_P2P_S_SET_DOWNLOAD {
		/**
		 * 132 bytes: channel at 0 and a 128-byte file name at 4; Name must hold at least 128
		 * bytes.
		 */
		public static byte[] parseContent(int Channel, byte[] Name) {
			byte[] array = new byte[132];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Name, 0, array, 4, 128);
			return array;
		}
	}

	/**
	 * 抓拍图片请求
	 */
	public static class HI_P2P_S_SNAP_REQ {
		
		/**
		 * Eight bytes: channel then snapshot type, such as HI_P2P_TYPE_SNAP.
		 */
		public static byte[] parseContent(int Channel, int SnapType)
		{
			byte[] array = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(SnapType), 0, array, 4, 4);
			
			return array;
		}
		
		public int u32Channel;
        public int u32Stream;
	}
	
	/**
	 * 抓拍图片回复
	 */
	public static class HI_P2P_S_SNAP_RESP {
    
        public int u32SnapLen;
        public int u32SendLen;
        public short u16Flag;
        public byte[] pSnapBuf;
        
        /**
         * Decodes a snapshot chunk: total length at 0, this chunk's length at 4, a 2-byte flag at
         * 8, image bytes from offset 10.
         */
        public HI_P2P_S_SNAP_RESP(byte[] bbuf) {
            u32SnapLen = Packet.byteArrayToInt_Little(bbuf, 0);
            u32SendLen = Packet.byteArrayToInt_Little(bbuf, 4);
            u16Flag = Packet.byteArrayToShort_Little(bbuf, 8);
            // Bytes actually present after the 10-byte header; a buffer shorter than 10 gives 0.
            int available = Math.max(0, bbuf.length - 10);
            // Clamps the claimed chunk length into [0, available] and overwrites u32SendLen with
            // it; for example a 100-byte buffer claiming 500 yields 90, and a negative claim
            // yields 0.
            u32SendLen = Math.max(0, Math.min(u32SendLen, available));
            pSnapBuf = new byte[u32SendLen];
            System.arraycopy(bbuf, 10, pSnapBuf, 0, u32SendLen);
        }
	}

	/**
	 * 请求对讲
	 */
	public static class HI_P2P_S_TALK_REQ {
		
		/**
		 * Eight bytes: channel then talk data int.
		 */
		public static byte[] parseContent(int Channel, int TalkData)
		{
			byte[] array = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(Channel), 0, array, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(TalkData), 0, array, 4, 4);
			return array;
		}
	}

	/**
	 * 主码流和子码流
	 */
	public final static int HI_P2P_STREAM_1 = 1;
	public final static int HI_P2P_STREAM_2 = 0;
	public final static int HI_P2P_STREAM_3 = 2;

	/**
	 * Snap Request Type
	 */
	public final static int HI_P2P_TYPE_ALARM = 0; // 代表本次抓拍由报警引起
	public final static int HI_P2P_TYPE_PLAN = 1; // 代表本次抓拍由计划抓拍引起
	public final static int HI_P2P_TYPE_SNAP = 2; // 代表本次抓拍由命令抓拍引起

	/**
	 * 时间结构体
	 */
	public static class STimeDay {
		/**
		 * Eight-byte timestamp: 2-byte year, then single bytes for month, day, hour, minute,
		 * second and weekday, with the weekday last.
		 */
		public short year;
		public byte month;
		public byte day;
		public byte wday;
		public byte hour;
		public byte minute;
		public byte second;

		/**
		 * Reads in wire order, taking the weekday from byte 7 after the seconds.
		 */
		public STimeDay(byte[] bbuf, int offset) {
			year = Packet.byteArrayToShort_Little(bbuf, 0 + offset);
			month = bbuf[2 + offset];
			day = bbuf[3 + offset];
			hour = bbuf[4 + offset];
			minute = bbuf[5 + offset];
			second = bbuf[6 + offset];
			wday = bbuf[7 + offset];
		}

		/**
		 * The weekday is the fourth argument but is written to byte 7, after the seconds; the
		 * month is stored as given, 1-based in callers such as HI_P2P_S_PB_LIST_REQ.
		 */
		public static byte[] parseContent(int year, int month, int day,int wday,
				int hour, int minute, int second) {
			byte[] buf = new byte[2 + 1 + 1 + 1 + 1 + 1 + 1];
			byte[] byteYear = Packet.shortToByteArray_Little((short) year);
			System.arraycopy(byteYear, 0, buf, 0, 2);
			buf[2] = (byte) month;
			buf[3] = (byte) day;
			buf[4] = (byte) hour;
			buf[5] = (byte) minute;
			buf[6] = (byte) second;
			buf[7] = (byte) wday;
			return buf;
		}
		
		/**
		 * Reads the stored fields as GMT wall-clock time, converting the 1-based month back to
		 * Calendar's 0-based month.
		 */
		public long getTimeInMillis(){
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
			cal.set(year, month - 1, day, hour, minute, second);
			return cal.getTimeInMillis();
		}
		
		/**
		 * Shifts the stored time by timeZone whole hours through a GMT calendar, so day, month and
		 * year roll over; for example 23:30 with timeZone 2 becomes 01:30 on the next day.
		 */
		public void resetData(int timeZone) {  
			long mytime = getTimeInMillis() + timeZone * (60 * 60 * 1000);  
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("gmt"));  
			cal.setTimeInMillis(mytime);  
			year = (short)cal.get(Calendar.YEAR);  
			month = (byte)(cal.get(Calendar.MONTH) + 1);  
			day = (byte)cal.get(Calendar.DATE);  
			hour = (byte)cal.get(Calendar.HOUR_OF_DAY);  
			minute = (byte)cal.get(Calendar.MINUTE);  
			second = (byte)cal.get(Calendar.SECOND);  
			// Weekday is refreshed too, using Calendar's numbering where Sunday is 1.
			wday = (byte)cal.get(Calendar.DAY_OF_WEEK);  
		} 
		@Override
		public String toString(){
			// Sets and formats in the same default zone, so the string shows the stored fields as
			// written, in yyyy-MM-dd HH:mm:ss form.
			Calendar date = Calendar.getInstance(TimeZone.getDefault());
			date.set(year, month - 1, day, hour, minute, second);
			Date mydate = date.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return df.format(mydate);
		}
		/**
		 * Same as toString but with dots between the date parts and before the time.
		 */
		public String toString2(){
			Calendar date = Calendar.getInstance(TimeZone.getDefault());
			date.set(year, month - 1, day, hour, minute, second);
			Date mydate = date.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH:mm:ss");
			return df.format(mydate);
		}
        
		/**
		 * Writes the same 8-byte layout the offset constructor reads, so decode then encode gives
		 * the original bytes.
		 */
		public byte[] parseContent(){
			byte[] buf = new byte[8];
			System.arraycopy(Packet.shortToByteArray_Little(year), 0, buf, 0, 2);
			buf[2] = month;
			buf[3] = day;
			buf[4] = hour;
			buf[5] = minute;
			buf[6] = second;
			buf[7] = wday;
			
			return buf;
		}
		
		
	}

	/**
	 * 请求设置报警参数结构体
	 */
	public static class HI_P2P_S_ALARM_PARAM {
		/**
		 * Alarm response settings, 40 bytes of ints. The wire order is channel, email snap, SD
		 * snap, SD record, FTP record, FTP snap, relay, relay time, PTZ, server, which differs
		 * from the field declaration order.
		 */
		public int u32Channel; 	/* 通道号 */
		public int u32EmailSnap;
		public int u32SDSnap;
		public int u32FtpRec;
		public int u32FtpSnap;
		public int u32SDRec;
		public int u32Relay;
		public int u32RelayTime;
		public int u32PTZ;
		public int u32Svr;
		
		/**
		 * Reads u32SDRec at 12 before u32FtpRec and u32FtpSnap, matching the wire order rather
		 * than the declaration order.
		 */
		public HI_P2P_S_ALARM_PARAM(byte[] buf) {
			u32Channel = Packet.byteArrayToInt_Little(buf, 0);
			u32EmailSnap = Packet.byteArrayToInt_Little(buf, 4);
			u32SDSnap = Packet.byteArrayToInt_Little(buf, 8);
			u32SDRec = Packet.byteArrayToInt_Little(buf, 12);
			u32FtpRec = Packet.byteArrayToInt_Little(buf, 16);
			u32FtpSnap = Packet.byteArrayToInt_Little(buf, 20);
			u32Relay = Packet.byteArrayToInt_Little(buf, 24);
			u32RelayTime = Packet.byteArrayToInt_Little(buf, 28);
			u32PTZ = Packet.byteArrayToInt_Little(buf, 32);
			u32Svr = Packet.byteArrayToInt_Little(buf, 36);
		}
		
		/**
		 * Parameter order is the wire order, so u32SDRec is the fourth argument.
		 */
		public static byte[] parseContent(int u32Channel, int u32EmailSnap, int u32SDSnap, int u32SDRec, int u32FtpRec, int u32FtpSnap, int u32Relay, 
				int u32RelayTime, int u32PTZ, int u32Svr){
			byte[] buf = new byte[40];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32EmailSnap	= Packet.intToByteArray_Little(u32EmailSnap);
			byte[] bu32SDSnap	= Packet.intToByteArray_Little(u32SDSnap);
			byte[] bu32SDRec	= Packet.intToByteArray_Little(u32SDRec);
			byte[] bu32FtpRec	= Packet.intToByteArray_Little(u32FtpRec);
			byte[] bu32FtpSnap	= Packet.intToByteArray_Little(u32FtpSnap);
			byte[] bu32Relay	= Packet.intToByteArray_Little(u32Relay);
			byte[] bu32RelayTime	= Packet.intToByteArray_Little(u32RelayTime);
			byte[] bu32PTZ	= Packet.intToByteArray_Little(u32PTZ);
			byte[] bu32Svr	= Packet.intToByteArray_Little(u32Svr);
			
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32EmailSnap, 0, buf, 4, 4);
			System.arraycopy(bu32SDSnap, 0, buf, 8, 4);
			System.arraycopy(bu32SDRec, 0, buf, 12, 4);
			System.arraycopy(bu32FtpRec, 0, buf, 16, 4);
			System.arraycopy(bu32FtpSnap, 0, buf, 20, 4);
			System.arraycopy(bu32Relay, 0, buf, 24, 4);
			System.arraycopy(bu32RelayTime, 0, buf, 28, 4);
			System.arraycopy(bu32PTZ, 0, buf, 32, 4);
			System.arraycopy(bu32Svr, 0, buf, 36, 4);
			return buf;
		}
		
		/**
		 * Same layout as the static encoder, built from the instance fields.
		 */
		public byte[] parseContent(){
			byte[] buf = new byte[40];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32EmailSnap	= Packet.intToByteArray_Little(u32EmailSnap);
			byte[] bu32SDSnap	= Packet.intToByteArray_Little(u32SDSnap);
			byte[] bu32SDRec	= Packet.intToByteArray_Little(u32SDRec);
			byte[] bu32FtpRec	= Packet.intToByteArray_Little(u32FtpRec);
			byte[] bu32FtpSnap	= Packet.intToByteArray_Little(u32FtpSnap);
			byte[] bu32Relay	= Packet.intToByteArray_Little(u32Relay);
			byte[] bu32RelayTime	= Packet.intToByteArray_Little(u32RelayTime);
			byte[] bu32PTZ	= Packet.intToByteArray_Little(u32PTZ);
			byte[] bu32Svr	= Packet.intToByteArray_Little(u32Svr);
			
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32EmailSnap, 0, buf, 4, 4);
			System.arraycopy(bu32SDSnap, 0, buf, 8, 4);
			System.arraycopy(bu32SDRec, 0, buf, 12, 4);
			System.arraycopy(bu32FtpRec, 0, buf, 16, 4);
			System.arraycopy(bu32FtpSnap, 0, buf, 20, 4);
			System.arraycopy(bu32Relay, 0, buf, 24, 4);
			System.arraycopy(bu32RelayTime, 0, buf, 28, 4);
			System.arraycopy(bu32PTZ, 0, buf, 32, 4);
			System.arraycopy(bu32Svr, 0, buf, 36, 4);
			return buf;
		}
	}

	/**
	 * One motion-detection area: seven ints for area number, enable, x, y, width, height and
	 * sensitivity, 28 bytes.
	 */
	public static class HI_P2P_S_MD_AREA {
		public int u32Area; 	/* 区域号 */
		public int u32Enable;  	/* 使能 */
		public int u32X;    	/* 坐标x */
		public int u32Y;    	/* 坐标y */
		public int u32Width;    	/* 宽 */
		public int u32Height;  	/* 高 */
		public int u32Sensi;		/* 移动侦测区域灵敏度 */
		
		/**
		 * Offset form so the area can be read from inside HI_P2P_S_MD_PARAM at offset 4.
		 */
		public HI_P2P_S_MD_AREA(byte[] bbuf, int offset) {
			u32Area = Packet.byteArrayToInt_Little(bbuf, 0 + offset);
			u32Enable = Packet.byteArrayToInt_Little(bbuf, 4 + offset);
			u32X = Packet.byteArrayToInt_Little(bbuf, 8 + offset);
			u32Y = Packet.byteArrayToInt_Little(bbuf, 12 + offset);
			u32Width = Packet.byteArrayToInt_Little(bbuf, 16 + offset);
			u32Height = Packet.byteArrayToInt_Little(bbuf, 20 + offset);
			u32Sensi = Packet.byteArrayToInt_Little(bbuf, 24 + offset);
		}
		
		public static byte[] parseContent(int u32Area, int u32Enable, int u32X, 
				int u32Y, int u32Width, int u32Height, int u32Sensi){
			byte[] buf = new byte[28];
			byte[] bu32Area	= Packet.intToByteArray_Little(u32Area);
			byte[] bu32Enable	= Packet.intToByteArray_Little(u32Enable);
			byte[] bu32X	= Packet.intToByteArray_Little(u32X);
			byte[] bu32Y	= Packet.intToByteArray_Little(u32Y);
			byte[] bu32Width	= Packet.intToByteArray_Little(u32Width);
			byte[] bu32Height	= Packet.intToByteArray_Little(u32Height);
			byte[] bu32Sens = Packet.intToByteArray_Little(u32Sensi);
			System.arraycopy(bu32Area, 0, buf, 0, 4);
			System.arraycopy(bu32Enable, 0, buf, 4, 4);
			System.arraycopy(bu32X, 0, buf, 8, 4);
			System.arraycopy(bu32Y, 0, buf, 12, 4);
			System.arraycopy(bu32Width, 0, buf, 16, 4);
			System.arraycopy(bu32Height, 0, buf, 20, 4);
			System.arraycopy(bu32Sens, 0, buf, 24, 4);
			return buf;
		}
        
		public HI_P2P_S_MD_AREA(int u32Area, int u32Enable, int u32X, 
				int u32Y, int u32Width, int u32Height, int u32Sensi){
			this.u32Area = u32Area;
            this.u32Enable = u32Enable;
            this.u32X = u32X;
            this.u32Y = u32Y;
            this.u32Width = u32Width;
            this.u32Height = u32Height;
            this.u32Sensi = u32Sensi;
		}
		public byte[] parseContent(){
			byte[] buf = new byte[28];
			
            byte[] bu32Area	= Packet.intToByteArray_Little(u32Area);
            byte[] bu32Enable	= Packet.intToByteArray_Little(u32Enable);
            byte[] bu32X	= Packet.intToByteArray_Little(u32X);
            byte[] bu32Y	= Packet.intToByteArray_Little(u32Y);
            byte[] bu32Width	= Packet.intToByteArray_Little(u32Width);
            byte[] bu32Height	= Packet.intToByteArray_Little(u32Height);
            byte[] bu32Sensi	= Packet.intToByteArray_Little(u32Sensi);
			
            System.arraycopy(bu32Area, 0, buf, 0, 4);
            System.arraycopy(bu32Enable, 0, buf, 4, 4);
            System.arraycopy(bu32X, 0, buf, 8, 4);
            System.arraycopy(bu32Y, 0, buf, 12, 4);
            System.arraycopy(bu32Width, 0, buf, 16, 4);
            System.arraycopy(bu32Height, 0, buf, 20, 4);
            System.arraycopy(bu32Sensi, 0, buf, 24, 4);
            
            return buf;
		}
	}

	/**
	 * 移动侦测参数结构体
	 */
	public static class HI_P2P_S_MD_PARAM {
		public int u32Channel; 	/* 通道号 */
		public HI_P2P_S_MD_AREA struArea;

		public HI_P2P_S_MD_PARAM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			struArea = new HI_P2P_S_MD_AREA(bbuf, 4);
		}
		
		/**
		 * struArea must be non-null; its 28 bytes land at offsets 4 to 31.
		 */
		public static byte[] parseContent(int u32Channel, HI_P2P_S_MD_AREA struArea){
			byte[] buf = new byte[4 + 28];
			
            byte[] bu32Channel	= Packet.intToByteArray_Little(u32Channel);
            byte[] bstruArea = struArea.parseContent();
			
            System.arraycopy(bu32Channel, 0, buf, 0, 4);
            System.arraycopy(bstruArea, 0, buf, 4, bstruArea.length);
            
            return buf;
		}
        
		public HI_P2P_S_MD_PARAM(int u32Channel, HI_P2P_S_MD_AREA struArea){
			this.u32Channel = u32Channel;
            this.struArea = struArea;
		}
        
		public byte[] parseContent(){
			byte[] buf = new byte[4 + 28];
			
            byte[] bu32Channel	= Packet.intToByteArray_Little(u32Channel);
            byte[] bstruArea = struArea.parseContent();
			
            System.arraycopy(bu32Channel, 0, buf, 0, 4);
            System.arraycopy(bstruArea, 0, buf, 4, bstruArea.length);
            
            return buf;
		}
	}

	/**
	 * Area numbers 1 to 4, with HI_P2P_MOTION_AREA_MAX equal to 4.
	 */
	public final static int HI_P2P_MOTION_AREA_1 = 0x00000001;
	public final static int HI_P2P_MOTION_AREA_2 = 0x00000002;
	public final static int HI_P2P_MOTION_AREA_3 = 0x00000003;
	public final static int HI_P2P_MOTION_AREA_4 = 0x00000004;
	
	public final static int HI_P2P_MOTION_AREA_MAX = HI_P2P_MOTION_AREA_4;

	/**
	 * A 16-byte stream header: flag int, then an 8-byte video header (width, height) at 4, then a
	 * 4-byte audio header (format) at 12.
	 */
	public static class HI_S_SysHeader {
		public int u32SysFlag;
		public HI_S_VideoHeader struVHeader;
		public HI_S_AudioHeader struAHeader;
		
		/**
		 * Builds nested video and audio headers from the same buffer at offset+4 and offset+12.
		 */
		public HI_S_SysHeader(byte[] bbuf, int offset) {
			u32SysFlag = Packet.byteArrayToInt_Little(bbuf, 0 + offset);
			struVHeader = new HI_S_VideoHeader(bbuf, 4 + offset);
			struAHeader = new HI_S_AudioHeader(bbuf, 12 + offset);
		}
		
		public static byte[] parseContent(int u32SysFlag, int u32Width, int u32Height, int u32Format){
			byte[] buf = new byte[4 + 8 + 4];
			
			byte[] b_u32SysFlag = Packet.intToByteArray_Little(u32SysFlag);
			byte[] struVHeader = HI_S_VideoHeader.parseContent(u32Width, u32Height);
			byte[] struAHeader = HI_S_AudioHeader.parseContent(u32Format);
			
			System.arraycopy(b_u32SysFlag, 0, buf, 0, 4);
            System.arraycopy(struVHeader, 0, buf, 4, struVHeader.length);
            System.arraycopy(struAHeader, 0, buf, 4 + struVHeader.length, struAHeader.length);
			
			return buf;
		}
		/**
		 * Both nested headers must be non-null; their fields are re-encoded through the static
		 * builder.
		 */
		public byte[] parseContent(){
			return parseContent(u32SysFlag, struVHeader.u32Width, struVHeader.u32Height,struAHeader.u32Format);
		}
	}

	public static class HI_S_VideoHeader {
		public int u32Width;
		public int u32Height;
		
		public HI_S_VideoHeader(byte[] bbuf, int offset) {
			u32Width = Packet.byteArrayToInt_Little(bbuf, 0 + offset);
			u32Height = Packet.byteArrayToInt_Little(bbuf, 4 + offset);
		}
		
		public static byte[] parseContent(int u32Width, int u32Height){
			byte[] buf = new byte[4 + 4];
			
			byte[] b_u32Width = Packet.intToByteArray_Little(u32Width);
			byte[] b_u32Height = Packet.intToByteArray_Little(u32Height);
			
			System.arraycopy(b_u32Width, 0, buf, 0, 4);
			System.arraycopy(b_u32Height, 0, buf, 4, 4);
		    
			return buf;
		}
		public byte[] parseContent(){
			return parseContent(u32Width, u32Height);
		}
	}

	public static class HI_S_AudioHeader {
		public int u32Format;
		
		public HI_S_AudioHeader(byte[] bbuf, int offset) {
			u32Format = Packet.byteArrayToInt_Little(bbuf, 0 + offset);
		}
		
		public static byte[] parseContent(int u32Format){
			byte[] buf = new byte[4];
			
			byte[] b_u32Format = Packet.intToByteArray_Little(u32Format);
			
			System.arraycopy(b_u32Format, 0, buf, 0, 4);
			
			return buf;
		}
		
		public byte[] parseContent(){
			return parseContent(u32Format);
		}
	}
	
	public static class HI_P2P_REC_UPLOAD_DATA {
	}

	public static class HI_P2P_STOP_REC_UPLOAD_REQ {
		/**
		 * Eight bytes with the channel at 0 and bytes 4 to 7 left zero.
		 */
		public static byte[] parseContent(int u32Channel) {
			byte[] array = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(u32Channel), 0, array, 0, 4);
			return array;
		}
	}

	/**
	 * Start-download request: a reserved int (always 0), an 8-byte STimeDay and a channel int.
	 */
	public static class HI_P2P_START_REC_UPLOAD_REQ_EXT
  {
                int reserve = 0;
                STimeDay time;
                int channel;
                public HI_P2P_START_REC_UPLOAD_REQ_EXT(STimeDay time, int channel)
                {
                        this.time = time;
                        this.channel = channel;
                }

                /**
                 * time must be set before calling, or time.parseContent() throws
                 * NullPointerException.
                 */
                public byte[] parseContent() {
                       // 20 bytes: reserve at 0, time at 4 to 11, channel at 12 to 15, bytes 16 to
                       // 19 zero.
                       byte[] bbuf = new byte[4 + 8 + 4 + 4];
                       System.arraycopy(Packet.intToByteArray_Little(reserve), 0, bbuf, 0, 4);
                       System.arraycopy(time.parseContent(), 0, bbuf, 4, 8);
                       System.arraycopy(Packet.intToByteArray_Little(channel), 0, bbuf, 12, 4);
                       return bbuf;
                }
        }


        public static class HI_P2P_START_REC_UPLOAD_RESP_EXT
 {
                public int u32FileSize;                                /* 文件总长             */
                public short u16VideoWidth;                    /* 视频图象宽度         */
                public short u16VideoHeight;                   /* 视频图象高度         */
                public byte u8AudioType;                             /* 音频类型             */
                public byte u8Sample;                                /* 采样率               */
                public byte u8Bit;                                           /* 量化位宽             */
                public byte u8Channel;                               /* 声道个数             */
                public byte u8FileType;                              /* 录像类型             */
                public byte[] sReserved = new byte[3];

                /**
                 * Needs at least 13 bytes: file size, two shorts for video size and five single
                 * bytes at 8 to 12; sReserved is not read.
                 */
                public  HI_P2P_START_REC_UPLOAD_RESP_EXT(byte[] bbuf)
                {
                        u32FileSize = Packet.byteArrayToInt_Little(bbuf, 0);
                        u16VideoWidth = Packet.byteArrayToShort_Little(bbuf, 4);
                        u16VideoHeight = Packet.byteArrayToShort_Little(bbuf, 6);
                        u8AudioType = bbuf[8];
                        u8Sample = bbuf[9];
                        u8Bit = bbuf[10];
                        u8Channel = bbuf[11];
                        u8FileType = bbuf[12];
                }
        }

        /**
         * One 24-byte recorded-file entry: start and end STimeDay blocks, a size int, an event
         * type byte and 3 reserved bytes.
         */
        public static class HI_P2P_FILE_INFO {
	    public STimeDay sStartTime;
	    public STimeDay sEndTime;
	    public int u32size;
	    public byte EventType;  /* 事件类型        */
	    public byte[] sReserved = new byte[3];      /* 保留字节                */

		/**
		 * Reads one entry from the start of bbuf; callers with a list pass each 24-byte slice or
		 * copy.
		 */
		public HI_P2P_FILE_INFO(byte[] bbuf) {
			sStartTime = new STimeDay(bbuf, 0);
			sEndTime = new STimeDay(bbuf, 8);
			u32size = Packet.byteArrayToInt_Little(bbuf, 16);
			EventType = bbuf[20];
			System.arraycopy(bbuf, 21, sReserved, 0, 3);
		}
		
		/**
		 * 8 + 8 + 4 + 1 + 3 = 24, the stride between entries in a file list.
		 */
		public static int sizeof(){
			return 8 + 8 + 4 + 1 + 3;
		}
	}
	/**
	 * Header of a recorded-file stream chunk: flag int, size int and a file flag byte, 9 bytes
	 * read.
	 */
	public static class HI_P2P_REC_FILE_STREAM_HEAD {
	    public int u32Flag;
	    public int u32Size; 									/* buf 中实际存放数据的大小 */
	    public byte sFileFlag;
	    public byte[] sReserved = new byte[3]; 				/* 保留，四字节对齐*/

	    public HI_P2P_REC_FILE_STREAM_HEAD(byte[] bbuf){
	    	u32Flag = Packet.byteArrayToInt_Little(bbuf, 0);
	    	u32Size =  Packet.byteArrayToInt_Little(bbuf, 4);
	    	sFileFlag =  bbuf[8];
	    }
	    
	    public HI_P2P_REC_FILE_STREAM_HEAD() {
		}

		/**
		 * Same reads as the byte[] constructor, so one instance can be refilled for each chunk.
		 */
		public void setData(byte[] bbuf){
	    	u32Flag = Packet.byteArrayToInt_Little(bbuf, 0);
	    	u32Size =  Packet.byteArrayToInt_Little(bbuf, 4);
	    	sFileFlag =  bbuf[8];
	    }
	}

	public final static int HI_P2P_START_TALK = 0x1011;
	public final static int HI_P2P_STOP_TALK = 0x1012;
	public final static int HI_P2P_NET_TYPE_CABLE = 0;
	public final static int HI_P2P_NET_TYPE_WIFI = 1;

	public final static int HI_P2P_SET_ALARM_PARAM = 0x5108; /* 设置报警参数 */
	public final static int HI_P2P_GET_ALARM_PARAM = 0x5107; /* 获取报警参数 */

	public final static int HI_P2P_SET_REC_AUTO_SCHEDULE = 0x6108; /* 设置自动录像计划 */
	public final static int HI_P2P_GET_REC_AUTO_SCHEDULE = 0x6107; /* 获取自动录像计划 */

	public final static int HI_P2P_SET_REC_AUTO_PARAM = 0x6106; /* 设置自动录像参数 */
	public final static int HI_P2P_GET_REC_AUTO_PARAM = 0x6105; /* 获取自动录像参数 */

	/**
	 * Four ints: channel, enable, file length and stream, 16 bytes, read and written at the same
	 * offsets.
	 */
	public static class HI_P2P_S_REC_AUTO_PARAM{
		public int u32Channel;        /* 通道号              */
		public int u32Enable;         /*  使能自动录像       */
	    public int u32FileLen;        /* 录像文件长度          */
		public int u32Stream;         /* 指定收像的码流        */

		public HI_P2P_S_REC_AUTO_PARAM(byte[] data){
			u32Channel = Packet.byteArrayToInt_Little(data,0);
			u32Enable = Packet.byteArrayToInt_Little(data,4);
			u32FileLen = Packet.byteArrayToInt_Little(data,8);
			u32Stream = Packet.byteArrayToInt_Little(data,12);
		}

		public byte[] parseContent(){
			byte[] bbuf = new byte[16];

			byte[] channel = Packet.intToByteArray_Little(u32Channel);
			byte[] enable = Packet.intToByteArray_Little(u32Enable);
			byte[] filelen = Packet.intToByteArray_Little(u32FileLen);
			byte[] stream = Packet.intToByteArray_Little(u32Stream);
			System.arraycopy(channel, 0, bbuf, 0, 4);
			System.arraycopy(enable, 0, bbuf, 4, 4);
			System.arraycopy(filelen, 0, bbuf,8, 4);
			System.arraycopy(stream, 0, bbuf,12, 4);
			return bbuf;
		}
	}

	/**
	 * Weekly schedule: a type int followed by seven 49-byte day blocks.
	 */
	public static class HI_P2P_QUANTUM_TIME {
		public byte[][] sDayData = new byte[7][49];
		public int u32QtType;

		/**
		 * Reads 4 + 7 * 49 = 347 bytes, day blocks starting at 4, 53, 102 and so on.
		 */
		public HI_P2P_QUANTUM_TIME(byte[] bbuf) {
			u32QtType = Packet.byteArrayToInt_Little(bbuf, 0);
			int offset = 4;
			for (int i = 0; i < 7; i++) {
				System.arraycopy(bbuf, offset, sDayData[i], 0, 49);
				offset += 49;
			}
		}

		public byte[] parseContent() {
			// 347 bytes matches the constructor, so a decoded schedule re-encodes byte for byte.
			byte[] buf = new byte[347];
			byte[] bQtType = Packet.intToByteArray_Little(u32QtType);
			int offset = 4;
			System.arraycopy(bQtType, 0, buf, 0, 4);
			for (int i = 0; i < 7; i++) {
				System.arraycopy(sDayData[i], 0, buf, offset, 49);
				offset += 49;
			}
			return buf;
		}
	}

	/**
	 * Five ints at offsets 0 to 16 inside a 28-byte buffer; bytes 20 to 27 stay zero and sReserved
	 * is not encoded.
	 */
	public static class HI_P2P_SNAP_ALARM {
		public byte[] sReserved = new byte[8];
		public int u32Channel;
		public int u32Enable;
		public int u32Chn;
		public int u32Number;
		public int u32Interval;

		public HI_P2P_SNAP_ALARM(byte[] bbuf) {
			u32Channel = Packet.byteArrayToInt_Little(bbuf, 0);
			u32Enable = Packet.byteArrayToInt_Little(bbuf, 4);
			u32Chn = Packet.byteArrayToInt_Little(bbuf, 8);
			u32Number = Packet.byteArrayToInt_Little(bbuf, 12);
			u32Interval = Packet.byteArrayToInt_Little(bbuf, 16);
		}

		public static byte[] parseContent(int u32Channel, int u32Enable, int u32Chn, int u32Number, int u32Interval) {
			byte[] buf = new byte[28];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Enable = Packet.intToByteArray_Little(u32Enable);
			byte[] bu32Chn = Packet.intToByteArray_Little(u32Chn);
			byte[] bu32Number = Packet.intToByteArray_Little(u32Number);
			byte[] bu32Interval = Packet.intToByteArray_Little(u32Interval);
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32Enable, 0, buf, 4, 4);
			System.arraycopy(bu32Chn, 0, buf, 8, 4);
			System.arraycopy(bu32Number, 0, buf, 12, 4);
			System.arraycopy(bu32Interval, 0, buf, 16, 4);
			return buf;
		}

		public byte[] parseContent() {
			byte[] buf = new byte[28];
			byte[] bu32Channel = Packet.intToByteArray_Little(u32Channel);
			byte[] bu32Enable = Packet.intToByteArray_Little(u32Enable);
			byte[] bu32Chn = Packet.intToByteArray_Little(u32Chn);
			byte[] bu32Number = Packet.intToByteArray_Little(u32Number);
			byte[] bu32Interval = Packet.intToByteArray_Little(u32Interval);
			System.arraycopy(bu32Channel, 0, buf, 0, 4);
			System.arraycopy(bu32Enable, 0, buf, 4, 4);
			System.arraycopy(bu32Chn, 0, buf, 8, 4);
			System.arraycopy(bu32Number, 0, buf, 12, 4);
			System.arraycopy(bu32Interval, 0, buf, 16, 4);
			return buf;
		}
	}

	/**
	 * Channel int at 0 and a single length byte at 4, in an 11-byte buffer whose remaining bytes
	 * stay zero.
	 */
	public static class HI_P2P_ALARM_REC_LEN_INFO {
		public byte[] sReserved = new byte[3];
		public int u32Chn;
		public byte u8FileLen;

		public HI_P2P_ALARM_REC_LEN_INFO(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u8FileLen = data[4];
		}

		public byte[] parseContent() {
			byte[] buf = new byte[11];
			byte[] bChn = Packet.intToByteArray_Little(u32Chn);
			byte fileLen = this.u8FileLen;
			System.arraycopy(bChn, 0, buf, 0, 4);
			buf[4] = fileLen;
			return buf;
		}

		public static byte[] parseContent(int u32Chn, int u8FileLen) {
			byte[] buf = new byte[11];
			System.arraycopy(Packet.intToByteArray_Little(u32Chn), 0, buf, 0, 4);
			// Only the low 8 bits are kept, so for example 300 is sent as 300 & 0xff = 44.
			buf[4] = (byte) (u8FileLen & 0xff);
			return buf;
		}
	}

	public static class HI_P2P_CODING_PARAM {
		public int u32Channel;
		public int u32Frequency;
		public int u32Profile;

		/**
		 * Reads three ints at 0, 4 and 8.
		 */
		public HI_P2P_CODING_PARAM(byte[] data) {
			u32Channel = Packet.byteArrayToInt_Little(data, 0);
			u32Frequency = Packet.byteArrayToInt_Little(data, 4);
			u32Profile = Packet.byteArrayToInt_Little(data, 8);
		}

		/**
		 * The three ints take bytes 0 to 11 of a 20-byte buffer; bytes 12 to 19 stay zero.
		 */
		public static byte[] parseContent(int u32Channel, int u32Frequency, int u32Profile) {
			byte[] buf = new byte[20];
			byte[] bChannel = Packet.intToByteArray_Little(u32Channel);
			byte[] bFrequency = Packet.intToByteArray_Little(u32Frequency);
			byte[] bProfile = Packet.intToByteArray_Little(u32Profile);
			System.arraycopy(bChannel, 0, buf, 0, 4);
			System.arraycopy(bFrequency, 0, buf, 4, 4);
			System.arraycopy(bProfile, 0, buf, 8, 4);
			return buf;
		}
	}

	/**
	 * Alarm event notice: channel, time and event ints read from offsets 0, 4 and 8; sReserved is
	 * not filled.
	 */
	public static class HI_P2P_EVENT {
		public byte[] sReserved = new byte[32];
		public int u32Channel;
		public int u32Time;
		public int u32Event;

		public HI_P2P_EVENT(byte[] data) {
			u32Channel = Packet.byteArrayToInt_Little(data, 0);
			u32Time = Packet.byteArrayToInt_Little(data, 4);
			u32Event = Packet.byteArrayToInt_Little(data, 8);
		}
	}

	public static class HI_P2P_FUNCTION {
		public byte[] s32Function = new byte[32];

		/**
		 * Copies the first 32 bytes of data unchanged; data must hold at least 32 bytes.
		 */
		public HI_P2P_FUNCTION(byte[] data) {
			System.arraycopy(data, 0, s32Function, 0, 32);
		}
	}

	public static class HI_P2P_HUM_ALARM {
		public int u32Enable;
		public float fMaxHumidity;
		public float fMinHumidity;

		/**
		 * An enable int followed by two float thresholds at 4 and 8, converted with Packet's float
		 * helpers.
		 */
		public HI_P2P_HUM_ALARM(byte[] data) {
			u32Enable = Packet.byteArrayToInt_Little(data, 0);
			fMaxHumidity = Packet.byteToFloat(data, 4);
			fMinHumidity = Packet.byteToFloat(data, 8);
		}

		/**
		 * Twelve bytes written with the same helpers and offsets the constructor reads.
		 */
		public static byte[] parseContent(int u32Enable, float fMaxHumidity, float fMinHumidity) {
			byte[] buf = new byte[12];
			System.arraycopy(Packet.intToByteArray_Little(u32Enable), 0, buf, 0, 4);
			System.arraycopy(Packet.floatToByte(fMaxHumidity), 0, buf, 4, 4);
			System.arraycopy(Packet.floatToByte(fMinHumidity), 0, buf, 8, 4);
			return buf;
		}

		public byte[] parseContent() {
			return parseContent(u32Enable, fMaxHumidity, fMinHumidity);
		}
	}

	/**
	 * Same 12-byte enable and two-float layout as HI_P2P_HUM_ALARM, for temperature limits.
	 */
	public static class HI_P2P_TMP_ALARM {
		public int u32Enable;
		public float fMaxTemperature;
		public float fMinTemperature;

		public HI_P2P_TMP_ALARM(byte[] data) {
			u32Enable = Packet.byteArrayToInt_Little(data, 0);
			fMaxTemperature = Packet.byteToFloat(data, 4);
			fMinTemperature = Packet.byteToFloat(data, 8);
		}

		public static byte[] parseContent(int u32Enable, float fMaxTemperature, float fMinTemperature) {
			byte[] buf = new byte[12];
			System.arraycopy(Packet.intToByteArray_Little(u32Enable), 0, buf, 0, 4);
			System.arraycopy(Packet.floatToByte(fMaxTemperature), 0, buf, 4, 4);
			System.arraycopy(Packet.floatToByte(fMinTemperature), 0, buf, 8, 4);
			return buf;
		}

		public byte[] parseContent() {
			return parseContent(u32Enable, fMaxTemperature, fMinTemperature);
		}
	}

	public static class HI_P2P_INPUT_ALARM_INFO {
		public byte[] sReserved = new byte[4];
		public int u32Chn;
		public int u32Enable;
		public int u32State;

		/**
		 * Channel, enable and state ints at 0, 4 and 8; sReserved is not filled.
		 */
		public HI_P2P_INPUT_ALARM_INFO(byte[] data) {
			u32Chn = Packet.byteArrayToInt_Little(data, 0);
			u32Enable = Packet.byteArrayToInt_Little(data, 4);
			u32State = Packet.byteArrayToInt_Little(data, 8);
		}

		public static byte[] parseContent(int u32Chn, int u32Enable, int u32State) {
			// 16-byte buffer with bytes 12 to 15 left zero.
			byte[] buf = new byte[16];
			byte[] bChn = Packet.intToByteArray_Little(u32Chn);
			byte[] bEnable = Packet.intToByteArray_Little(u32Enable);
			byte[] bState = Packet.intToByteArray_Little(u32State);
			System.arraycopy(bChn, 0, buf, 0, 4);
			System.arraycopy(bEnable, 0, buf, 4, 4);
			System.arraycopy(bState, 0, buf, 8, 4);
			return buf;
		}
	}

	/**
	 * A flag int followed by eight 112-byte sensor records, so the buffer must hold at least 4 + 8
	 * * 112 = 900 bytes.
	 */
	public static class HI_P2P_IPCRF_ALL_INFO {
		public HI_P2P_IPCRF_INFO[] sRfInfo = new HI_P2P_IPCRF_INFO[8];
		public int u32Flag;

		public HI_P2P_IPCRF_ALL_INFO(byte[] data) {
			u32Flag = Packet.byteArrayToInt_Little(data, 0);
			int offset = 4;
			for (int i = 0; i < 8; i++) {
				sRfInfo[i] = new HI_P2P_IPCRF_INFO(data, offset);
				// Each record is 112 bytes, matching the buffer size of
				// HI_P2P_IPCRF_INFO.parseContent.
				offset += 112;
			}
		}
	}

	public static class HI_P2P_IPCRF_Code {
		public byte[] sRfCode = new byte[16];
		public byte[] sReserved = new byte[4];

		/**
		 * Keeps the first 16 bytes as the code; data must hold at least 16 bytes.
		 */
		public HI_P2P_IPCRF_Code(byte[] data) {
			System.arraycopy(data, 0, sRfCode, 0, 16);
		}

		/**
		 * 20 bytes with the code's default-charset bytes cut to 16; bytes 16 to 19 stay zero.
		 */
		public static byte[] parseContent(String rfCode) {
			byte[] buf = new byte[20];
			byte[] bytes = rfCode.getBytes();
			System.arraycopy(bytes, 0, buf, 0, bytes.length < 16 ? bytes.length : 16);
			return buf;
		}

		/**
		 * Goes through Packet.getString on the stored bytes and back, so the result depends on how
		 * that helper turns the zero-padded array into text.
		 */
		public byte[] parseContent() {
			return parseContent(Packet.getString(sRfCode));
		}
	}

	public static class HI_P2P_IPCRF_ENABLE {
		public int u32Enable;

		/**
		 * Uses the single-argument Packet read, without an explicit offset, unlike every other
		 * decoder in this class.
		 */
		public HI_P2P_IPCRF_ENABLE(byte[] data) {
			u32Enable = Packet.byteArrayToInt_Little(data);
		}

		public static byte[] parseContent(int u32Enable) {
			byte[] buf = new byte[4];
			System.arraycopy(Packet.intToByteArray_Little(u32Enable), 0, buf, 0, 4);
			return buf;
		}

		public byte[] parseContent() {
			return parseContent(u32Enable);
		}
	}

	/**
	 * One sensor record, 112 bytes: index at 0, enable at 4, 16-byte code at 8, 16-byte type at
	 * 24, 64-byte name at 40, then alarm-voice and PTZ link bytes at 104 and 105.
	 */
	public static class HI_P2P_IPCRF_INFO {
		public byte[] sRfCode = new byte[16];
		public byte[] sType = new byte[16];
		public byte[] sName = new byte[64];
		public byte[] sReserved = new byte[6];
		public int u32Index;
		public int u32Enable;
		public byte s8AlarmVoiceLink;
		public byte s8PtzLink;

		/**
		 * Builds a new record disabled and unlinked, with the type cut to 16 bytes; the sensor
		 * type strings at the end of this class are at most 6 bytes long.
		 */
		public HI_P2P_IPCRF_INFO(int u32Index, String type) {
			this.u32Index = u32Index;
			u32Enable = 0;
			byte[] bytes = type.getBytes();
			int len = bytes.length < 16 ? bytes.length : 16;
			System.arraycopy(bytes, 0, sType, 0, len);
			s8AlarmVoiceLink = 0;
			s8PtzLink = 0;
		}

		public HI_P2P_IPCRF_INFO(byte[] data) {
			u32Index = Packet.byteArrayToInt_Little(data, 0);
			u32Enable = Packet.byteArrayToInt_Little(data, 4);
			System.arraycopy(data, 8, sRfCode, 0, 16);
			System.arraycopy(data, 24, sType, 0, 16);
			System.arraycopy(data, 40, sName, 0, 64);
			s8AlarmVoiceLink = data[104];
			s8PtzLink = data[105];
		}

		/**
		 * Offset form used by HI_P2P_IPCRF_ALL_INFO, which steps the offset by 112 for each
		 * record.
		 */
		public HI_P2P_IPCRF_INFO(byte[] data, int offset) {
			u32Index = Packet.byteArrayToInt_Little(data, 0 + offset);
			u32Enable = Packet.byteArrayToInt_Little(data, 4 + offset);
			System.arraycopy(data, 8 + offset, sRfCode, 0, 16);
			System.arraycopy(data, 24 + offset, sType, 0, 16);
			System.arraycopy(data, 40 + offset, sName, 0, 64);
			s8AlarmVoiceLink = data[104 + offset];
			s8PtzLink = data[105 + offset];
		}

		/**
		 * Code and type use the default charset and the name uses UTF-8; each is cut to its slot
		 * in bytes, so a multi-byte name character can be split at 64.
		 */
		public static byte[] parseContent(int u32Index, int u32Enable, String rfCode, String type, String name,
				byte s8AlarmVoiceLink, byte s8PtzLink) {
			byte[] buf = new byte[112];
			System.arraycopy(Packet.intToByteArray_Little(u32Index), 0, buf, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(u32Enable), 0, buf, 4, 4);
			byte[] bRfCode = rfCode.getBytes();
			System.arraycopy(bRfCode, 0, buf, 8, bRfCode.length < 16 ? bRfCode.length : 16);
			byte[] bType = type.getBytes();
			System.arraycopy(bType, 0, buf, 24, bType.length < 16 ? bType.length : 16);
			try {
				byte[] bName = name.getBytes("utf-8");
				System.arraycopy(bName, 0, buf, 40, bName.length < 64 ? bName.length : 64);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			buf[104] = s8AlarmVoiceLink;
			buf[105] = s8PtzLink;
			return buf;
		}

		/**
		 * Decodes all 64 name bytes, trailing zeros included; UTF-8 turns those into zero
		 * characters and back into zero bytes, so re-encoding keeps the name slot intact.
		 */
		public byte[] parseContent() {
			String name;
			try {
				name = new String(sName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				name = "";
			}
			return parseContent(u32Index, u32Enable, Packet.getString(sRfCode), Packet.getString(sType), name,
					s8AlarmVoiceLink, s8PtzLink);
		}
	}

	public static class HI_P2P_S_SDKINFO {
		/**
		 * 20 bytes: SDK type int at 0 and the version text at 4; a version over 16 bytes
		 * (HI_P2P_SDK_VER_LEN) runs past the buffer and throws IndexOutOfBoundsException.
		 */
		public static byte[] parseContent(int sdkType, String sdkVersion) {
			byte[] buf = new byte[20];
			byte[] bType = Packet.intToByteArray_Little(sdkType);
			byte[] bytes = sdkVersion.getBytes();
			System.arraycopy(bType, 0, buf, 0, 4);
			System.arraycopy(bytes, 0, buf, 4, bytes.length);
			return buf;
		}
	}

	/**
	 * Further flags and command codes written in decimal; they are compared as plain ints, the
	 * same as the hexadecimal codes above.
	 */
	public final static int HIP2P_SYSDAYA_FLAG = 1398167624;
	public final static int HI_NET_DEV_AUDIO_COMBINE_FLAG = 1126258296;
	public final static int HI_P2P_ERROR_CMD = -2999;

	public final static int HI_P2P_VIDEO_FRAME_FLAG = 1180063816;
	public final static int HI_P2P_AUDIO_FRAME_FLAG = 1178687560;
	public final static int HI_P2P_VIDEO_FRAME_I = 1;
	public final static int HI_P2P_VIDEO_FRAME_P = 2;

	public final static int HI_P2P_DEV_AUDIO_TYPE_G711 = 0;
	public final static int HI_P2P_DEV_AUDIO_TYPE_G726 = 1;
	public final static int HI_P2P_DEV_AUDIO_TYPE_AMR = 2;

	public final static int HI_P2P_LIVE_TYPE_VIDEO = 1;
	public final static int HI_P2P_LIVE_TYPE_AUDIO = 2;
	public final static int HI_P2P_LIVE_TYPE_ALL = 3;

	/**
	 * Event-type bytes for the eventType argument of HI_P2P_S_PB_LIST_REQ.parseContent.
	 */
	public final static byte HI_P2P_EVENT_ALL = 0;
	public final static byte HI_P2P_EVENT_MANUAL = 1;
	public final static byte HI_P2P_EVENT_ALARM = 2;
	public final static byte HI_P2P_EVEN_PLAN = 3;

	/**
	 * Upper bound on file entries in one playback list, each entry being HI_P2P_FILE_INFO.sizeof()
	 * bytes.
	 */
	public final static int HI_P2P_PB_MAX_FILE_NUM = 40;
	public final static int HI_P2P_PB_POS_SET = 16677;

	public final static int HI_P2P_SDK_SVR_LEN = 512;
	public final static int HI_P2P_SDK_UUID_LEN = 512;
	public final static int HI_P2P_SDK_TYPE_OBJ = 1;
	public final static int HI_P2P_SDK_TYPE_SYUN = 2;
	public final static int HI_P2P_SDK_TYPE_TUTK = 3;

	public final static int HI_P2P_ALARM_EVENT = 61444;
	public final static int HI_P2P_GET_FUNCTION = 61445;
	public final static int HI_P2P_FUNCTION_PUSH = 16673;

	public final static int HI_P2P_AUDIO_START = 12547;
	public final static int HI_P2P_AUDIO_STOP = 12548;
	public final static int HI_P2P_GET_AUDIO_ATTR = 12561;
	public final static int HI_P2P_SET_AUDIO_ATTR = 12562;
	public final static int HI_P2P_SET_VIDEO_PARAM = 12546;
	public final static int HI_P2P_GET_DISPLAY_PARAM = 12549;
	public final static int HI_P2P_SET_DISPLAY_PARAM = 12550;
	public final static int HI_P2P_DEF_DISPLAY_PARAM = 12807;

	public final static int HI_P2P_GET_DEV_INFO_EXT = 16663;
	public final static int HI_P2P_SET_FORMAT_SD = 28947;
	public final static int HI_P2P_SET_WIFI_CHECK = 16652;
	public final static int HI_P2P_SET_EMAIL_PARAM_EXT = 16653;
	public final static int HI_P2P_GET_FTP_PARAM_EXT = 16654;
	public final static int HI_P2P_SET_FTP_PARAM_EXT = 16655;

	public final static int HI_P2P_GET_MD_PARAM = 20737;
	public final static int HI_P2P_SET_MD_PARAM = 20738;
	public final static int HI_P2P_GET_ALARM_SCHEDULE = 20745;
	public final static int HI_P2P_SET_ALARM_SCHEDULE = 20752;

	public final static int HI_P2P_GET_SNAP_ALARM_PARAM = 16656;
	public final static int HI_P2P_SET_SNAP_ALARM_PARAM = 16657;
	public final static int HI_P2P_GET_SNAP_AUTO_PARAM = 24833;
	public final static int HI_P2P_SET_SNAP_AUTO_PARAM = 24834;
	public final static int HI_P2P_GET_SNAP_AUTO_SCHEDULE = 24835;
	public final static int HI_P2P_SET_SNAP_AUTO_SCHEDULE = 24836;

	public final static int HI_P2P_SET_DOWNLOAD = 18433;
	public final static int HI_P2P_STOP_REC_UPLOAD = 16675;
	public final static int HI_P2P_START_REC_UPLOAD_EXT = 16689;

	public final static int HI_P2P_INPUT_ALARM_GET = 16680;
	public final static int HI_P2P_INPUT_ALARM_SET = 16681;
	public final static int HI_P2P_ALARM_REC_LEN_GET = 16686;
	public final static int HI_P2P_ALARM_REC_LEN_SET = 16687;
	public final static int HI_P2P_PRESET_STATUS_GET = 16688;

	public final static int HI_P2P_TEMPERATURE_ALARM_GET = 16725;
	public final static int HI_P2P_TEMPERATURE_ALARM_SET = 16726;
	public final static int HI_P2P_HUMIDITY_ALARM_GET = 16727;
	public final static int HI_P2P_HUMIDITY_ALARM_SET = 16728;

	public final static int HI_P2P_IPCRF_ALARM_GET = 16719;
	public final static int HI_P2P_IPCRF_ALARM_SET = 16720;
	public final static int HI_P2P_IPCRF_SINGLE_INFO_GET = 16721;
	public final static int HI_P2P_IPCRF_SINGLE_INFO_SET = 16722;
	public final static int HI_P2P_IPCRF_ALL_INFO_GET = 16723;
	public final static int HI_P2P_IPCRF_CAPTURE = 16724;
	public final static int HI_P2P_IPCRF_MAXNUM = 16;
	/**
	 * Sensor type strings for HI_P2P_IPCRF_INFO.sType; each is far shorter than the 16-byte slot,
	 * so none is truncated.
	 */
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_BEEP = "beep";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_DOOR = "door";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_FIRE = "fire";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_GAS = "gas";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_HUMI = "humi";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_INFRA = "infra";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_KEY_0 = "key0";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_KEY_1 = "key1";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_KEY_2 = "key2";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_KEY_3 = "key3";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_SOCKET = "socket";
	public final static String HI_P2P_IPCRF_SENSOR_TYPE_TEMP = "temp";
}
