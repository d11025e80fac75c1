/*
 * Receives push-service registration results and pushed messages on a background worker, while a
 * shared partial wake lock keeps the CPU running. runIntentInService is the entry point: it
 * creates the wake lock once, acquires it, redirects the intent to this service and stores the
 * caller's context in mcontext, which the handlers later rely on. onHandleIntent dispatches on the
 * intent action and releases the lock in its finally block, so each acquire is matched by one
 * release. Registration stores the token, reports it over HTTP and copies every stored device UID
 * into preferences. Messages for known devices are either logged or broadcast to the camera
 * screen.
 */
package com.solnovan.P2PCam264;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.dalleren.zhihuichao.MainApplication;
import com.dalleren.zhihuichao.camera.MyCameraActivity;
import com.dalleren.zhihuichao.util.LogUtil;

/**
 * Handles GCM registration results and GCM messages.
 */
public class IOTC_GCM_IntentService extends IntentService
{
	/**
	 * Set on every runIntentInService call and read by the handlers, so the service works with the
	 * caller's context rather than its own.
	 */
	public static Context mcontext;
	
	public static boolean startRun=false;
	
	/**
	 * The class object itself is the monitor, so this lock is shared with any static synchronized
	 * code on this class.
	 */
	private static final Object LOCK =
            IOTC_GCM_IntentService.class;
	/**
	 * One wake lock is shared by all queued intents; it is created once and reused afterwards.
	 */
	private static PowerManager.WakeLock sWakeLock;

    /** Name used for the background intent service.*/
    private static final String INTENT_SERVICE_NAME = "MuazzamService";

    /** Creates a new {@code IOTC_GCM_IntentService}. */
    public IOTC_GCM_IntentService()
    {
        super(INTENT_SERVICE_NAME);
    }

    /** Runs an intent in a service.*/
    static void runIntentInService(Context context, Intent intent)
    {
        // Lazy creation happens under the lock so that two concurrent callers cannot each create a
        // separate wake lock.
        synchronized(LOCK)
        {
            if (sWakeLock == null)
            {
                PowerManager pm = (PowerManager)
                context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "my_wakelock");
            }
            	
        }
        // Acquired before the service starts, so the device stays awake until onHandleIntent's
        // finally block releases it.
        sWakeLock.acquire();
        // Forces the intent to target this service, whatever component it originally named.
        intent.setClassName(context, IOTC_GCM_IntentService.class.getName());
        
        mcontext=context;
        
        context.startService(intent);
        
