/*
 * Registers a device uid with a push server and binds or unbinds a push token there, reporting
 * each outcome through OnPushResult as a subid, an operation type and a result code. init
 * reformats the uid and stores the settings; bind and unbind start a HiThread subclass whose run
 * method calls HiPushAPI and passes the outcome to callbackPushResult. All workers of one instance
 * share the one-element SubID array: unbind seeds it, HiPushAPI calls receive the array itself,
 * and the workers read SubID[0] afterwards.
 */
package com.velrevia.push;

import com.velrevia.base.HiLog;
import com.velrevia.base.HiThread;

/**
 * Hichip推送sdk调用类
 * 申请一个可用Subid，连接服务器，并绑定push token
 */
public class HiPushSDK {
	/*默认推送服务器*/
	public  static  String HI_SERVER_MOBILE_IP = "203.0.113.10";

	
	
	public static final int PUSH_TYPE_BIND = 0;    //绑定手机和推送服务器
	public static final int PUSH_TYPE_UNBIND = 1;  //解除绑定手机和推送服务器
	
	public static final int PUSH_RESULT_SUCESS = 0;   //绑定的操作成功
	public static final int PUSH_RESULT_FAIL = -1;    //绑定的操作失败
	public static final int PUSH_RESULT_NULL_TOKEN = -2;  //初始化的token为null
	
	private String token; 
	private String  uid; 
	private String  company; 
	/**
	 * Held as an array so HiPushAPI calls can take it by reference; SubID[0] starts at 0 and is
	 * what every callback reports, including a null-token bind before any worker has run.
	 */
	private int SubID[] = new int[1];  //申请一个可用的推送subid 
	private OnPushResult onPushResult;
	
	/**
	 * 初始化pushsdk
	 * token 推送令牌，可以为null，用此初始化HiPushSDK,后面需要调用此类的bind，和unbind函数
	 * 例如公司为abc,则推送数据格式为xinge:abc:android:token
	 * 15位且以AAAA~JJJJ开头的uid会在第4位和第11位插入"-"
	 * server可以传null，此时推送服务器是默认的
	 */
	public HiPushSDK(String  token, String  uid, String  company,OnPushResult onPushResult,String  server){
		init(token, uid, company,onPushResult,server);
	}
	
	public HiPushSDK(String  token,String  uid, String  company,OnPushResult onPushResult){
		init(token, uid, company,onPushResult,null);
	}
	
	public void init(String  token, String  uid, String  company,OnPushResult onPushResult,String  server){
		this.token = token;
		// Only 15-character uids whose first four characters are one of the ten letter runs AAAA
		// to JJJJ, in any case, are reformatted; other uids, including null, pass through
		// unchanged.
		if(uid!=null && uid.length() ==15){
			String uuid = uid.substring(0, 4);
			if(uuid.equalsIgnoreCase("AAAA")||uuid.equalsIgnoreCase("BBBB")||
					uuid.equalsIgnoreCase("CCCC")||uuid.equalsIgnoreCase("DDDD")||
					uuid.equalsIgnoreCase("EEEE")||uuid.equalsIgnoreCase("FFFF")
					||uuid.equalsIgnoreCase("GGGG")||uuid.equalsIgnoreCase("HHHH")||uuid.equalsIgnoreCase("IIII")||uuid.equalsIgnoreCase("JJJJ")){
				StringBuffer suid = new StringBuffer(uid);
				suid.insert(4, "-");
				// The second index counts the dash already inserted, so AAAA123456ABCDE becomes
				// AAAA-123456ABCDE and then AAAA-123456-ABCDE, splitting the uid into 4, 6 and 5
				// characters.
				suid.insert(11, "-");
				uid = suid.toString();	
				}
		 }

		this.uid = uid;
		this.company = company;
		this.onPushResult= onPushResult;
		// The server address is static, so a non-null server here, like setPushServer, changes it
		// for every instance; a null server keeps whatever value is current.
		if(server !=null){
			HI_SERVER_MOBILE_IP = server;
		}
	}
	
	public void setPushServer(String  server){
		HI_SERVER_MOBILE_IP = server ;
	}
	
	public interface OnPushResult{
		void pushBindResult(int subID,int type,int result);
	}

	/**
	 * 绑定token
	 * token为null或长度不大于1时直接回调PUSH_RESULT_NULL_TOKEN
	 * */	
	public void bind(){
		if((token!=null) && (token.length()>1)){
			// The failure branch below reports directly from this call, not from a worker.
			new ThreadBindExt().startThread();
		}else{			
			HiLog.v("bind token null");
			if(onPushResult!=null){
				onPushResult.pushBindResult(SubID[0],PUSH_TYPE_BIND, PUSH_RESULT_NULL_TOKEN);
			}
		}
			
	}
	
