/*
 * Reports this app installation to a push-notification server on a background thread, and adds or
 * removes camera UID mappings there. run() resolves the server host to all its addresses. It sends
 * a cmd=hello probe to each one on port 7379, and the first reply whose body contains "hi" gets
 * the real work and ends the loop. The constructors fix mode and action. Mode 2 registers the
 * client with a GET and then posts a sync JSON listing up to four stored device UIDs. Mode 1 sends
 * a mapping or rm_mapping GET. Failed removals go into the database remove list so they can be
 * retried, and successful ones are deleted from it.
 */
package com.solnovan.P2PCam264;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 向server端回報資訊的thread
public class ThreadTPNS2 extends Thread{ 
	/**
	 * Only one of context and activity is set by each constructor; every DatabaseManager call
	 * checks context first and falls back to activity.
	 */
	Context context = null;
	int mode = 0; // mode = 2: register client and sync, mode = 1: change a device mapping
	int action = 0; // action = 1: remove mapping, action = 2: add mapping
	/**
	 * The camera UID sent in mapping requests; the registration constructor leaves it empty.
	 */
	String uid = "";    
	Activity activity=null;
	/**
	 * Selects mode 2 with no action, so run() registers the client and posts the sync request.
	 */
	public ThreadTPNS2( IOTC_GCM_IntentService  iOTC_GCM_IntentService, Context context, String uid)  {
       	this.context=context;
        mode = 2;
		action = 0;
		DatabaseManager.logfile("Threadtpns-0");  
    } 
	
	/**
	 * Builds the cmd=sync body: the caller's identifiers plus a "map" array holding one {uid,
	 * interval "0"} object per row of the device table.
	 */
	private JSONObject getSyncApiObject(Context context, String udid, String token, String appid, String os){      
		//prepare parameters for the sync request
		JSONObject jsonObj = new JSONObject();
		try  {
                     jsonObj.put("cmd", "sync");
                     jsonObj.put("udid", udid);
                     jsonObj.put("token", token);
                     jsonObj.put("appid", appid);
                     jsonObj.put("os", os);
		//add 'map' map info here
				JSONArray uid_map = new JSONArray();// for array
			    SQLiteDatabase sdb_device=new DatabaseManager(context).getReadableDatabase();
				// The order-by argument "_id LIMIT 4" ends up in the generated SQL, so at most
				// four rows are read, in ascending _id order.
				Cursor  cursor =sdb_device.query("device",new String[] {"_id","dev_uid" }, null, null, null, null,"_id LIMIT 4");
				while(cursor.moveToNext()) {
				
					JSONObject uid_data = new JSONObject(); //for each data
                    // Column index 1 is dev_uid, because the projection is {_id, dev_uid}.
                    uid_data.put("uid", cursor.getString(1));
                    uid_data.put("interval", "0");
                    uid_map.put(uid_data);
					
				}
				cursor.close();
				sdb_device.close();
				jsonObj.put("map", uid_map);
			//add 'map' map info end		
		}
	   catch ( JSONException e ) {
           e.printStackTrace();
       }		
		// On a JSONException the partly filled object is still returned, so the caller posts
		// whatever fields were set before the error.
		return jsonObj;
	}
	public void AddRemoveList()
	{
	 // Only a removal (action 1) is recorded for retry; failures while adding a mapping are not
	 // recorded.
	 if(action==1)
	 {
		 try
		 {
			 if(context!=null)
			 new DatabaseManager(context).add_remove_list(uid); 
			 else new DatabaseManager(activity).add_remove_list(uid); 
		 } catch (Exception e) {
         		Log.i("tpns","error"+e.toString());
         }
	  }
   }
	/**
	 * For rm_mapping URLs only, the response text decides the remove-list entry for uid. A body
	 * without "unregistered successfully." adds it, and a body with that text deletes it.
	 */
	public void mHttpGetTool(String Url, String uid)
	{
		AbstractHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(Url);
		getRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
		// BasicResponseHandler returns the body as a string and throws for status codes of 300 or
		// more, so such replies reach the catch block and go through AddRemoveList.
		BasicResponseHandler handler = new BasicResponseHandler();
		try {
			String response = client.execute(getRequest, handler);
			if( Url.indexOf("cmd=rm_mapping")!=-1)
			{

				if(response.indexOf("unregistered successfully.")==-1) //failure
				{
					if(context!=null)
					 new DatabaseManager(context).add_remove_list(uid); 
					 else new DatabaseManager(activity).add_remove_list(uid); 
				}
				else  //success 
				{
 				  if(context!=null)
					 new DatabaseManager(context).delete_remove_list(uid); 
					 else new DatabaseManager(activity).delete_remove_list(uid); 

				}
				
			}
		} catch (Exception e) {
         System.out.println("error");
         AddRemoveList();
        }	
			
	} 
	
