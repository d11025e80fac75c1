package com.velrevia.base;

import android.util.Log;

import com.velrevia.system.HiSystemValue;

/**
 * Each method writes under the tag "velrevia" only while HiSystemValue.DEBUG_MODE is set.
 */
public class HiLog {

	public static void e(String msg){
		if(HiSystemValue.DEBUG_MODE)
			Log.e("velrevia", msg);
	}

	public static void v(String msg){
		if(HiSystemValue.DEBUG_MODE)
			Log.v("velrevia", msg);
	}


	public static void i(String msg){
		if(HiSystemValue.DEBUG_MODE)
			Log.i("velrevia", msg);
	}

}
