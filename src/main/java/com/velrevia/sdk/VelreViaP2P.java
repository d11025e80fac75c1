/*
 * Wraps two native peer-to-peer backends behind one set of static Java methods and defines the
 * error codes and channel numbers callers pass and receive. Each backend has its own private
 * native functions, the HIXQ ones serving HI_P2P_SDK_VERSION_XIANGQUN. Each public method takes an
 * extra leading sdkType and forwards its other arguments unchanged to the matching native
 * function. Both native libraries are loaded when the class is first initialized, before any
 * wrapper can run.
 */
package com.velrevia.sdk;

import com.velrevia.base.HiLog;

/**
 *Velrevia P2P 核心类</br>
 *
 *包含了HiChip的常量和底层p2p通信函数。常量如：错误码、通道号等。函数如：HIP2PInit()、
 *HIP2PDeInit()、HIP2PSessionOpen()等。</p>
 *公开的接口根据sdkType的值调用相应的native接口：HI_P2P_SDK_VERSION_SUNYUN调用PPCS接口，
 *HI_P2P_SDK_VERSION_XIANGQUN调用PPPP接口，其他值返回0。
 */
public class VelreViaP2P {
	/** 错误码定义 */

	/*** SDK运行成功 */
	public static final int ERROR_VELREVIA_SUCCESSFUL = 0;
	/*** SDK未初始化 */
	public static final int ERROR_VELREVIA_NOT_INITIALIZED = -1;
	/*** SDK已经初始化 */
	public static final int ERROR_VELREVIA_ALREADY_INITIALIZED = -2;
	/*** 超时 */
	public static final int ERROR_VELREVIA_TIME_OUT = -3;
	/*** 无效的UID */
	public static final int ERROR_VELREVIA_INVALID_ID = -4;
	/*** 无效的参数 */
	public static final int ERROR_VELREVIA_INVALID_PARAMETER = -5;
	/*** UID未处于“在线”状态,无法连接 */
	public static final int ERROR_VELREVIA_DEVICE_NOT_ONLINE = -6;
	/*** 无法解析服务器域名，可能无INET权限 */
	public static final int ERROR_VELREVIA_FAIL_TO_RESOLVE_NAME = -7;
	/*** 无效的前缀，所用的UID未被许可 */
	public static final int ERROR_VELREVIA_INVALID_PREFIX = -8;
	/*** 系统运行过久，请重新初始化 */
	public static final int ERROR_VELREVIA_ID_OUT_OF_DATE = -9;
	/*** 没有可用的中继服务器 */
	public static final int ERROR_VELREVIA_NO_RELAY_SERVER_AVAILABLE = -10;
	/*** HI_P2P_SESSION_Close：无效的session句柄 */
	public static final int ERROR_VELREVIA_INVALID_SESSION_HANDLE = -11;
	/*** HI_P2P_SessionListen、HI_P2P_SessionRead：对端已关闭 */
	public static final int ERROR_VELREVIA_SESSION_CLOSED_REMOTE = -12;
	/*** HI_P2P_SessionListen、HI_P2P_SessionRead：超时，无法连接 */
	public static final int ERROR_VELREVIA_SESSION_CLOSED_TIMEOUT = -13;
	/*** HI_P2P_SessionRead： 调用了HI_P2P_SessionClose关闭了Session */
	public static final int ERROR_VELREVIA_SESSION_CLOSED_CALLED = -14;
	/*** HI_P2P_SessionWrite：对端接收缓冲区满，可以重试 */
	public static final int ERROR_VELREVIA_REMOTE_SITE_BUFFER_FULL = -15;
	/*** HI_P2P_SessionListen：监听接听开始之前调用 */
	public static final int ERROR_VELREVIA_USER_LISTEN_BREAK = -16;
	/*** HI_P2P_SessionOpen：超过最大Session数量 */
	public static final int ERROR_VELREVIA_MAX_SESSION = -17;
	/*** HI_P2P_SessionOpen：UDP端口分配失败 */
	public static final int ERROR_VELREVIA_UDP_PORT_BIND_FAILED = -18;
	/*** HI_P2P_SessionOpen：执行连接过程中被调用HI_P2P_SessionClose */
	public static final int ERROR_VELREVIA_USER_CONNECT_BREAK = -19;
	/*** HI_P2P_Session_Close：由于系统内存不够导致连接关闭 */
	public static final int ERROR_VELREVIA_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
	/*** APILicense验证错误。 */
	public static final int ERROR_VELREVIA_INVALID_APILICENSE = -21;
	/*** 创建线程失败 */
	public static final int ERROR_VELREVIA_FAIL_TO_CREATE_THREAD = -22;
	/*** 命令响应失败 */
	public static final int HI_P2P_CMD_RESPONSE_FAILUE = -1000;

