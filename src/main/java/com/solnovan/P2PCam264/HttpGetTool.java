/*
 * Performs one HTTP GET off the UI thread and broadcasts the response body. onPreExecute checks
 * connectivity on the UI thread and sets isConnect, which doInBackground then reads; when offline
 * or given no URL, no request is made. A non-null result is broadcast as an intent whose action is
 * the from string, carrying the body in the "result" extra.
 */
package com.solnovan.P2PCam264;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTool extends AsyncTask<String, Void, String>{
	
	private Context context;
	private String from;
	private boolean isConnect;
	
	public HttpGetTool(Context context, String from){
		this.context = context;
		this.from = from;
		isConnect = false;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
  
		if(isConnect&&params!=null&&params.length!=0){
			AbstractHttpClient client = new DefaultHttpClient();
			HttpGet httpPost;
			httpPost = new HttpGet(params[0]);
			httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
			BasicResponseHandler responseHandler = new BasicResponseHandler();  
			try {
				// BasicResponseHandler returns the body as a string and throws for a status of 300
				// or above. Any exception is caught and leaves result null, so no broadcast
				// follows.
				result = client.execute(httpPost, responseHandler);
			} catch (Exception e) {
				System.out.println("error");
			}
			client.getConnectionManager().shutdown();
		}
		if (!this.isCancelled() && result != null) {
			Intent intent = new Intent(from);
			intent.putExtra("result", result);
			context.sendBroadcast(intent); 
		}
		if (result != null) {
			System.out.println(result);
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		//手机是否连接网络
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable()) {
			isConnect = true;
		}
	}

	@Override
	protected void onPostExecute(String result) {
	} 

}
