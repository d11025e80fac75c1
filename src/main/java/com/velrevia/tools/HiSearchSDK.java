/*
 * Finds devices on the local network with two native scans, one broadcast and one multicast, each
 * run on its own HiThread. Each scan fills a 16 KB buffer that HI_LAN_SEARCH_RESULT parses into
 * records, which the thread adds to its own list before posting a scan-finished message to the
 * handler. Once both threads have reported, the handler merges the two lists by uid and passes the
 * merged list to OnSearchResult. A separate path, search2, loads the native library and starts a
 * native search; callback() turns single device reports into handler messages, which go to
 * ISearchResult. Each constructor sets only one of the two listeners.
 */
package com.velrevia.tools;

import android.os.Handler;
import android.os.Message;

import com.velrevia.base.HiLog;
import com.velrevia.base.HiThread;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class HiSearchSDK {
	
	/**
	 * Both codes go to the one handler: SCAN_RESULT is posted once by each scan thread when it
	 * finishes, and RECV_RESULT carries a single HiSearchResult in msg.obj.
	 */
	private final static int HANDLE_MESSAGE_SCAN_RESULT 		= 0x10000001;
	private final static int HANDLE_MESSAGE_RECV_RESULT 		= 0x10000002;
	
	private ISearchResult iSearchResult;
	
	/**
	 * This merged list is handed to OnSearchResult by reference, so the listener sees it cleared
	 * when the next search starts.
	 */
	private List<HiSearchResult> deviceList = Collections.synchronizedList(new ArrayList<HiSearchResult>());//用于存储局域网设备信息的列表对象(总)
	private List<HiSearchResult> deviceListBordcast = Collections.synchronizedList(new ArrayList<HiSearchResult>());//用于存储局域网设备信息的列表对象(广播)
	private List<HiSearchResult> deviceListMulip = Collections.synchronizedList(new ArrayList<HiSearchResult>());//用于存储局域网设备信息的列表对象(组播)
	/**
	 * Counts finished scan threads in the current round; the merge runs when it reaches 2.
	 */
	private int recv_index=0;
	/**
	 * Scan duration passed unchanged to both native scans.
	 */
	private int time =3;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * that thread needs a Looper, and both listeners are called on it.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
		 switch(msg.what)
		 {
		 case HANDLE_MESSAGE_SCAN_RESULT://一个搜索线程结束,两个都结束后合并结果
		 	recv_index++;
		 	// Broadcast entries are merged first, so when both scans report the same uid the
		 	// broadcast entry is kept. For example, broadcast {A,B} and multicast {B,C} give
		 	// [A,B,C].
		 	if(onSearchResult!=null&&recv_index>=2){
		 		Iterator<HiSearchResult> iterator = deviceListBordcast.iterator();//广播的设备信息列表
		 		while(iterator.hasNext()){
		 			HiSearchResult object = (HiSearchResult) iterator.next();
		 			boolean found = false;
		 			Iterator<HiSearchResult> iteratorTemp = deviceList.iterator();//总的设备信息列表
				    while (iteratorTemp.hasNext()) {
				    	HiSearchResult objectTemp = (HiSearchResult) iteratorTemp.next();
				        if (objectTemp.uid.equals(object.uid)) {
				          found = true;
				          break;
				        }
				      }
		 			if (!found) {
		 				deviceList.add(object);//添加此设备搜索到的信息
				    }
		 		}
		 		Iterator<HiSearchResult> iteratorMulip = deviceListMulip.iterator();//组播的设备信息列表
		 		while(iteratorMulip.hasNext()){
		 			HiSearchResult objectT = (HiSearchResult) iteratorMulip.next();
		 			boolean foundT = false;
		 			Iterator<HiSearchResult> iteratorTemp = deviceList.iterator();//总的设备信息列表
				    while (iteratorTemp.hasNext()) {
				    	HiSearchResult objectTemp = (HiSearchResult) iteratorTemp.next();
				        if (objectTemp.uid.equals(objectT.uid)) {
				          foundT = true;
				          break;
				        }
				      }
		 			if (!foundT) {
		 				deviceList.add(objectT);//添加此设备搜索到的信息
				    }
		 		}
		 		onSearchResult.searchResult(deviceList);
		 		// Reset so the next pair of scan-finished messages triggers a fresh merge.
		 		recv_index = 0;
		 	}
		 	break;
		 case HANDLE_MESSAGE_RECV_RESULT://这个表示一个单独回调的设备信息
			HiSearchResult object = (HiSearchResult) msg.obj;//返回的信息对象
			System.out.println("h recv uid:"+object.uid);
			callbackSearchResult(object);
		 	break;
		 }
		}
	};
	
	/**
	 * Uids already reported through callback since the last search2; a repeated uid posts no
	 * message.
	 */
	private List<String> deviceUidList = Collections.synchronizedList(new ArrayList<String>());
		
	/**
	 * Copies and trims the strings into a HiSearchResult, then posts it to the handler so that
	 * ISearchResult runs on the handler's thread rather than on the caller's thread.
	 */
	private void callback(String uid, String ip, int port, String name, String version)
	{
		if (deviceUidList.contains(uid)) {
			return;
		}
		deviceUidList.add(new String(uid));
		final Message msg = handler.obtainMessage();
		msg.what = HANDLE_MESSAGE_RECV_RESULT;
		msg.obj = new HiSearchResult(new String(uid).trim(), new String(ip).trim(), port, new String(name).trim(), new String(version).trim());
		handler.sendMessage(msg);
	}
	
	/**
	 * @param resultInfo 接收到的回调回来的设备信息
     */
	private void callbackSearchResult(HiSearchResult resultInfo){
		if(this.iSearchResult!=null){
			this.iSearchResult.onReceiveSearchResult(resultInfo);
		}
	}

    /**
     * 网络设备搜索
     */
	public void search(){
		// Lists and the counter are cleared before either thread starts, so no results from an
		// earlier round get into this merge.
		recv_index = 0;
		deviceList.clear();//清空总的设备信息列表
		deviceListBordcast.clear();//清空广播的设备信息列表
		deviceListMulip.clear();//清空组播的设备信息列表
		//广播
		ThreadSearch threadSearch = new  ThreadSearch();
		threadSearch.startThread();
		//组播
		ThreadSearchMulip threadSearchMulip = new  ThreadSearchMulip();
		threadSearchMulip.startThread();
	}

	public void search2(){
		deviceUidList.clear();
		try{
			// A load failure is only printed; start() is still attempted, and any exception from
			// it is swallowed.
			System.loadLibrary("VelreViaAndroid");
		}catch (UnsatisfiedLinkError  u) {
			System.out.println("loadLibrary(VelreViaAndroid),"+u.getMessage());
		}
		try{
			start();
		}catch(Exception e){
		}
	}

	private class ThreadSearch extends HiThread
	{
		public void run()
		{
			// The 16 KB buffer allows at most 107 records, by the clamp in HI_LAN_SEARCH_RESULT.
			byte[] search_info = new byte[16*1024];
			SearchDevices(search_info,time);
			HI_LAN_SEARCH_RESULT result = new HI_LAN_SEARCH_RESULT(search_info);
			
			HI_LAN_SEARCH_INFO[] info = result.search_info;
			
		 if(info.length>0){
			for(HI_LAN_SEARCH_INFO _info:info){

				HiLog.v("guangbo "+new String(_info.uid).trim()+new String(_info.ip).trim());
				
				deviceListBordcast.add(new HiSearchResult(new String(_info.uid).trim(), new String(_info.ip).trim(), _info.port, new String(_info.name).trim(), new String(_info.version).trim()));
			}
		 }
		 	// Posted even when no device was found, so the handler's count still reaches 2 and the
		 	// listener is still called.
		 	final Message msg = handler.obtainMessage();
		 	msg.what = HANDLE_MESSAGE_SCAN_RESULT;
		 	handler.sendMessage(msg);
		}
	}

	/**
	 * 设置搜索时间(单位s,默认3秒)
	 * @param time 搜索时间
     */
	public void searchWithTime(int time){
		if(this.time<=3){
			this.time = 3;
		}
		// The value given here is stored as the scan time whatever it is, and then the same
		// two-thread search as in search() runs.
		this.time = time;
		recv_index = 0;
		deviceList.clear();//清空总的设备信息列表
		deviceListBordcast.clear();//清空广播的设备信息列表
		deviceListMulip.clear();//清空组播的设备信息列表
		//广播
		ThreadSearch threadSearch = new  ThreadSearch();
		threadSearch.startThread();
		//组播
		ThreadSearchMulip threadSearchMulip = new  ThreadSearchMulip();
		threadSearchMulip.startThread();
	}

	public void stop(){
		try{
			// Native stop for the search started by search2; exceptions are ignored.
			end();
		}catch(Exception e){

		}
	}

	private class ThreadSearchMulip extends HiThread
	{
		public void run()
		{

			byte[] search_info = new byte[16*1024];
			SearchDevicesMulip(search_info,time);
			HI_LAN_SEARCH_RESULT result = new HI_LAN_SEARCH_RESULT(search_info);

			HI_LAN_SEARCH_INFO[] info = result.search_info;
			
		 if(info.length>0){
			for(HI_LAN_SEARCH_INFO _info:info){

				HiLog.v("zubo "+new String(_info.uid).trim()+new String(_info.ip).trim());

				deviceListMulip.add(new HiSearchResult(new String(_info.uid).trim(), new String(_info.ip).trim(), _info.port, new String(_info.name).trim(), new String(_info.version).trim()));
			}
		 }
		 	final Message msg = handler.obtainMessage();
		 	msg.what = HANDLE_MESSAGE_SCAN_RESULT;
		 	handler.sendMessage(msg);
		}
	}
	
	/**
	 * These resolve only once VelreViaAndroid is loaded, which in this class happens only in
	 * search2.
	 */
	private native int SearchDevices(byte []buffer, int time);
	private native int SearchDevicesMulip(byte []buffer, int time);
	private native void start();
	private native void end();
	
	
	/**
	 * A record parsed from a 152-byte block of the buffer: uid at offset 0, ip at 48, port as a
	 * little-endian int at 68, name at 72 and version at 112.
	 */
	private static class HI_LAN_SEARCH_INFO {
               	public byte[] uid;
               	public byte[] ip;
               	public int port;                        
               	public byte[] name;
               	public byte[] version;
        public HI_LAN_SEARCH_INFO(byte[] buffer,int shift){
        	uid = new byte[48];
        	ip = new byte[20];
        	name = new byte[40];
        	version = new byte[40];
        	
	        System.arraycopy(buffer,shift,uid,0,48);
	        shift+=48;
	        System.arraycopy(buffer,shift,ip,0,20);
	        shift+=20;
	        port = Packet.byteArrayToInt_Little(buffer, shift);
	        shift+=4;
	        System.arraycopy(buffer,shift,name,0,40);
			shift+=40;
	        System.arraycopy(buffer,shift,version,0,20);
	    }
	}
    
	private static class HI_LAN_SEARCH_RESULT {
               	public int num;
               	public HI_LAN_SEARCH_INFO[] search_info;
        /**
         * The first 4 bytes hold the record count, read little-endian, which is clamped to between
         * 0 and (length-4)/152. For the 16384-byte buffer, (16384-4)/152 = 107, so a count of 500
         * becomes 107 and -1 becomes 0.
         */
        public HI_LAN_SEARCH_RESULT(byte[] buffer){
            num = Packet.byteArrayToInt_Little(buffer, 0);
            int maxNum = buffer.length >= 4 ? (buffer.length - 4) / 152 : 0;
            if (num < 0) {
            	num = 0;
            } else if (num > maxNum) {
            	num = maxNum;
            }
            search_info = new HI_LAN_SEARCH_INFO[num];
            int shift = 0;
            for (int i=0; i<num; i++) {
           		shift = 4+i*152;   
           		search_info[i] = new HI_LAN_SEARCH_INFO(buffer,shift);
            }         
        }
    }
    
	public interface ISearchResult{
		public void onReceiveSearchResult(HiSearchResult dev_info);
	}
	
	/**
	 * Listener for single device reports coming through callback and RECV_RESULT.
	 */
	public HiSearchSDK(ISearchResult listener){
		this.iSearchResult = listener;
	}
	
	/**
	 * An inner, non-static class, so each instance holds a reference to the HiSearchSDK that
	 * created it.
	 */
	public class HiSearchResult{
		public String uid;
		public String ip;
		public int port;
		public String name;
		public String version;

        public HiSearchResult(String uid,String ip,int port,String name,String version){
        	this.uid = uid;
        	this.ip = ip;
        	this.port = port;
        	this.name = name;
        	this.version = version;
        }
	}
	
	private OnSearchResult onSearchResult;
	
	public interface OnSearchResult{
		public void searchResult(List<HiSearchResult> deviceList);
	}
	
	/**
	 * Listener for the merged list, called once both scan threads have finished.
	 */
	public HiSearchSDK(OnSearchResult listener){
		this.onSearchResult = listener;
	}

}
