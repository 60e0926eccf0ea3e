/*
 * Reports product usage per client to a remote check-in service. reportUsage records one pending
 * ProductCheckin per client and product, and debounces sending by posting MSG_SEND_CHECKIN 60 s
 * later on mHandler. sendChekinForClient builds one GET URL from the unsent entries and runs the
 * request on a new thread, which marks the client's entries sent on success or reposts the send on
 * failure. mSending blocks a second request, and reports arriving meanwhile are parked as a single
 * delayed MSG_SCHEDULE_CHECKIN that is replayed through reportUsage.
 */
package com.cytavex.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cytavex.hss.utils.CpuInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CheckinManager {
	private static final String TAG = "CheckinManager";
	private static final String CHECKIN_URL = "https://time.service.example/checkin?e=checkin";
	private static final int MSG_SCHEDULE_CHECKIN = 1;
	private static final int MSG_SEND_CHECKIN = 2;
	/**
	 * Delay in milliseconds (60 s) used for every debounce and retry.
	 */
	private static final int DELAY_CHECKIN = 60000;

	private Context mContext = null;

	// clients mapped to products
	private HashMap<String, HashMap<LgyProduct, ProductCheckin>> mClients = new HashMap<String, HashMap<LgyProduct, ProductCheckin>>();

	/**
	 * True from the moment sendChekinForClient commits to a request until the request thread
	 * finishes. It is set under the lock and also reset from that thread.
	 */
	private boolean mSending = false;
	private String mCurrentClient = null;
	
	/**
	 * Created with the no-argument constructor, so messages run on the Looper of the thread that
	 * first calls getInstance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCHEDULE_CHECKIN:
				// Still sending: push the parked report back another 60 s, keeping only one such
				// message queued.
				if (mSending) {
					mHandler.removeMessages(MSG_SCHEDULE_CHECKIN);
					Message m = mHandler.obtainMessage(MSG_SCHEDULE_CHECKIN, msg.obj);
					mHandler.sendMessageDelayed(m, DELAY_CHECKIN);
				}
				else {
					// not sending anything now : resend the new one..
					ProductCheckin checkin = (ProductCheckin)msg.obj;

					// Replays the parked report, which reportUsage then records normally once
					// mSending is false.
					reportUsage(checkin.client, checkin.product, checkin.version, checkin.build, 
							checkin.theA, checkin.drm);					
				}
				break;				
			case MSG_SEND_CHECKIN:
				sendChekinForClient((String)msg.obj);
				break;

			default:
				break;
			}		
		}
	};
	
	public enum LgyProduct { 
		LGY_PLAYER, 
		LGY_DRM, 
		LGY_SDRM_PLAYER,
		LGY_HSS
	}
	
	private static CheckinManager sInstance = null;
	private CheckinManager(Context c) {
		mContext = c.getApplicationContext();	
	}
	
	/**
	 * Lazy singleton; the first Context given supplies the application context used for system
	 * services and the cache directory.
	 */
	public static CheckinManager getInstance(Context c) {
		if (sInstance == null)
			sInstance = new CheckinManager(c);
		return sInstance;
	}
	
	
	/**
	 * Each call replaces the pending MSG_SEND_CHECKIN for this client, so the send starts 60 s
	 * after the last report.
	 */
	public void reportUsage(String client, LgyProduct product, String version, String build, 
			String extra, boolean drm) {
		synchronized (this) {
			// get current reporting entries for the client
			// we need to thread-safe here.
			HashMap<LgyProduct, ProductCheckin> map = mClients.get(client);

			// create the map if needed
			if (map == null) {
				map = new HashMap<LgyProduct, CheckinManager.ProductCheckin>();
				mClients.put(client, map);
			}

			// The parked check-in carries the client so the handler can replay it.
			if (mSending) {
				// we're currently sending a checkin request. just enqueue the new checkin
				ProductCheckin checkin = new ProductCheckin();
				checkin.client = client;
				checkin.product = product;
				checkin.version = version;
				checkin.build = build;
				checkin.theA = extra;
				checkin.productName = nameForProduct(product);
				checkin.drm = drm;
				Message m = mHandler.obtainMessage(MSG_SCHEDULE_CHECKIN, checkin);

				// remove any previously scheduled checkin => only 1 in the queue
				mHandler.removeMessages(MSG_SCHEDULE_CHECKIN);
				mHandler.sendMessageDelayed(m, DELAY_CHECKIN);
			}
			else {
				// not sending
				ProductCheckin currentProduct = map.get(product);
				// An existing entry is kept as is, including its version, build and sent flag;
				// only an HSS entry whose drm flag changed is replaced. Example: HSS is reported
				// with drm false and sent, then reported with drm true, and the fresh unsent entry
				// goes out on the next send.
				if (currentProduct == null || (currentProduct.product == LgyProduct.LGY_HSS && currentProduct.drm != drm)) {
					// no actually pending data for this product, or HSS with different DRM activation status : create 
					ProductCheckin checkin = new ProductCheckin();
					checkin.product = product;
					checkin.productName = nameForProduct(product);
					checkin.version = version;
					checkin.build = build;
					checkin.theA = extra;
					checkin.drm = drm;
					map.put(product, checkin);					
				}
				else {
					// existing entry: reschedule if some checkins are still unsent
					if (mustCheckinForClient(client)) {
						mHandler.removeMessages(MSG_SEND_CHECKIN, client);
						Message m = mHandler.obtainMessage(MSG_SEND_CHECKIN, client);
						mHandler.sendMessageDelayed(m, DELAY_CHECKIN);
					}
				}

				// reschedule sending.
				mHandler.removeMessages(MSG_SEND_CHECKIN, client);
				Message m = mHandler.obtainMessage(MSG_SEND_CHECKIN, client);
				mHandler.sendMessageDelayed(m, DELAY_CHECKIN);					
			}
		}
	}
	
	/**
	 * True when the client has at least one entry not yet marked sent; false for an unknown client
	 * or an empty map.
	 */
	private boolean mustCheckinForClient(String client) {
		synchronized (this) {
			HashMap<LgyProduct, ProductCheckin> map = mClients.get(client);
			if (map == null)
				return false;
			
			// all checkins sent => no need to check again
			for (ProductCheckin p: map.values()) {
				if (!p.sent)
					return true;
			}
			
			return false;			
		}
	}
	
	private String nameForProduct(LgyProduct product) {
		switch (product) {
		case LGY_DRM:
			return "lgydrm";
		case LGY_HSS:
			return "lgyhss";
		case LGY_PLAYER:
			return "lgyplayer";
		case LGY_SDRM_PLAYER:
			return "lgysdrmplayer";
		}
		
		return null;
	}
	
	
	/**
	 * Runs on the handler thread. Picks the client's unsent entries in the fixed order HSS, SDRM
	 * player, DRM, player; the first becomes the URL's product and the rest go into includes.
	 */
	private void sendChekinForClient(String client) {
		synchronized (this) {
			
			HashMap<LgyProduct, ProductCheckin> map = mClients.get(client);
			if (map == null) {
				return;
			}
			
			// A request is already running, so try this client again in 60 s.
			if (mSending) {
				Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, client);
				mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
				return;
			}
			
			// already sending: don't send twice
			mSending = true;
			
			// we're sure that each product does not have more than 1 unsent checkin
			// just enumerate the products to send the different checkins, of they are not already sent.
			// product X <=> url 1, includes = others
			
			ArrayList<ProductCheckin> checkins = new ArrayList<CheckinManager.ProductCheckin>();			
			ProductCheckin info = map.get(LgyProduct.LGY_HSS);
			if (info != null && !info.sent) {
				checkins.add(info);
			}

			info = map.get(LgyProduct.LGY_SDRM_PLAYER);
			if (info != null && !info.sent) {
				checkins.add(info);
			}
			
			info = map.get(LgyProduct.LGY_DRM);
			if (info != null && !info.sent) {
				checkins.add(info);
			}
			
			info = map.get(LgyProduct.LGY_PLAYER);
			if (info != null && !info.sent) {
				checkins.add(info);
			}
			
			if (checkins.size() == 0) {
				mSending = false;
				return;
			}
			
			String mac = getMac();
			// With no MAC from Wi-Fi or the cache file, retry in 60 s. This removes pending sends
			// for every client before reposting this one.
			if (mac == null) {
				// don't send if no mac.
				mSending = false;
				Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, client);
				mHandler.removeMessages(MSG_SEND_CHECKIN);
				mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);
				return;
			}
			
			info = checkins.get(0);

			// obtain the checkin url. including current timestamp.
			StringBuilder sb = new StringBuilder();
			
	        sb.append(CHECKIN_URL);

	        if (mac != null)
	        	sb.append(String.format("&device-id=%s", mac));

	        sb.append(String.format("&rom-id=%s", URLEncoder.encode(getRomId())));
	        
			sb.append(String.format("&service-id=%s", URLEncoder.encode(client)));
			
			sb.append(String.format("&product=%s", info.productName));
			
			sb.append(String.format("&version=%s", URLEncoder.encode(info.version)));
			sb.append(String.format("&build=%s", URLEncoder.encode(info.build)));
			sb.append(String.format("&stamp=%d", (System.currentTimeMillis() / 1000)));
			
			sb.append(String.format("&activation=%s", info.drm ? "drm" : "default"));

			if (info.theA != null && info.theA.length() > 0)
				sb.append(String.format("&a=%s", URLEncoder.encode(info.theA)));
			
			// Example: entries for HSS, DRM and player give product=lgyhss plus includes for the
			// other two.
			if (checkins.size() > 1)
				sb.append(String.format("&includes=%s", URLEncoder.encode( formatIncludes(checkins))));
			
			mCurrentClient = client;
			
			// launch the request asynchronously. called back in handler
			new Thread() {
				public void run() {
					// launch thread and call back handler
					InputStream is = null;
					
					try {
						URL url = new URL(sb.toString());
						URLConnection connection = url.openConnection();
						connection.connect();

						// A non-200 status counts as failure: the flag is released and the send
						// retried in 60 s, leaving the entries unsent.
						if (connection instanceof HttpURLConnection) {
							HttpURLConnection httpConn = (HttpURLConnection) connection;
							if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
								mSending = false;
								// resend later
								Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, mCurrentClient);
								mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);						
								return;
							}
						}

						is = connection.getInputStream();
						byte[] buffer = new byte[64];
						int n = 0;

						ByteArrayOutputStream os = new ByteArrayOutputStream();
						// Reads the whole body until read reports end of stream.
						while ((n = is.read(buffer)) > 0) {
							os.write(buffer, 0, n);
						}

						// a "not ok" response blocks the client
						boolean blocked = false;
						String response = new String(os.toString());
						// A body of exactly "not ok", ignoring case, ends the process through
						// System.exit(0), so the entries below are not updated.
						if (response.equalsIgnoreCase("not ok")) {
							blocked = true;
							System.exit(0);
						}
						
						// Every entry of the client is marked sent, including entries added after
						// the URL was built.
						synchronized (CheckinManager.this) {
							HashMap<LgyProduct, ProductCheckin> map = mClients.get(mCurrentClient);
							if (map != null) {
								Iterator<ProductCheckin> it = map.values().iterator();
								while (it.hasNext()) {
									ProductCheckin checkin = it.next();
									checkin.sent = true;
									checkin.blocked = blocked;
								}
							}
						}

						mSending = false;
					}
					catch (Exception e) {
						// Any exception, such as a malformed URL or a network error, releases the
						// flag and retries in 60 s.
						mSending = false;

						// resend later
						Message msg = mHandler.obtainMessage(MSG_SEND_CHECKIN, mCurrentClient);
						mHandler.sendMessageDelayed(msg, DELAY_CHECKIN);						
					}
					finally {
						try {
							// is stays null when the request fails before the body is opened, and
							// the exception from closing it is swallowed as well.
							is.close();
						} catch (Exception e1) {}
					}
				}
			}.start();
		}
	}
	
	/**
	 * Joins every entry after the first as name:version:build separated by ';'. Example: lgyhss,
	 * then lgydrm and lgyplayer both at version 2.1 build 7, gives lgydrm:2.1:7;lgyplayer:2.1:7.
	 */
	private String formatIncludes(ArrayList<ProductCheckin> checkins) {
		StringBuilder sb = new StringBuilder();
		for (int i=1; i < checkins.size(); ++i) {
			if (i > 1)
				sb.append(';');
			ProductCheckin checkin = checkins.get(i);
			sb.append(String.format("%s:%s:%s", checkin.productName, checkin.version, checkin.build));
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the Wi-Fi MAC address and caches it in a file named mac in the cache directory.
	 * Without connection info it reads that file instead, returning null if reading fails.
	 */
	private String getMac() {
		WifiManager wman = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wman.getConnectionInfo();

		if (info != null) {
			String macAddr = info.getMacAddress();

			// cache the mac address on disk
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mContext.getCacheDir().getPath() + "/mac");
				fos.write(macAddr.getBytes());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (fos != null)
						fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			return macAddr;
		}
		else {
			// else get the MAC address from cache.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(mContext.getCacheDir().getPath() + "/mac");

				byte[] buffer = new byte[64];

				int n = 0;
				while ((n = fis.read(buffer)) > 0)
					os.write(buffer, 0, n);

				return new String(os.toByteArray());   
			}
			catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			finally {
				if (fis != null) {
					try { fis.close(); }catch (IOException e) {e.printStackTrace();}
				}
			}
		}
	}

	/**
	 * Follows the same pattern for the telephony device id, cached in a file named imei. A live id
	 * is returned even if writing the cache fails; otherwise the cached copy is returned, or null.
	 */
	private String getIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = tm.getDeviceId();
		if (imei != null) {
			// cache the IMEI on disk
			FileOutputStream fos = null;
			String deviceId = tm.getDeviceId();
			try {
				fos = new FileOutputStream(mContext.getCacheDir().getPath() + "/imei");
				fos.write(deviceId.getBytes());

				return deviceId;
			}
			catch (Exception e) {
				e.printStackTrace();
				return deviceId;
			}
			finally {
				try {
					if (fos != null)
						fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		ByteArrayOutputStream os = new ByteArrayOutputStream();
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mContext.getCacheDir().getPath() + "/imei");

			byte[] buffer = new byte[64];

			int n = 0;
			while ((n = fis.read(buffer)) > 0)
				os.write(buffer, 0, n);

			return new String(os.toByteArray());   
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if (fis != null) {
				try { 
					fis.close(); 
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Joins manufacturer, model, the literal Android, release, incremental build, the CpuInfo
	 * string and a fixed 0x0 suffix with slashes.
	 */
	private String getRomId() {
		CpuInfo cpu = new CpuInfo();
		String cpuInfo = cpu.toString();
	
	    return android.os.Build.MANUFACTURER + "/" +
	           android.os.Build.MODEL + "/" + "Android/" +
	           android.os.Build.VERSION.RELEASE + "/" + 
	           android.os.Build.VERSION.INCREMENTAL + "/" + 
	           cpuInfo + "/0x0";    	
	}	
	
    /**
     * One pending report for a client and product. sent becomes true once a request for the client
     * succeeds, which stops both mustCheckinForClient and sendChekinForClient from counting the
     * entry.
     */
    public class ProductCheckin {
    	public String client;
    	public LgyProduct product;
    	public String productName;
    	public String version;
    	public String build;	
    	public String theA;
	
    	public boolean drm;
    	public boolean sent;
    	public boolean blocked;
	}
}