	/**
	 * 解除绑定token
	 * */	
	public void unbind(int SubID){
		this.SubID[0] = SubID;
		// Subids of 1 or less are treated as unknown: ThreadUnBind registers again to obtain one
		// before unbinding, while a larger value is unbound directly by ThreadUnBindExt.
		if(SubID<=1){
			new ThreadUnBind().startThread();
		}else{
			new ThreadUnBindExt().startThread();
		}		
	}
	
	
	
	
	/**
	 * 申请subid并绑定token，到这步，要么获取到一个subid,要么失败
	 */
	private class ThreadBind extends HiThread{
		@Override
		public void run() {
			String sign_data = "xinge:" + company +":android:"+token;
			HiPushAPI.HIPUSHRegist(uid, sign_data, SubID,HI_SERVER_MOBILE_IP);

			if(SubID[0]<=0){//申请subid失败
				callbackPushResult(SubID[0], PUSH_TYPE_BIND, PUSH_RESULT_FAIL);
				return ;
			}
			
			//设置使用该subid的Token
			int result = -1;
			  int reslt = HiPushAPI.HIPUSHBind(SubID[0], sign_data,HI_SERVER_MOBILE_IP);
	          // Only a zero return from HIPUSHBind maps to PUSH_RESULT_SUCESS; any other value
	          // reports -1, which equals PUSH_RESULT_FAIL.
	          if (reslt == 0) {
	        	  result = 0;
	          } 
	          callbackPushResult(SubID[0], PUSH_TYPE_BIND, result);
		}
	}
	
	
	
	private class ThreadUnBind extends HiThread{
		@Override
		public void run() {
			String sign_data = "xinge:" + company +":android:"+token;
			HiPushAPI.HIPUSHRegist(uid, sign_data, SubID,HI_SERVER_MOBILE_IP);
			if(SubID[0]<=0){//申请subid失败
				callbackPushResult(SubID[0], PUSH_TYPE_UNBIND, PUSH_RESULT_FAIL);
				return;
			}
			//解除该subid的Token绑定
			  int retunbind = -1;
		         retunbind = HiPushAPI.HIPUSHUnBind(SubID[0], sign_data,HI_SERVER_MOBILE_IP);
		         if(retunbind ==0){
		        	retunbind = 0;
		         }else{
		        	 retunbind = -1;
		         }
		         callbackPushResult(SubID[0], PUSH_TYPE_UNBIND, retunbind);
		}

	}
	

	
	/**
	 * 申请subid并连接推送服务器绑定，到这步，要么获取到一个subid,要么失败
	 * */
	private class ThreadBindExt extends HiThread{
		@Override
		public void run() {
			String sign_data = "xinge:" + company +":android:"+token;
			int recode = -1;
	          recode =  HiPushAPI.HIPUSHBindExt(uid, sign_data, SubID,HI_SERVER_MOBILE_IP);
	          HiLog.i("alex bind SubID:"+SubID[0] + "server ip "+HI_SERVER_MOBILE_IP);
	          // Success needs both a zero return and a positive subid; a zero return with subid 0
	          // or less still reports PUSH_RESULT_FAIL.
	          if(recode == 0){
	              if(SubID[0]<=0){//申请subid失败,绑定失败
		        	  callbackPushResult(SubID[0], PUSH_TYPE_BIND, PUSH_RESULT_FAIL);
		          }else{//绑定成功
		        	  callbackPushResult(SubID[0], PUSH_TYPE_BIND, 0);
		          }
	          }else{//连接推送服务器绑定失败
	        	  callbackPushResult(SubID[0], PUSH_TYPE_BIND, PUSH_RESULT_FAIL);
	          }
		}
	}
	
	/**
	 * 解绑定
	 * */
	private class ThreadUnBindExt extends HiThread{
		@Override
		public void run() {
			String sign_data = "xinge:" + company +":android:"+token;
            HiLog.i("alex unbind SubID:"+SubID[0] + "server ip "+HI_SERVER_MOBILE_IP);
	         // Unlike ThreadUnBind, nothing is registered here: the subid set by unbind is sent as
	         // is, and the result is folded to 0 or -1 the same way.
	         int reunbind = HiPushAPI.HIPUSHUnBindExt(sign_data,SubID[0],HI_SERVER_MOBILE_IP);
	         HiLog.i("unbind SubID:"+SubID[0]);

	         if(reunbind ==0){
	        	reunbind = 0;
	         }else{
	        	 reunbind = -1;
	         }
	         callbackPushResult(SubID[0], PUSH_TYPE_UNBIND, reunbind);
		}

	}
	
	
	
	
	
	private void callbackPushResult(int subID,int type,int result){
		if(onPushResult!=null){
			onPushResult.pushBindResult(subID,type, result);
		}
	}
	
	

}
