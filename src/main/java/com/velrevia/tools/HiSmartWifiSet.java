/*
 * Sends Wi-Fi network credentials to a device through static native calls. The caller picks one of
 * the AuthMode byte constants and passes it with the SSID and password to HiStartSmartConnection,
 * then calls HiStopSmartConnection to end the process. This class loads no native library itself,
 * so one that defines these methods must already be loaded before either call.
 */
package com.velrevia.tools;

/**
 * 配置设备接入路由器
 */
public class HiSmartWifiSet {

	/**
	 * The codes run from 0x00 to 0x0E; pass one of these as the authmode argument.
	 */
	public static final byte AuthModeOpen = 0x00;                               
	public static final byte AuthModeWEPOPEN = 0x01;                             
	public static final byte AuthModeWEPSHARE = 0x02;                             
	public static final byte AuthModeWPAEAP = 0x03;               
	public static final byte AuthModeWPA2EAP = 0x04;                              
	public static final byte AuthModeWPA1EAPWPA2EAP = 0x05;                       
	public static final byte AuthModeWPAPSKAES = 0x06;                            
	public static final byte AuthModeWPAPSKTKIP = 0x07;                           
	public static final byte AuthModeWPAPSKTKIPAES = 0x08;                        
	public static final byte AuthModeWPA2PSKAES = 0x09;                           
	public static final byte AuthModeWPA2PSKTKIP = 0x0A;                          
	public static final byte AuthModeWPA2PSKTKIPAES = 0x0B;                       
	public static final byte AuthModeWPA1PSKWPA2PSKAES = 0x0C;                    
	public static final byte AuthModeWPA1PSKWPA2PSKTKIP = 0x0D;                   
	public static final byte AuthModeWPA1PSKWPA2PSKTKIPAES = 0x0E;
	
	/**
	 * Returns an int status from native code; the meaning of its values is not given here.
	 */
	public static native int HiStartSmartConnection(String wifiId,String wifipassword,byte authmode);
	public static native int HiStopSmartConnection();

}