	public static final int HI_P2P_SEFLAG_P2P = 0;
	public static final int HI_P2P_SEFLAG_RELAY = 1;
	public static final int HI_P2P_SEFLAG_LAN = 2;

	/**
	 *PPCS和PPPP标志
	 */
	public static final int HI_P2P_SDK_VERSION_SUNYUN = 0;
	/**
	 * Selector taken as the first argument of every public wrapper below; any other value makes
	 * the wrapper return 0 without calling native code, which equals ERROR_VELREVIA_SUCCESSFUL.
	 */
	public static final int HI_P2P_SDK_VERSION_XIANGQUN = 1;

	/** 通道 */

	/*** 信令通道 */
	public static final int HI_P2P_SE_CMD_CHN = 0;
	/*** 音频通道 */
	public static final int HI_P2P_SE_TALK_CHN = 1;
	/*** 实时音视频通道1 */
	public static final int HI_P2P_SE_REAL_CHN = 2;
	/*** 录像通道1 */
	public static final int HI_P2P_SE_REC_CHN = 3;
	/*** 报警通道 */
	public static final int HI_P2P_SE_ALARM_CHN = 4;
	/*** 数据上传通道 */
	public static final int HI_P2P_SE_UPLOAD_CHN = 5;
	/*** 实时音视频通道3 */
	public static final int HI_P2P_SE_STRM_CHN_3 = 6;
	/*** 实时音视频通道4 */
	public static final int HI_P2P_SE_STRM_CHN_4 = 7;

	static {
		//加载P2P库
		try {
			// Each library is loaded in its own try block, so a missing one stops neither the
			// other library nor class initialization; the error is only printed, and a native
			// method whose library did not load throws UnsatisfiedLinkError when it is called.
			System.loadLibrary("VelreViaP2P");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(VelreViaP2P),"+e.getMessage());
		}

		//用来兼容PPCS和PPPP的库
		try {
			System.loadLibrary("VelreViaAndroid");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("loadLibrary(VelreViaAndroid),"+e.getMessage());
		}
	}

	/**
	 * The private natives keep the public names but drop the sdkType argument; Java resolves each
	 * call inside a wrapper by argument count, so the wrapper with one more int parameter reaches
	 * this native, not itself.
	 */
	private static native int HIP2PCmdReadResponse(int sessionHandle, int hiChannel,
											int[] ioType, byte[] data, int maxSize, int timeout);
	private static native int HIP2PCmdRequest(int sessionHandle, int hiChannel, int ioType,
									   byte[] data, int length);
	private static native int HIP2PDeInit();
	private static native int HIP2PGetSDKInfo();
	private static native int HIP2PInit(byte[] license);
	private static native int HIP2PReadDownLoad(int sessionHandle, int hiChannel,
										 byte[] data, int offset, int maxSize);
	private static native int HIP2PReadFrame(int sessionHandle, int hiChannel, byte[] data,
									  int offset, int maxSize);
	private static native int HIP2PSessionClose(int sessionHandle);
	/**
	 * offlineReason is an int array, so the native side can hand a value back through it; uuid is
	 * passed as bytes, leaving the encoding to the caller.
	 */
	private static native int HIP2PSessionOpen(int[] offlineReason, byte[] uuid);
	private static native int HIP2PSessionStatus(int sessionHandle, int[] type,
										  byte[] ip);
	private static native int HIP2PWriteFrame(int sessionHandle, int hiChannel,
									   byte[] data, int size);
	/**
	 * The HIXQ declarations mirror the set above one to one, with the same parameters, and serve
	 * the HI_P2P_SDK_VERSION_XIANGQUN selector.
	 */
	private static native int HIXQP2PCmdReadResponse(int sessionHandle, int hiChannel,
											  int[] ioType, byte[] data, int maxSize, int timeout);
	private static native int HIXQP2PCmdRequest(int sessionHandle, int hiChannel, int ioType,
										 byte[] data, int length);
	private static native int HIXQP2PDeInit();
	private static native int HIXQP2PGetSDKInfo();
	private static native int HIXQP2PInit(byte[] license);
	private static native int HIXQP2PReadDownLoad(int sessionHandle, int hiChannel,
										   byte[] data, int offset, int maxSize);
	private static native int HIXQP2PReadFrame(int sessionHandle, int hiChannel,
										byte[] data, int offset, int maxSize);
	private static native int HIXQP2PSessionClose(int sessionHandle);
	private static native int HIXQP2PSessionOpen(int[] offlineReason, byte[] uuid);
	private static native int HIXQP2PSessionStatus(int sessionHandle, int[] type,
											byte[] ip);
	private static native int HIXQP2PWriteFrame(int sessionHandle, int hiChannel,
										 byte[] data, int size);
	
