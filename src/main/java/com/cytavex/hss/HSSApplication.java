/*
 * Application base class that, in the main process only, gets the licence key from getLicense or,
 * when that returns null, from the "application.key" asset, then calls HSSAgent.initialize and
 * reports the outcome through onHSSInitialized or onHSSInitializeFailed with the stored reason
 * code. Subclasses provide the params, security handler and key.
 */
package com.cytavex.hss;

import android.app.ActivityManager;
import android.app.Application;

import com.cytavex.hss.handlers.HSSSecurityHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public abstract class HSSApplication extends Application
{

	private boolean mainProcess = false;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// don't initialize HSS from secondary processes
		if (!isMainProcess())
			return;

		// A key from the subclass takes priority; the asset is read only when getLicense returns
		// null.
		byte[] licenseData = getLicense();
		if(licenseData == null)
		{
			InputStream is = null;
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[128];
			int len = 0;

			try
			{
				is = getAssets().open("application.key");
				// Copies the asset in 128-byte chunks until read returns -1 at the end; if opening
				// or reading fails, licenseData stays null and initialization then fails.
				while((len = is.read(buffer)) > 0)
					os.write(buffer, 0, len);
				licenseData = os.toByteArray();
			}
			catch (Exception e)
			{
			}
			finally
			{
				if(is != null)
				{
					try { is.close(); }
					catch (Exception e) {}
				}
				try { os.close(); }
				catch (IOException e) {e.printStackTrace();}
			}
		}
		if (HSSAgent.initialize(this, getHSSParams(), getHSSSecurityHandler(), licenseData)) {
			onHSSInitialized();
		}
		else {
			onHSSInitializeFailed(HSSAgent.getInitializeFailedReason());
		}
	}

	boolean isMainProcess()
	{
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		// look for the current process among the running ones
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo pi : procInfos) {
				if ((pi.pid == android.os.Process.myPid()) && (pi.processName.equals(getPackageName()))) {
					// Records the result in mainProcess as well as returning it; a null process
					// list gives false, so HSS is then not initialized.
					mainProcess = true;
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}
	
	public void hintOnListeningToDownloads(boolean isListening)
	{
	}
	
	public abstract void onHSSInitialized();
	
	public abstract void onHSSInitializeFailed(int errorcode);
	
	public abstract HSSParams getHSSParams();
	
	public abstract HSSSecurityHandler getHSSSecurityHandler();

	public abstract byte[] getLicense();
}
