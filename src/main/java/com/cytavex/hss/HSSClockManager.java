/*
 * Keeps a trusted wall-clock time as a millisecond offset from the system clock, stored with the
 * clock state in an encrypted preference file. checkClock compares how far elapsedRealtime
 * advanced with how far the adjusted clock advanced, to spot clock changes. It runs at
 * construction, every 30 seconds through periodicCheck, and from getTimeMillis once more than 2
 * seconds of realtime have passed. Whenever the state is not OK it calls requestTime, whose
 * response Date header reaches setSecureDate and resets the offset. getInstance returns null until
 * init has run.
 */
package com.cytavex.hss;

import android.os.Handler;
import android.os.SystemClock;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.PrefFile;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class HSSClockManager implements ConnectionChangeReceiver.ConnectionChangeListener, IRequestStateChangeListener
{
    private static HSSClockManager instance;
    private static Handler handler = new Handler();

    /**
     * The ordinal is persisted under "clock_state" and read back by index, so reordering these
     * constants changes the meaning of saved values.
     */
    private enum ClockState
    {
    	STATE_OK,
    	STATE_MUST_VALIDATE,
    	STATE_HACKED
    };

	// permanent
    private PrefFile prefs = null;
    
    // session

	// messy session prefs
	private ClockState state = ClockState.STATE_MUST_VALIDATE;
	private long lastSyncTime = -1;
	private long lastValidation = -1;
	/**
	 * Stays false until the first checkClock of this process ends, so a rollback seen on that
	 * first check cannot be bounded and is marked hacked.
	 */
	private boolean initialized = false;
	/**
	 * Realtime of the last check or secure date; used to skip checks closer than 2 seconds apart.
	 */
	private long lastCheckElapsed = 0;
	/**
	 * Matches the HTTP Date header format, such as "Sun, 06 Nov 1994 08:49:37 GMT"; Locale.ENGLISH
	 * lets day and month names parse whatever the device language.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
	
	// http request
	private int pendingRequestId = -1;
	private Runnable requestRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			requestTime();			
		}
	};

	private Runnable periodicCheck = new Runnable()
	{
		@Override
		public void run()
		{
			synchronized(this)
			{
				if(SystemClock.elapsedRealtime() - lastCheckElapsed > 2000)
					checkClock();
				
				// Reposts itself, so the check repeats every 30 seconds for as long as the handler
				// runs.
				handler.postDelayed(periodicCheck, 30000L); 
			}
		}
	};
	
	private HSSClockManager()
	{
		loadPreferences();
	    checkClock();
	    handler.postDelayed(periodicCheck, 30000L);
	}
	
	static HSSClockManager getInstance()
	{
		return instance;
	}
	
	static void init()
	{
		if(instance != null) return;
		instance = new HSSClockManager();
	}
	
	private void loadPreferences()
	{
		// create the preference file
		try
		{
			if(CryptoManager.getInstance().hasEncryptedFile("HSSClockPrefs"))
	    	{
				try
		    	{
					prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSClockPrefs", false));
		    	}
		    	catch(Exception e)
		    	{
		    		try
		    		{
		    			prefs = new PrefFile(CryptoManager.getInstance().loadFile("HSSClockPrefs", true));
		    		}
		    		catch(Exception e1)
		    		{				
		    			prefs = new PrefFile();
		    		}
		    	}
			}
			else
			{
				prefs = new PrefFile();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			prefs = new PrefFile();		
		}

		// A missing key gives ordinal 0, STATE_OK, but the checkClock that the constructor runs
		// next can overwrite it.
		state = ClockState.values()[prefs.getValueInt("clock_state", 0)];
	}

	/**
	 * Synchronized on the manager, so the save thread started by checkClock waits until checkClock
	 * has released the lock.
	 */
	private synchronized void savePreferences()
    {
    	try
        {
        	CryptoManager.getInstance().saveFile(prefs.getData(), "HSSClockPrefs");
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

	/* affected by setSecureDate */
	private long getAdjustedTime()
	{
		// Example: system time 1000000 with Offset -5000 gives 995000.
		return System.currentTimeMillis() + prefs.getValueLong("Offset", 0);
	}
	
	private synchronized void checkClock()
	{			
		long systemTime = System.currentTimeMillis();				
		long adjustedTime = getAdjustedTime();
		long runTime = SystemClock.elapsedRealtime();
		
		long lastTrustedSystemTime = prefs.getValueLong("last_trusted_system_time", 0);
		long lastRuntime = prefs.getValueLong("last_runtime", 0);

		// How far the adjusted clock moved since the last trusted time; compared below with the
		// realtime that elapsed.
		long lastDeltaSystemTime = (adjustedTime - lastTrustedSystemTime);
		long lastCheckDelta = (getAdjustedTime() - prefs.getValueLong("last_clock_check", 0));
		
		// runtime increased since the last check
		if(runTime > lastRuntime && lastRuntime != 0)
		{
			long deltaRuntime = runTime - lastRuntime;
			// Advances the trusted time by realtime alone, an estimate that changing the system
			// clock cannot move.
			lastTrustedSystemTime += deltaRuntime;
			HSSLog.d("HSSClockManager", "increasing runtime");
			
			// if runtime change is bigger than system delta
			if(deltaRuntime > lastDeltaSystemTime + 60000L)
			{
				HSSLog.w("HSSClockManager", "detected clock rollback change, delta_runtime = " + deltaRuntime + " > delta_system = " + lastDeltaSystemTime);
				
				// if we have not initialized, we know nothing
				if(!initialized)
				{
					HSSLog.e("HSSClockManager", "can't trust clock until we validate");
					state = ClockState.STATE_HACKED;
				}
				else
				{
					// initialized earlier, the clock can be guessed from the runtime
					HSSLog.i("HSSClockManager", "can guess clock, but will revalidate when possible");
					state = ClockState.STATE_MUST_VALIDATE;
					// Chooses the offset so the adjusted time equals the runtime-based estimate.
					prefs.putLong("Offset", lastTrustedSystemTime - systemTime);
					try
					{
						CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
					}
					catch(Exception e) {}
				}
			}
			else if(initialized && Math.abs(deltaRuntime - lastDeltaSystemTime) > 60000L) // clock moved to the future
			{
				HSSLog.w("HSSClockManager", "detected clock change to the future, delta_runtime = " + deltaRuntime + " != delta_system = " + lastDeltaSystemTime);				
				state = ClockState.STATE_MUST_VALIDATE;
				prefs.putLong("Offset", lastTrustedSystemTime - systemTime);
				try
				{
					CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
				}
				catch(Exception e) {}
			}
			
		}
		else  // runtime did not increase, probably after reboot
		{
			HSSLog.d("HSSClockManager", "non increasing runtime, probably after a reboot");
			
			if(lastTrustedSystemTime > 0)
			{
				// Without a shared runtime across the reboot the size of the rollback is unknown,
				// so the offset pins adjusted time to the last trusted time.
				if(lastDeltaSystemTime < 0) // the clock went back
				{
					HSSLog.w("HSSClockManager", "detected clock rollback change, can't know how much");
					state = ClockState.STATE_HACKED;
					prefs.putLong("Offset", lastTrustedSystemTime - systemTime);			
				}
				else
				{
					// 172800000 ms is 48 hours since the last server time was applied.
					if(lastCheckDelta > 172800000L) // last check more than 48 hours ago?
					{
						// last validate was a long time ago, try to validate again
						HSSLog.i("HSSClockManager", "last validate was long ago, revalidate: " + lastCheckDelta);
						state = ClockState.STATE_MUST_VALIDATE;
					}
					
					// The adjusted clock moved forward, so it becomes the new trusted baseline.
					lastTrustedSystemTime = adjustedTime; // trust the adjusted time
				}
			}
			else // first check
			{
				// initialize everything with the current real date
				HSSLog.i("HSSClockManager", "first check ever, try to validate clock and use system clock at the moment");				
				state = ClockState.STATE_MUST_VALIDATE;			
				prefs.putLong("last_trusted_system_time", systemTime);
				// This is a zero offset, so adjusted time equals system time until a server date
				// arrives.
				prefs.putLong("Offset", systemTime - systemTime);
				lastTrustedSystemTime = systemTime;
			}
		}

		// Persisted on every check so that the next check, even after a restart, measures its
		// deltas from these values.
		prefs.putLong("last_trusted_system_time", lastTrustedSystemTime);
		prefs.putLong("last_runtime", runTime);
		prefs.putInt("clock_state", state.ordinal());
		
		initialized = true;
		lastCheckElapsed = runTime;
		
		try
		{
			// The encrypted write runs on its own thread, so checkClock and getTimeMillis do not
			// block on file I/O.
			new Thread()
			{
				public void run()
				{
					savePreferences();
				}
			}.start();
			
		}
		catch (Exception e) {}
		
		HSSLog.d("HSSClockManager", "current date: " + new Date(lastTrustedSystemTime).toString());
		if(state != ClockState.STATE_OK)
			requestTime();
	}

	private void requestTime()
	{
		try
		{
			// When offline, onNewBearerCode calls back here once a bearer is available; any
			// exception retries after 30 seconds.
			if(HSSConnectionManager.getInstance().isConnected())
        	{
				if(pendingRequestId == -1)
	        	{
					HSSLog.d("HSSClockManager", "launchTimeRequest");
			        RequestManager.getInstance().registerStateChangeListener(this);
			        pendingRequestId = RequestManager.getInstance().addRequest("time", "https://time.clockserver.example");
	        	}
        	}
        	else
        	{
        		ConnectionChangeReceiver.getInstance().registerListener(this);
        	}
		}
		catch (Exception e)
		{
			handler.postDelayed(requestRunnable, 30000L);
		}
	}
	
	private synchronized void setSecureDate(String secureTime)
	{
		try
		{
			HSSLog.d("HSSClockManager", "setSecureDate: " + secureTime);
			
			// calculate the difference and the offset
			long secondsTime = System.currentTimeMillis();
			long nowRuntime = SystemClock.elapsedRealtime();
			// A parse failure returns before any value changes, which leaves the state and the
			// offset as they were.
			Date d = dateFormat.parse(secureTime);
			long millis = d.getTime();
			
			state = ClockState.STATE_OK;
			// Example: server time 1000000 with system time 990000 gives Offset 10000.
			prefs.putLong("Offset", millis - secondsTime);
			prefs.putLong("last_trusted_system_time", millis);
			prefs.putLong("last_runtime", nowRuntime);
			prefs.putInt("clock_state", state.ordinal());

			// Read by checkClock as the start of the 48-hour revalidation window.
			prefs.putLong("last_clock_check", millis);
			lastCheckElapsed = nowRuntime;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return;
		}
		
		try
		{
			CryptoManager.getInstance().deleteEncryptedFile("lgy_drm_touch");
		}
		catch(Exception e) {}
	}
	
	synchronized void setSecureDateFromHSS(String secureTime)
	{
		// Server time is applied only while the clock is unvalidated, so a validated offset is not
		// replaced.
		if(state != ClockState.STATE_OK)
		{
			HSSLog.d("HSSClockManager", "setSecureDateFromHSS: " + secureTime);
			setSecureDate(secureTime);
		}
	}
	
	Date getDate()
	{
		return new Date(getTimeMillis()); 
	}

	synchronized long getTimeMillis()
    {
		if(SystemClock.elapsedRealtime() - lastCheckElapsed > 2000)
			checkClock();
		
    	return getAdjustedTime();
    }
	
	/**
	 * Doubles after each failed or Date-less response (5 s, 10 s, 20 s, ...) and returns to 5000
	 * once a Date header is applied.
	 */
	private long retryDelay = 5000;
	
	@Override
	public void onRequestStarted(int requestID, String url)
	{	
	}

	@Override
	public void onRequestError(int requestID, RequestErrors error, String url, byte[] postBody, Header[] headers)
	{
		if(requestID == pendingRequestId)
		{
			pendingRequestId = -1;
			handler.postDelayed(requestRunnable, retryDelay);
			retryDelay *= 2;
		}
	}

	@Override
	public void onRequestComplete(int requestID, byte[] res, String url, Header[] headers)
	{
		if(pendingRequestId == requestID)
		{
			boolean found = false;
			if(headers != null)
			{
				for(Header h : headers)
				{
					// The header name is matched case-sensitively, so only a header named exactly
					// "Date" is used.
					if(h != null && "Date".equals(h.getName()))
					{
						setSecureDate(h.getValue());
						found = true;
						break;
					}
				}
			}
			
			pendingRequestId = -1;
			if(!found)
			{
				handler.postDelayed(requestRunnable, retryDelay);
				retryDelay *= 2;
			}
			else
			{
				retryDelay = 5000;
			}
		}
	}

	@Override
	public void onNewBearerCode(int br)
	{
		if (br != 0) // a bearer is available: stop listening and request the time
		{
			ConnectionChangeReceiver.getInstance().unregisterListener(this);
			requestTime();
		}
	}
}