	/* 兼容sunyun 兼容xiangqun 
	 * 
	 * */
	public static int HIP2PCmdReadResponse(int sdkType,int sessionHandle, int hiChannel,
			int[] ioType, byte[] data, int maxSize, int timeout){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PCmdReadResponse(sessionHandle,hiChannel,ioType,data,maxSize,timeout);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PCmdReadResponse(sessionHandle,hiChannel,ioType,data,maxSize,timeout);else return 0;}

	/**
	 * Each wrapper tests HI_P2P_SDK_VERSION_SUNYUN first and HI_P2P_SDK_VERSION_XIANGQUN second;
	 * for example sdkType 1 reaches HIXQP2PCmdRequest with sessionHandle, hiChannel, ioType, data
	 * and length untouched, and sdkType 2 returns 0 without any native call.
	 */
	public static int HIP2PCmdRequest(int sdkType,int sessionHandle, int hiChannel, int ioType,
			byte[] data, int length){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PCmdRequest(sessionHandle,hiChannel,ioType,data,length);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PCmdRequest(sessionHandle,hiChannel,ioType,data,length);else return 0;}

	/**
	 * Deinitializes one backend only; VelreViaSDK.uninit calls this once for each backend.
	 */
	public static int HIP2PDeInit(int sdkType){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PDeInit();else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PDeInit();else return 0;}

	/**
	 * A result of 0 here cannot tell an unrecognized sdkType apart from a backend that itself
	 * returned 0.
	 */
	public static int HIP2PGetSDKInfo(int sdkType){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PGetSDKInfo();else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PGetSDKInfo();else return 0;}

	/**
	 * The license is passed as raw bytes, and each backend takes its own string; VelreViaSDK encodes
	 * them with the default charset.
	 */
	public static int HIP2PInit(int sdkType,byte[] license){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PInit(license);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PInit(license);else return 0;}

	public static int HIP2PReadDownLoad(int sdkType,int sessionHandle, int hiChannel,
			byte[] data, int offset, int maxSize){
		if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PReadDownLoad(sessionHandle,hiChannel,data,offset,maxSize);
		else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN){
			// Only this branch logs before reading, so a verbose log line marks each download read
			// routed to the HIXQ backend.
			HiLog.v("download HIXQP2PReadDownLoad");
			return HIXQP2PReadDownLoad(sessionHandle,hiChannel,data,offset,maxSize);
		}
		else return 0;}

    
	/**
	 * No bounds are checked on the Java side; data, offset and maxSize reach the native function
	 * exactly as given.
	 */
	public static int HIP2PReadFrame(int sdkType,int sessionHandle, int hiChannel, byte[] data,
			int offset, int maxSize){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PReadFrame(sessionHandle,hiChannel,data,offset,maxSize);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PReadFrame(sessionHandle,hiChannel,data,offset,maxSize);else return 0;}

	/**
	 * The close goes only to the backend named by sdkType, so the caller has to track which
	 * backend each session handle came from.
	 */
	public static int HIP2PSessionClose(int sdkType,int sessionHandle){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PSessionClose(sessionHandle);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PSessionClose(sessionHandle);else return 0;}

	/**
	 * Session open is the one wrapper that logs on both branches, with a different verbose message
	 * for each, so the log shows which backend an open was routed to.
	 */
	public static int HIP2PSessionOpen(int sdkType,int[] offlineReason, byte[] uuid){
		if (sdkType == HI_P2P_SDK_VERSION_SUNYUN){
			HiLog.v("ppcs open");
			return HIP2PSessionOpen(offlineReason,uuid);
			}
		else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN){
			HiLog.v("pppp open");
			return HIXQP2PSessionOpen(offlineReason,uuid);
		}
		else return 0;}

	/**
	 * type and ip are arrays, so the native side can hand values back through them; an
	 * unrecognized sdkType returns 0 without touching either.
	 */
	public static int HIP2PSessionStatus(int sdkType,int sessionHandle, int[] type,
			byte[] ip){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PSessionStatus(sessionHandle,type,ip);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PSessionStatus(sessionHandle,type,ip);else return 0;}

	/**
	 * size is passed through without being checked against data.length.
	 */
	public static int HIP2PWriteFrame(int sdkType,int sessionHandle, int hiChannel,
			byte[] data, int size){if (sdkType == HI_P2P_SDK_VERSION_SUNYUN) return HIP2PWriteFrame(sessionHandle,hiChannel,data,size);else if (sdkType == HI_P2P_SDK_VERSION_XIANGQUN) return HIXQP2PWriteFrame(sessionHandle,hiChannel,data,size);else return 0;}
}
