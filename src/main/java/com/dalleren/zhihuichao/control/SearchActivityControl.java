/*
 * Drives an ESPTouch Wi-Fi provisioning run and counts the devices it reports.
 * InitSearchWifiDevice builds the task under mLock, and startSearchWifi then runs it on a new
 * thread. Each AddQuerysize call moves querySize toward wiFiSize until QueryEnd reports that the
 * two are equal.
 */
package com.dalleren.zhihuichao.control;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchListener;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.espressif.iot.esptouch.util.ByteUtil;
import com.espressif.iot.esptouch.util.TouchNetUtil;
import com.dalleren.zhihuichao.common.LoadingDialog;
import com.dalleren.zhihuichao.util.LogUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SearchActivityControl
{
	private IEsptouchTask mEsptouchTask;
	/**
	 * wiFiSize is set from outside through setWiFisize, while querySize grows by one with each
	 * AddQuerysize call.
	 */
	int wiFiSize = 0;
	int querySize = 0;
   private final Object mLock = new Object();
	public void AddQuerysize (LoadingDialog mLoadingDialog)
	{
		if(mLoadingDialog != null)
			if(mLoadingDialog.isShowing())
				mLoadingDialog.setMessage("正在绑定已搜索到的"+ (getWiFisize()-getQuerysize()) + "个设备，\n请您耐心等待...");
		querySize ++;
	}
	public void InitSearchWifiDevice(String apSsid, String bssid, String apPassword, Activity act,IEsptouchListener listener) {
		// Returning here builds no task, so startSearchWifi then runs whatever task was built
		// before, or nothing.
		if(apSsid == null||bssid == null){
			ToastUtils.showLong("wifi名不能为空");
			return;
		}
		synchronized (mLock) {
			byte[] apSsidBytes = ByteUtil.getBytesByString(apSsid);
			byte[] apPasswordBytes = ByteUtil.getBytesByString(apPassword);
			byte[] apBssidBytes = TouchNetUtil.parseBssid2bytes(bssid);
			Context ctx = act.getApplicationContext();
			mEsptouchTask = new EsptouchTask(apSsidBytes, apBssidBytes, apPasswordBytes, ctx);
			mEsptouchTask.setPackageBroadcast(true);
			mEsptouchTask.setEsptouchListener(listener);
		}
	}
	public boolean QueryEnd()
	{	
		// Also true right after init(), when both counters are 0.
		return querySize== wiFiSize ? true : false;
	}	
	public boolean checkIp()
	{
		try
		{
			InetAddress localInetAddress = InetAddress.getByName(NetworkUtils.getIpAddressByWifi());
			LogUtil.d("LocalInetAddress:"+localInetAddress.getHostAddress());
			if(localInetAddress.getHostAddress().equals("0.0.0.0"))
			{
				return false;
			}
		} 
		catch (UnknownHostException e)
		{
			
			e.printStackTrace();
		}
		return true;
	}
	public void exitWifiSearch()
	{
		if (mEsptouchTask != null) 
		{
			mEsptouchTask.interrupt();
			// Clearing the field sets this apart from interruptEsptouchTask, which stops the task
			// but keeps the reference.
			mEsptouchTask = null;
		}
	}
	public int getQuerysize()
	{
		return querySize;
	}
	public int getWiFisize()
	{
		return wiFiSize;
	}
	
	public void init()
	{
		querySize = 0;
		wiFiSize = 0;
	}
	public void interruptEsptouchTask ()
	{
		if(mEsptouchTask!= null)
			mEsptouchTask.interrupt();
	}
	public void setQuerysize(int querysize)
	{
		this.querySize = querysize;
	}
	public void setWiFisize(int wiFisize)
	{
		this.wiFiSize = wiFisize;
	} 
	public void startSearchWifi(final int count)
	{
	    final IEsptouchTask task;
	    synchronized (mLock) {
	        // The reference is copied under mLock so the thread keeps this task even if
	        // exitWifiSearch later clears the field.
	        task = mEsptouchTask;
	    }
	    new Thread(new Runnable() 
	    {
	       @Override
	       public void run()
	       {
	    	   if (task != null)
	    	       task.executeForResults(count);
	       }
	     }).start();
	}

}
