/*
 * Thin wrappers over android.util.Log that write at the matching level only while
 * HSSAgent.logsEnabled is true; the static flag is read on every call, so changing it takes effect
 * at once.
 */
package com.cytavex.hss;

import android.util.Log;

public class HSSLog {

	public static void v(String tag, String log){
		if (HSSAgent.logsEnabled){
			Log.v(tag, log);
		}
	}
	
	public static void d(String tag, String log){
		if (HSSAgent.logsEnabled){
			Log.d(tag, log);
		}
	}
	
	public static void i(String tag, String log){
		if (HSSAgent.logsEnabled){
			Log.i(tag, log);
		}
	}
	
	public static void w(String tag, String log){
		if (HSSAgent.logsEnabled){
			Log.w(tag, log);
		}
	}
	
	public static void e(String tag, String log){
		if (HSSAgent.logsEnabled){
			Log.e(tag, log);
		}
	}
}
