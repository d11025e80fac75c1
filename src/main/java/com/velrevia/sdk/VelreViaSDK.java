/*
 * Starts both native backends at once on two threads, reports the first finished initialization
 * through one callback, and shuts both down in uninit.
 */
package com.velrevia.sdk;

/**
 * Velrevia P2P sdk调用类
 */
public class VelreViaSDK {

	//第一个完成初始化的线程负责回调结果
	private static final int needInit = 1;
	
	//PPCS和PPPP的初始化字符串
	public static final String  server = "EFGNFJBOKAIEGHJOEKHAFPEDGLNMHMNHHHFKBADPAGJDLLKPDMANCCPKGFLBIBLCAMMLKHDOOKNKBPCIJEMA";
	public static final String  server_xq = "LPLXSXSULKPELOEHHUARENEESTPHEPIHPDHYHZAOLRICSQLNEKEJPAHXIBEMERELEILKIEHUHWEEEHEOEG-$$";

	private static VelreViaInitCallback initCallback;
	/**
	 * Shared by the two init threads without a lock; the thread that finishes first sees 1,
	 * reports, then clears the callback and resets the count to 0.
	 */
	private static volatile int initCount = 0;
	private static volatile int p2p_handle = -1;
	private static volatile int p2p_xq_handle = -1;
	
	private static final String sdk_version = "1.0.10";
	
	public interface VelreViaInitCallback{
		void onSuccess();
		void onFali(int p2p_handle,int p2p_xq_handle);
	}
	
	public static void init(VelreViaInitCallback initCallback){
		VelreViaSDK.initCallback = initCallback;
		// The callback is stored before either thread starts, so whichever finishes first can read
		// it.
		new ThreadInitSY().start();
		new ThreadInitXQ().start();
	}
	
	private static class ThreadInitSY extends Thread{
		@Override
		public void run() {
			p2p_handle =  VelreViaP2P.HIP2PInit(VelreViaP2P.HI_P2P_SDK_VERSION_SUNYUN, server.getBytes());  //尝试sunyun license可用性
			initCount++;
			if(initCount == needInit) {
				// The outcome is judged only by this thread's own handle: a non-negative SUNYUN
				// handle reports success even if XIANGQUN later fails, and onFali passes
				// p2p_xq_handle, which may still be -1 if that thread has not finished.
				if(p2p_handle >= 0) {
					if(VelreViaSDK.initCallback!=null) VelreViaSDK.initCallback.onSuccess();
				}else {
					if(VelreViaSDK.initCallback!=null) VelreViaSDK.initCallback.onFali(p2p_handle, p2p_xq_handle);
				}
				initCallback = null;
				initCount = 0;
			}
		}
	}
	
	private static class ThreadInitXQ extends Thread{
		@Override
		public void run() {
			p2p_xq_handle = VelreViaP2P.HIP2PInit(VelreViaP2P.HI_P2P_SDK_VERSION_XIANGQUN, server_xq.getBytes());  //尝试xiangqun license可用性
			initCount++;
			if(initCount == needInit) {
				if(p2p_xq_handle >= 0) {
					if(VelreViaSDK.initCallback!=null) VelreViaSDK.initCallback.onSuccess();
				}else {
					if(VelreViaSDK.initCallback!=null) VelreViaSDK.initCallback.onFali(p2p_handle, p2p_xq_handle);
				}
				initCallback = null;
				initCount = 0;
			}
		}
	}
	
	public static int uninit() {
		VelreViaP2P.HIP2PDeInit(VelreViaP2P.HI_P2P_SDK_VERSION_SUNYUN);
		return VelreViaP2P.HIP2PDeInit(VelreViaP2P.HI_P2P_SDK_VERSION_XIANGQUN);
	}
	
	/**@return sdk版本号*/
	public static String getSDKVersion() {
		return sdk_version;
	}
	
}