        LogUtil.i("IOTC_GCM_IntentService/runIntentInService-->");
    }

	/**
	 * Reads every dev_uid from the device table and stores each under a key equal to itself; for
	 * example, rows "A" and "B" give prefs A="A" and B="B". A duplicate UID just rewrites the same
	 * key.
	 */
	private void check_mapping_list(Context context)
	{
		LogUtil.i("IOTC_GCM_IntentService/check_mapping_list-->");
		SQLiteDatabase db = MainApplication.getInstance().databaseManager.getReadableDatabase();
		Cursor CR = db.query("device",new String[] {"dev_uid"},null,null,null,null, null);

		if(CR!=null) 
		{		
			SharedPreferences prefs = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
			
			// The loop is bounded by getCount, so an empty table never reaches getString.
			CR.moveToFirst();				
			for (int i=0; i < CR.getCount(); i++) 
			{	
				String uid=CR.getString(0);
				prefs.edit().putString(uid, uid).commit();
				
				CR.moveToNext();		
			}
			CR.close();
		}		
		db.close();			
	}
	
    /** Handles a registration.*/
    private void handleRegistration(final Intent intent)
    {	
    	LogUtil.i("IOTC_GCM_IntentService/handleRegistration-->");
        String registrationId = intent.getStringExtra("registration_id");
        // Assigned before the null check, so a reply that carries no registration_id clears the
        // stored token.
        DatabaseManager.s_GCM_token=registrationId;
        DatabaseManager.logfile("handleRegistration registrationId="+registrationId);
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        // The registration, error and unregistered values are checked independently; a single
        // intent can trigger more than one branch.
        if (registrationId != null)
        {
        	AsyncTask<String, Void, String> asyncTask=new HttpGetTool(this, IOTC_GCM_IntentService.class.getName());
        	 
            // The OS version, app version and model are passed through Uri.encode; the token and
            // udid are appended as they are.
            String _URL="http://push1.vendor.example/apns/apns.php?cmd=reg_client&token="+registrationId+"&appid="+"YOUR_APP_ID"+"&dev="+0+"&udid="+DatabaseManager.uid_Produce(mcontext)+
                		"&os="+"android"+"&lang="+DatabaseManager.get_language()+"&osver="+Uri.encode(DatabaseManager.get_osver())+
                		"&appver="+Uri.encode(DatabaseManager.get_appver(mcontext))+"&model="+Uri.encode(DatabaseManager.get_model());
		        	
		    DatabaseManager.logfile("handleRegistration-0"+_URL);
		    asyncTask.execute(new String[]{_URL});        
            DatabaseManager.s_GCM_token=registrationId;
            
            check_mapping_list(mcontext);
        }

        // Errors are only logged; nothing retries the registration here.
        if (error != null)
        {          
            if ("SERVICE_NOT_AVAILABLE".equals(error))
	           	LogUtil.i("IOTC_GCM_IntentService/handleRegistration-->SERVICE_NOT_AVAILABLE");	           
            else
            {
            	LogUtil.i("IOTC_GCM_IntentService/handleRegistration-->Received error: "+error);            	
            }
        }       
    }
    
    /** Handles a message.*/
    private void handleMessage(Intent intent)
    {
    	String uid = intent.getStringExtra("uid");		   	
    	String alert = intent.getStringExtra("alert");
    	
    	LogUtil.i("IOTC_GCM_IntentService/handleMessage-->"+uid);
    	LogUtil.i("IOTC_GCM_IntentService/handleMessage-->"+alert);
    				
    	DatabaseManager.logfile("handleMessage uid="+uid+" alert="+alert);
    	
    	// An empty result means the UID is not a known device, so the message is dropped.
    	String GCM_uid = MainApplication.getInstance().databaseManager.getGCMUID(uid);   	   	   	
    	if(GCM_uid.equals(""))
    	{
    		DatabaseManager.logfile("handleMessage 0");   		   	
		    return;
    	}
    	
    	// With status 0 the message is only logged via showNotification; otherwise it is broadcast
    	// using the MyCameraActivity class name as the action, with the UID in the dev_uid extra.
    	if(DatabaseManager.n_mainActivity_Status==0)
    	{
    		DatabaseManager.logfile("handleMessage 1");  
    				
	    	showNotification(uid, alert);
    	}
    	else
    	{
    		DatabaseManager.logfile("handleMessage 2");  
    		
    		Intent intentx = new Intent(MyCameraActivity.class.getName());
    		
    		intentx.putExtra("dev_uid", uid);
    		
    		mcontext.sendBroadcast(intentx);
    	}  	    	    	    	    	    	    	    	    	
    }

    /** Logs the notification content.*/
    private void showNotification(String uid, String Message)
    {
    	LogUtil.i("IOTC_GCM_IntentService/showNotification-->"+uid);
    	LogUtil.i("IOTC_GCM_IntentService/showNotification-->"+Message);   
    }

    /** Called to process a message or registration status.*/
    @Override
    public final void onHandleIntent(Intent intent)
    {
    	LogUtil.i("IOTC_GCM_IntentService/onHandleIntent-->");    	
        try
        {
        	String action = intent.getAction();
        	        	
	        // Only the two action strings are handled; any other action just falls through to the
	        // release in finally.
	        if (action.equals("com.google.android.c2dm.intent.REGISTRATION"))
	        {
	            handleRegistration(intent);
	        }
	        else if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
	        {
	            handleMessage(intent);
	        }
        } 
        finally
        {
            // Release the power lock, so phone can get back to sleep.
            // The lock is reference-counted by default, so multiple messages
            // are ok.
        	synchronized(LOCK)
            {
        		// Runs even when a handler throws, which keeps the reference count matched to the
        		// acquire in runIntentInService.
        		sWakeLock.release();
            }
        }
    }
    
    
}
