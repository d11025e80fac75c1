/*
 * Holds IO-control type codes and builds the request payloads for SMTP, cruise, brightness,
 * contrast, guard, preset and FTP settings. Each request class's static parseContent returns a new
 * byte array, zero-filled as Java arrays are, with the channel's four bytes from
 * Packet.intToByteArray_Little at offset 0, followed by that request's fields at fixed offsets.
 * The Resp classes have no members, so reply payloads are not decoded here.
 */
package com.solnovan.P2PCam264;

import android.util.Log;

import com.tutk.IOTC.Packet;

public class HICHIPIOCTRDEFs {

		/**
		 * Each response code is one above its request code, here 0x4005/0x4006 and 0x4007/0x4008.
		 */
		public static final int IOTYPE_USEREX_IPCAM_GET_SMTP_REQ = 0x4005;
    	public static final int IOTYPE_USEREX_IPCAM_GET_SMTP_RESP = 0x4006;
    	public static final int IOTYPE_USEREX_IPCAM_SET_SMTP_REQ = 0x4007;
    	public static final int IOTYPE_USEREX_IPCAM_SET_SMTP_RESP = 0x4008;
		public static class SMsgAVIoctrlExGetSmtpReq //IOTYPE_USEREX_IPCAM_GET_SMTP_REQ
		{
			public static byte[] parseContent(int channel)
			{
				// Eight bytes: channel in 0–3, bytes 4–7 left zero.
				byte[] byteContent = new byte[8];
				byte[] chn = Packet.intToByteArray_Little(channel);
				
				System.arraycopy(chn, 0, byteContent, 0, 4);
				
				return byteContent;
			}
			
		}
		
		public static class SMsgAVIoctrlExGetSmtpResp//IOTYPE_USEREX_IPCAM_GET_SMTP_RESP
		{

		}
		
		public static class SMsgAVIoctrlExSetSmtpReq//IOTYPE_USEREX_IPCAM_SET_SMTP_REQ
		{
			public static byte[] parseContent(int channel, String smtpAddr, String userName, String uesrPwd, int port, int SSL, String mailFrom, String mailTo)
			{
				// Layout of the 268 bytes: channel 0–3, server 4–67, user name 68–131, password
				// 132–195, port 196–199, SSL value 200–203, sender 204–235, recipient 236–267.
				byte[] byteContent = new byte[268];
				byte[] chn = Packet.intToByteArray_Little(channel);
				byte[] smtpPort = Packet.intToByteArray_Little(port);
				byte[] bSSL = Packet.intToByteArray_Little(SSL);
				System.arraycopy(chn, 0, byteContent, 0, 4);
				// Strings are copied as getBytes() in the platform default charset with no
				// terminator, so shorter text leaves the rest of its slot zero. Each must fit its
				// slot (64 bytes for server, name and password, 32 for the addresses): a longer
				// server overwrites the user-name field, a recipient over 32 bytes makes arraycopy
				// throw ArrayIndexOutOfBoundsException, and a null string throws
				// NullPointerException.
				System.arraycopy(smtpAddr.getBytes(),0,byteContent,4, smtpAddr.getBytes().length);
				System.arraycopy(userName.getBytes(),0,byteContent,64 + 4, userName.getBytes().length);
				System.arraycopy(uesrPwd.getBytes(),0,byteContent,64 + 64 + 4, uesrPwd.getBytes().length);
				System.arraycopy(smtpPort,0,byteContent,64 + 64 + 64 + 4, 4);
				System.arraycopy(bSSL,0,byteContent,64 + 64 + 64 + 4 + 4, 4);
				System.arraycopy(mailFrom.getBytes(),0,byteContent,64 + 64 + 64 + 4 + 4 + 4, mailFrom.getBytes().length);
				System.arraycopy(mailTo.getBytes(),0,byteContent,64 + 64 + 64 + 4 + 4 + 4 + 32, mailTo.getBytes().length);
				return byteContent;
			}
		}
		
		public static class SMsgAVIoctrlExSetSmtpResp//IOTYPE_USEREX_IPCAM_SET_SMTP_RESP
		{
			
		}
	
	    /**
	     * Cruise start and stop have no paired response codes here.
	     */
	    public static final int IOTYPE_VELREVIA_CRUISE_START = 0x600;
	    public static final int IOTYPE_VELREVIA_CRUISE_STOP = 0x601;

	    public static final byte AVIOCTRL_CRUISEMODE_VERTICAL = 0x00;
	    public static final byte AVIOCTRL_CRUISEMODE_HORIZONTAL = 0x01;
	    
	    public static class SMsgAVIoctrlCruiseStart //IOTYPE_VELREVIA_CRUISE_START = 0x600
	    {
	    	public static byte[] parseContent(int channel, byte byCruisemode)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		// The mode byte, such as AVIOCTRL_CRUISEMODE_VERTICAL (0) or
	    		// AVIOCTRL_CRUISEMODE_HORIZONTAL (1), goes at offset 4; bytes 5–7 stay zero.
	    		byteContent[4] = byCruisemode;
	    		Log.i("bbbbbbbb", byteContent.toString());
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlCruiseStop//IOTYPE_VELREVIA_CRUISE_STOP = 0x601
	    {
	    	public static byte[] parseContent(int channel)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		return byteContent;
	    	}
	    }