	/**
	 * Posts the sync JSON text as the request body. The response is only logged, and errors are
	 * logged but never retried.
	 */
	public void mHttpPostsyncApiTool(String Url, Context context, String udid, String token, String appid, String os)
	{

		StringEntity jsonEntity = null;		
		JSONObject jsonObj = getSyncApiObject(context, udid, token, appid, os); 

		HttpPost httppost = new HttpPost(Url);

		httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			jsonEntity = new StringEntity(jsonObj.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		httppost.setEntity(jsonEntity);
        try {
             DefaultHttpClient httpclient = new DefaultHttpClient();
             HttpResponse response = httpclient.execute(httppost);
            Log.i("tpns","syncapi response "+EntityUtils.toString(response.getEntity()));
        } catch (Exception e) {
        Log.i("tpns","error"+e.toString());
        System.out.println("error");
        }			
	} 
   /**
    * Address strings are built first, then each one is tried in turn until the hello check
    * succeeds.
    */
   public void run() {
	  try {
		  InetAddress[] addrs = InetAddress.getAllByName("push.server.example");
          String[] ip_list_string = new String[addrs.length];
          for(int i=0; i<addrs.length; i++) {
              // Each byte is masked with 0xFF so values above 127 print unsigned; for example,
              // byte -64 becomes 192.
              byte[] rawAddr = addrs[i].getAddress();
              String addrStr = "";
              for(int ii=0; ii<rawAddr.length; ii++) {
                  if(ii > 0){
                      addrStr += ".";
                  }
                  addrStr += rawAddr[ii] & 0xFF;
              }
              ip_list_string[i] = addrStr;
          }
          System.out.println("IP Address  end" + ip_list_string);

          // try each address in the list until one answers
          int ibk = 0;
          for(ibk=0; ibk<ip_list_string.length; ibk++ ) {
              String Ipbk_redis = ip_list_string[ibk] + ":" + "7379";
              boolean result_redis = false;



			  try
			  {
				   AbstractHttpClient httpClient = new DefaultHttpClient();
				   HttpGet getRequest = new HttpGet();
				     
				   getRequest.setURI(new URI 
				   (
					      "http://" + Ipbk_redis
					      +"/tpns/tpns.php?cmd=hello"
				   ));
				   DatabaseManager.logfile("Threadtpns-run-0 http://" + Ipbk_redis
					      +"/tpns/tpns.php?cmd=hello");
				   org.apache.http.HttpResponse response = httpClient.execute(getRequest);
				   // Only a 200 reply with a non-null entity continues. Anything else leaves
				   // result_redis false, and the loop moves on to the next address.
				   if(response.getStatusLine().getStatusCode() == 200) {
						HttpEntity  entity = response.getEntity();
		                if (entity != null){
		                     //流轉換成字符串。  
		                     String responseBody = EntityUtils.toString(entity);
		                     DatabaseManager.logfile("Threadtpns-run-1 responseBody="+responseBody);
		                     String appver;
		                     String udid;
					   		if(context!=null)
					   		{
					      		udid = DatabaseManager.uid_Produce(this.context);
					      		appver=DatabaseManager.get_appver(this.context);
					   		}
					   		else
					   		{
					      		udid = DatabaseManager.uid_Produce(this.activity);
					      		appver=DatabaseManager.get_appver(this.activity);
					   		}
					   		DatabaseManager.logfile("Threadtpns-run-2 udid="+udid+"appvar="+appver);
						     // A reply without "hi" counts as failure for this address, even with
						     // status 200.
						     if(responseBody.indexOf("hi") != -1)
						     {   
						   		if(mode == 2) {
					       			//call HttpGet method
									String Url="http://"+Ipbk_redis+"/tpns/tpns.php?cmd=client&token="+URLEncoder.encode(String.valueOf(DatabaseManager.s_GCM_token),"UTF-8")+"&appid=YOUR_APP_ID&dev=0"+"&udid="+URLEncoder.encode(String.valueOf(udid),"UTF-8")+"&os=android"+"&lang="+URLEncoder.encode(String.valueOf(DatabaseManager.get_language()),"UTF-8")+"&osver="+URLEncoder.encode(String.valueOf(DatabaseManager.get_osver()),"UTF-8")+"&appver="+URLEncoder.encode(String.valueOf(appver),"UTF-8")+"&model="+URLEncoder.encode(String.valueOf(DatabaseManager.get_model()),"UTF-8");
									mHttpGetTool(Url);
									DatabaseManager.logfile("Threadtpns-run-3 "+Url);
									Url="http://"+Ipbk_redis+"/tpns/tpns.php";
									// The sync POST goes to the same host right after the client
									// GET, whatever the GET's outcome.
									mHttpPostsyncApiTool(Url, context, udid, DatabaseManager.s_GCM_token, "YOUR_APP_ID", "android");
									DatabaseManager.logfile("Threadtpns-run-4 "+Url+"  udid="+udid+" token="+DatabaseManager.s_GCM_token);
						   		} else if(mode == 1) {
					     			   //one is add ,another is rm_ipcam
					      			if(action == 1)
									  	{
										   	// Unlike the registration URL, uid and udid are
										   	// inserted here without URL encoding.
										   	String Url="http://"+Ipbk_redis+"/tpns/tpns.php?cmd=rm_mapping&appid=YOUR_APP_ID&uid="+uid+"&udid="+udid+"&os=android";
										   	DatabaseManager.logfile("Threadtpns-run-5 "+Url);
										   //call HttpGet method
										   mHttpGetTool(Url,uid);
									   	 //...response : If fail, add to remove_list
									   	}
						   	 				// action is fixed by the constructor, so at most one
						   	 				// of these two branches runs.
						   	 				if(action == 2)
									  	{
										   	String Url="http://"+Ipbk_redis+"/tpns/tpns.php?cmd=mapping&appid=YOUR_APP_ID&uid="+uid+"&udid="+udid+"&os=android";
										   	DatabaseManager.logfile("Threadtpns-run-6 "+Url);
										   //call HttpGet method
										   mHttpGetTool(Url);
									   	}
						   		}
						   		// The host counts as reached even if the mode-specific calls
						   		// failed inside their own handlers, so no further address is
						   		// tried.
						   		result_redis= true;
						     }
		                }
				   }
				}
				catch (ClientProtocolException e) 
				{
			         Log.i("tpns","error"+e.toString());
				 AddRemoveList();
			     } catch (IOException e) {
			         Log.i("tpns","error"+e.toString());
				 AddRemoveList();
			     } 
				// Catch any exception
			     catch (Exception e) 
				{
			         Log.i("tpns","error"+e.toString());
				 AddRemoveList();
			     }             
			     if(result_redis)
			     {
			         break;
			     }              
          }
      } catch (UnknownHostException e) {
          System.out.println("Host not found: " + e.getMessage());
      }
  }	 
	  /**
	   * Sets mode 1 with action 2, so run() sends cmd=mapping for uid_send, with database calls
	   * going through the activity.
	   */
	  public ThreadTPNS2(Activity activity, String uid_send, int bak)  {
	    this.activity=activity;	       	
		mode = 1;
		action = 2;
		this.uid = uid_send;
		DatabaseManager.logfile("Threadtpns-1");  
	}
	/**
	 * A plain GET used for client registration and for adding mappings. The response is discarded
	 * and errors only print a console line.
	 */
	public void mHttpGetTool(String Url)
	{
		AbstractHttpClient client = new DefaultHttpClient();
		HttpGet getRequest = new HttpGet(Url);
		getRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");


		BasicResponseHandler handler = new BasicResponseHandler();
		try {
			String response = client.execute(getRequest, handler);


		} catch (Exception e) {
         System.out.println("error");
        }			
	}   

   /**
    * Same add-mapping setup as the Activity overload, but database calls go through context.
    */
   public ThreadTPNS2(Context context, String uid_send, int bak)  {
	    this.context=context;	       	
		mode = 1;
		action = 2;
		this.uid = uid_send;
		DatabaseManager.logfile("Threadtpns-2");  
	}

	/**
	 * Sets mode 1 with action 1, so run() sends cmd=rm_mapping for uid_send and tracks the outcome
	 * in the remove list via the activity.
	 */
	public ThreadTPNS2(Activity activity ,String uid_send)  {
       	this.activity=activity;
        mode = 1;
		action = 1;
		this.uid = uid_send;
		DatabaseManager.logfile("Threadtpns-3");  
    } 
	
	/**
	 * Removal setup that uses context for database calls.
	 */
	public ThreadTPNS2(Context context ,String uid_send)  {
       	this.context=context;
        mode = 1;
		action = 1;
		this.uid = uid_send;
		DatabaseManager.logfile("Threadtpns-4");  
    } 
}
