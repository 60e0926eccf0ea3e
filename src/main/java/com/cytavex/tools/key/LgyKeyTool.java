/*
 * Turns an application-type license key read from a stream into a device-type key tied to the
 * phone model, and saves it as lgyproduct.key in the app's private files directory. The other
 * method only checks whether that file exists. Key data is handled by a native library through an
 * int handle, which must be released with destroy_key.
 */
package com.cytavex.tools.key;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class LgyKeyTool {
	
	public final static int TYPE_MASTER = 0;
	public final static int TYPE_APPLICATION = 1;
	public final static int TYPE_DEVICE = 2;
	
	static {
		try {
			System.loadLibrary("lgykeytool");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * These native calls work on the int handle that load_key returns, and the finally block
	 * treats 0 as no handle to free.
	 */
	private static native int load_key(byte buffer[]);
	private static native String get_string(int key, String key_name);
	private static native void destroy_key(int key);
	private static native void add_string(int key, String key_name, String key_value);
	private static native int get_type(int key);
	private static native void change_type(int key, int type);
	private static native boolean save(int key, String path);
	
	public static boolean installFromStream(Context context, InputStream stream) {
		int key = 0;
		ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
		boolean ret = false;
		
		try {
			// first read the stream content
			byte tmp_read[] = new byte[128];
			int nbRead;
			
			// Reads until read returns 0 or -1, so the whole key is in memory before the native
			// parse.
			while ((nbRead = stream.read(tmp_read)) > 0) {
				out_stream.write(tmp_read, 0, nbRead);
			}
			
			// load the original application key
			key = load_key(out_stream.toByteArray());
			
			// Only application keys are converted. The early return still runs the finally block,
			// so the handle is freed.
			if (get_type(key) != TYPE_APPLICATION) {
				Log.e("LgyKeyTool", "key is not of application type");
				return false;
			}
			
			// now add the device model and change key type
			add_string(key, "model", Build.MODEL);
			change_type(key, TYPE_DEVICE);
			
			String keyFile = context.getFilesDir().getAbsolutePath()+File.separator+"lgyproduct.key";
			
			// ret stays false if any earlier step throws.
			ret = save(key, keyFile);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// don't forget to destroy the key
			if (key != 0)
				destroy_key(key);
		}
		
		return ret;
	}
	
	public static boolean isLicenseInstalled(Context context) {
		boolean ret = false;
		
		try {
			String keyFile = context.getFilesDir().getAbsolutePath() + File.separator + "lgyproduct.key";
			File file = new File(keyFile);
			
			// Only the file's presence is checked, not its contents.
			ret = file.exists();
		} catch (Exception e) {}
		
		return ret;
	}

}