	    /**
	     * Requests take even codes and responses the odd code after them, for brightness
	     * 0x602–0x605 and for contrast 0x606–0x609.
	     */
	    public static final int IOTYPE_VELREVIA_GETBRIGHT_REQ = 0x602;
	    public static final int IOTYPE_VELREVIA_GETBRIGHT_RESP = 0x603;
	    public static final int IOTYPE_VELREVIA_SETBRIGHT_REQ = 0x604;
	    public static final int IOTYPE_VELREVIA_SETBRIGHT_RESP = 0x605;
	    /**
	     * Levels run from MAX as 1 to MIN as 5, so the byte value rises as the named level falls.
	     */
	    public static final byte AVIOCTRL_BRIGHT_MAX = 0x01;
	    public static final byte AVIOCTRL_BRIGHT_HIGH = 0x02;
	    public static final byte AVIOCTRL_BRIGHT_MIDDLE = 0x03;
	    public static final byte AVIOCTRL_BRIGHT_LOW = 0x04;
	    public static final byte AVIOCTRL_BRIGHT_MIN = 0x05;
	    
	    public static class SMsgAVIoctrlGetBrightReq  //IOTYPE_VELREVIA_GETBRIGHT_REQ = 0x602,
	    {
	    	public static byte[] parseContent(int channel)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		return byteContent;
	    	}
	   
	    }
	    
	    public static class SMgAVIoctrlGetBrightResp //IOTYPE_VELREVIA_GETBRIGHT_RESP = 0x603,
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrlSetBrightReq //IOTYPE_VELREVIA_SETBRIGHT_REQ = 0x604,
	    {
	    	public static byte[] parseContent(int channel, byte byBright)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		// The level byte sits at offset 4, so AVIOCTRL_BRIGHT_MIDDLE gives bytes 4–7 of 03
	    		// 00 00 00.
	    		byteContent[4] = byBright;
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrSeltBrightResp //IOTYPE_VELREVIA_SETBRIGHT_RESP = 0x605,
	    {
	    	
	    }

	    public static final int IOTYPE_VELREVIA_GETCONTRAST_REQ = 0x606;
	    public static final int IOTYPE_VELREVIA_GETCONTRAST_RESP = 0x607;
	    public static final int IOTYPE_VELREVIA_SETCONTRAST_REQ = 0x608;
	    public static final int IOTYPE_VELREVIA_SETCONTRAST_RESP = 0x609;
	    /**
	     * Contrast levels use the same 1 (MAX) to 5 (MIN) numbering as brightness.
	     */
	    public static final byte AVIOCTRL_CONTRAST_MAX = 0x01;
	    public static final byte AVIOCTRL_CONTRAST_HIGH = 0x02;
	    public static final byte AVIOCTRL_CONTRAST_MIDDLE = 0x03;
	    public static final byte AVIOCTRL_CONTRAST_LOW = 0x04;
	    public static final byte AVIOCTRL_CONTRASTT_MIN = 0x05;
	    
	    public static class SMsgAVIoctrlGetContrastReq  //IOTYPE_VELREVIA_GETCONTRAST_REQ = 0x606,
	    {
	    	public static byte[] parseContent(int channel)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMgAVIoctrlGetContrastResp //IOTYPE_VELREVIA_GETCONTRAST_RESP = 0x607,
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrSeltContrastRep //IOTYPE_VELREVIA_SETCONTRAST_REQ = 0x608,
	    {
	    	public static byte[] parseContent(int channel, byte byContrast)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		// Same layout as the brightness set request: channel, then the contrast byte at
	    		// offset 4.
	    		byteContent[4] = byContrast;
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrSeltContrastResp //IOTYPE_VELREVIA_SETCONTRAST_RESP = 0x609,
	    {
	    	
	    }

	    public static final int IOTYPE_USER_IPCAM_GETGUARD_REQ = 0x420;
	    public static final int IOTYPE_USER_IPCAM_GETGUARD_RESP = 0x421;
	    public static final int IOTYPE_USER_IPCAM_SETGUARD_REQ = 0x422;
	    public static final int IOTYPE_USER_IPCAM_SETGUARD_RESP = 0x423;
	    public static class SMsgAVIoctrlSetGuardReq //IOTYPE_USER_IPCAM_SETGUARD_REQ
	    {
	    	public static byte[] parseContent(int channel, byte byActive, byte byGuardMode, byte diTrigger, byte reserved, int timerInterval)
	    	{
	    		// Twelve bytes: channel 0–3, byActive at 4, byGuardMode at 5, diTrigger at 6,
	    		// reserved at 7 (written as passed), and timerInterval as a four-byte int at 8–11.
	    		byte[] byteContent = new byte[12];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		byte[] itv = Packet.intToByteArray_Little(timerInterval);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		byteContent[4] = byActive;
	    		byteContent[5] = byGuardMode;
	    		byteContent[6] = diTrigger;
	    		byteContent[7] = reserved;
	    		System.arraycopy(itv, 0, byteContent, 8, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlSetGuardResp //IOTYPE_USER_IPCAM_SETGUARD_RESP
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrlGetGuardReq  //IOTYPE_USER_IPCAM_GETGUARD_REQ
	    {
	    	public static byte[] parseContent(int channel)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlGetGuardResp //IOTYPE_USER_IPCAM_GETGUARD_RESP
	    {
	    	
	    }

	    public static final int IOTYPE_USER_IPCAM_GETPRESET_REQ = 0x442;
	    public static final int IOTYPE_USER_IPCAM_GETPRESET_RESP = 0x443;
	    /**
	     * Unlike the other groups, the preset SET codes (0x440/0x441) sit below the GET codes
	     * (0x442/0x443).
	     */
	    public static final int IOTYPE_USER_IPCAM_SETPRESET_REQ = 0x440;
	    public static final int IOTYPE_USER_IPCAM_SETPRESET_RESP = 0x441;
	    
	    public static class SMsgAVIoctrlSetPresetReq //IOTYPE_USER_IPCAM_SETPRESET_REQ
	    {
	    	public static byte[] parseContent(int channel, int index)
	    	{
	    		// Both preset requests share this layout: channel at 0–3 and the preset index as a
	    		// four-byte int at 4–7.
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		byte[] idx = Packet.intToByteArray_Little(index);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		System.arraycopy(idx, 0, byteContent, 4, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlSetPresetResp //IOTYPE_USER_IPCAM_SETPRESET_RESP
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrlGetPresetReq  //IOTYPE_USER_IPCAM_GETPRESET_REQ
	    {
	    	public static byte[] parseContent(int channel, int index)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		byte[] idx = Packet.intToByteArray_Little(index);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		System.arraycopy(idx, 0, byteContent, 4, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlGetPresetResp //IOTYPE_USER_IPCAM_GETPRESET_RESP
	    {
	    	
	    }

	    public static final int IOTYPE_USER_IPCAM_GET_FTP_REQ = 0x55C;
	    public static final int IOTYPE_USER_IPCAM_GET_FTP_RESP = 0x55D;
	    public static final int IOTYPE_USER_IPCAM_SET_FTP_REQ = 0x55A;
	    public static final int IOTYPE_USER_IPCAM_SET_FTP_RESP = 0x55B;
	    
	    public static class SMsgAVIoctrlSetFtpReq  //IOTYPE_USER_IPCAM_SET_FTP_REQ
	    {
	    	public static byte[] parseContent(int channel, String ftpAddr, int port, String userName, String password, String remoteDir, int activeMode)
	    	{
	    		// Layout of the 188 bytes: channel 0–3, server 4–71, port 72–75, user name 76–95,
	    		// password 96–115, remote directory 116–179, activeMode 180–183; bytes 184–187
	    		// stay zero.
	    		byte[] byteContent = new byte[188];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		byte[] portNum = Packet.intToByteArray_Little(port);
	    		byte[] active = Packet.intToByteArray_Little(activeMode);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		// As with SMTP, each string's default-charset bytes must fit its slot (68, 20, 20
	    		// and 64 bytes); longer text runs into the following fields.
	    		System.arraycopy(ftpAddr.getBytes(), 0, byteContent, 4, ftpAddr.getBytes().length);
	    		System.arraycopy(portNum, 0, byteContent, 4 + 68, 4);
	    		System.arraycopy(userName.getBytes(), 0, byteContent, 4 + 68 + 4, userName.getBytes().length);
	    		System.arraycopy(password.getBytes(), 0, byteContent, 4 + 68 + 4 + 20, password.getBytes().length);
	    		System.arraycopy(remoteDir.getBytes(), 0, byteContent, 4 + 68 + 4 + 20 + 20, remoteDir.getBytes().length);
	    		System.arraycopy(active, 0, byteContent, 4 + 68 + 4 + 20 + 20 + 64, 4);
	    		
	    		return byteContent;
	    	}
	    }
	    
	    public static class SMsgAVIoctrlGetFtpResp //IOTYPE_USER_IPCAM_GET_FTP_RESP
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrlSetFtpResp //IOTYPE_USER_IPCAM_SET_FTP_RESP
	    {
	    	
	    }
	    
	    public static class SMsgAVIoctrlGetFtpReq  //IOTYPE_USER_IPCAM_GET_FTP_REQ
	    {
	    	public static byte[] parseContent(int channel)
	    	{
	    		byte[] byteContent = new byte[8];
	    		byte[] chn = Packet.intToByteArray_Little(channel);
	    		
	    		System.arraycopy(chn, 0, byteContent, 0, 4);
	    		
	    		return byteContent;
	    	}
	    }
}
