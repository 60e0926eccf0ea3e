package com.cytavex.hss;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;
import com.cytavex.hss.xml.IsAuthorizedNetworkHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Singleton handling current connection status and bearer detection.
 *
 * Keeps the network confirmation results per Wi-Fi access point and per non Wi-Fi bearer.
 */
public class HSSConnectionManager implements HSSRequestListener {

	/** Constant for no connection. */
	public static final String CONNECTION_OFF = "OFF";
	/** Constant for gprs like connection. */
	public static final String CONNECTION_GPRS = "GPRS";
	/** Constant for edge like connection. */
	public static final String CONNECTION_EDGE = "EDGE";
	/** Constant for 3g like connection. */
	public static final String CONNECTION_3G = "3G";
	/** Constant for lte like connection. */
	public static final String CONNECTION_LTE = "LTE";
	/** Constant for cdma like connection. */
	public static final String CONNECTION_CDMA = "CDMA";
	/** Constant for wi-fi like connection. */
	public static final String CONNECTION_WIFI = "WIFI";
	/** Constant for wi-max like connection. */
	public static final String CONNECTION_WIMAX = "WIMAX";
	/** Constant for Ethernet like connection. */
	public static final String CONNECTION_ETHERNET = "ETH";
	/** Constant for bluetooth connection. */
	public static final String CONNECTION_BLUETOOTH = "BTH";
	/** Constant for  other undefined connection. */
	public static final String CONNECTION_OTHER = "OTH";

	/** Value for no connection. */
	public static final int CODE_CONNECTION_OFF = 0;
	/** Value for gprs like connection. */
	public static final int CODE_CONNECTION_GPRS = 1;
	/** Value for edge like connection. */
	public static final int CODE_CONNECTION_EDGE = 2;
	/** Value for 3g like connection. */
	public static final int CODE_CONNECTION_3G = 3;
	/** Value for lte like connection. */
	public static final int CODE_CONNECTION_LTE = 4;
	/** Value for cdma like connection. */
	public static final int CODE_CONNECTION_CDMA = 5;
	/** Value for wi-fi like connection. */
	public static final int CODE_CONNECTION_WIFI = 6;
	/** Value for wi-max like connection. */
	public static final int CODE_CONNECTION_WIMAX = 7;
	/** Value for Ethernet like connection. */
	public static final int CODE_CONNECTION_ETHERNET = 8;
	/** Value for bluetooth connection. */
	public static final int CODE_CONNECTION_BLUETOOTH = 9;
	/** Value for  other undefined connection. */
	public static final int CODE_CONNECTION_OTHER = 10;

	/**
	 * Confirmation states stored per bearer and per Wi-Fi access point; a bearer or access point
	 * with no stored result reads as NETWORK_UNKNOWN.
	 */
	public static final int NETWORK_CONFIRMED = 0;
	public static final int NETWORK_UNKNOWN = 1;
	public static final int NETWORK_FORBIDDEN = 2;

	// S I N G L E T O N
	public static HSSConnectionManager sInstance = null;

	private Context context = null;
	private ConnectivityManager connectivityManager = null;
	private WifiManager wifiManager = null;
	private TelephonyManager telephonyManager = null;
	private PowerManager powerManager = null;
	private WifiManager.WifiLock wifiLock = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Keyed by bearer code for every bearer but Wi-Fi; Wi-Fi results live in wifiApConfirmations,
	 * keyed by BSSID, so each access point is confirmed on its own.
	 */
	private HashMap<Integer, Integer> bearerConfirmations = new HashMap<Integer, Integer>();
	private HashMap<String, Integer> wifiApConfirmations = new HashMap<String, Integer>();
	private RequestXmlBuilder requestParams = null;

	// from the observer pattern
	public interface ConnectionManagerListener {
		public void onNetworkConfirmationUpdate(int bearerCode, String wifiBssid, int confirmationStatus);
	}
	private Set<ConnectionManagerListener> listeners = new HashSet<ConnectionManagerListener>();

	/**
	 * A value of -1 means no confirmation request is in flight; any other value is the id of the
	 * one pending request.
	 */
	private int confirmationRequestId = -1;
	/**
	 * Bearer and BSSID captured when the request was sent, so a reply is stored only against the
	 * network it was asked about.
	 */
	private int confirmationBearerCode = -1;
	private String confirmationWifiBssid = null;

	private HSSConnectionManager(Context context, HSSParams params){

		this.context = context.getApplicationContext();

		connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

		requestParams = new RequestXmlBuilder();
	}

	/**
	 * Returns null until initialize has run, so callers such as HSSConstraintsChecker depend on
	 * initialize being called first.
	 */
	synchronized static HSSConnectionManager getInstance() {
		return sInstance;
	}

	/**
	 * A second call is ignored, including its context and params, so the first initialization
	 * wins.
	 */
	static void initialize(Context context, HSSParams params) {
		// make sure we don't call multiple times
		if (sInstance != null) {
			return;
		}
		else {
			sInstance = new HSSConnectionManager(context, params);
		}
	}

	/**
	 * Returns the current connection type label (see constants) like "EDGE" etc.
	 * @return the current connection type label (see constants) like "EDGE" etc.
	 */
	public String getBearer() {
		return resolveBearerName(null);
	}

	/**
	 * Returns the current connection type code (see constants) like HSSConnectionManager.CODE_CONNECTION_WIFI etc.
	 * @return the current connection type code (see constants) like HSSConnectionManager.CODE_CONNECTION_WIFI etc.
	 */
	public int getBearerCode() {
		return resolveBearerCode(null);
	}

	/**
	 * Maps a NetworkInfo, or the active network when info is null, to a CODE_CONNECTION_* value;
	 * the literals below match those constants.
	 */
	int resolveBearerCode(NetworkInfo info) {
		int result = 0;

		// check device in doze mode
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager.isDeviceIdleMode() && !powerManager.isIgnoringBatteryOptimizations(context.getPackageName())) {
				HSSLog.d("HSSConnectionManager", "Fake connection OFF as device is in doze mode and we are not whitelisted");
				return 0;
			}
		}

		NetworkInfo networkInfo = (info != null ? info : connectivityManager.getActiveNetworkInfo());
		if(networkInfo == null || !networkInfo.isConnected()) {
			result =  0;
		}
		else if(networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			result = 6;
		}
		else if(networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
			result = 7;
		}
		else if(networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
			result = 8;
		}
		else if(networkInfo.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
			result = 9;
		}
		else if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			// For mobile networks the radio technology decides the code; any technology not
			// listed, such as IDEN, falls to OTHER (10).
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result = 1;
				break;

			case TelephonyManager.NETWORK_TYPE_EDGE:
				result = 2;
				break;

			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result = 3;
				break;

			case TelephonyManager.NETWORK_TYPE_CDMA:
				result = 5;
				break;

			case TelephonyManager.NETWORK_TYPE_LTE:
				result = 4;
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result = 3;
				break;

			default: 
				result = 10;
				break;
			}
		}
		else {
			result = 10;
		}

		return result;
	}

	/**
	 * Names always come from resolveBearerCode, so the two methods cannot disagree; an unexpected
	 * code gives "OTH".
	 */
	String resolveBearerName(NetworkInfo info) {
		String result = "OTH";

		switch (resolveBearerCode(info)) {
		case CODE_CONNECTION_OFF:
			result = CONNECTION_OFF;
			break;

		case CODE_CONNECTION_GPRS:
			result = CONNECTION_GPRS;
			break;

		case CODE_CONNECTION_EDGE:
			result = CONNECTION_EDGE;
			break;

		case CODE_CONNECTION_3G:
			result = CONNECTION_3G;
			break;

		case CODE_CONNECTION_LTE:
			result = CONNECTION_LTE;
			break;

		case CODE_CONNECTION_CDMA:
			result = CONNECTION_CDMA;
			break;

		case CODE_CONNECTION_WIFI:
			result = CONNECTION_WIFI;
			break;

		case CODE_CONNECTION_WIMAX:
			result = CONNECTION_WIMAX;
			break;

		case CODE_CONNECTION_ETHERNET:
			result = CONNECTION_ETHERNET;
			break;

		case CODE_CONNECTION_BLUETOOTH:
			result = CONNECTION_BLUETOOTH;
			break;

		case CODE_CONNECTION_OTHER:
			result = CONNECTION_OTHER;
			break;

		default:
			result = CONNECTION_OTHER;
			break;
		}

		return result;
	}

	/**
	 * Returns whether the current connection is Wi-Fi based or not.
	 * @return <code>true</code> if the current connection is Wi-Fi based, <code>false</code> otherwise.
	 */
	public boolean isConnectedInWifi() {
		String bearer = getBearer();
		if(bearer.equals(CONNECTION_WIFI))
			return true;
		else
			return false;
	}

	/**
	 * Returns whether a network connection is currently active.
	 * @return <code>true</code> if a connection is active, <code>false</code> otherwise.
	 */
	public boolean isConnected() {
		// Unlike getBearerCode, this ignores doze mode and can report true while getBearerCode
		// reports OFF.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns whether the current connection is mobile based.
	 * @return <code>true</code> if mobile connection active, <code>false</code> otherwise.
	 */
	public boolean isConnectedInMobile() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Any connected network other than Wi-Fi counts as mobile only when the telephony network
		// type is one of those listed; Ethernet on a phone with a cellular radio can therefore
		// read as mobile.
		if(info != null && info.isConnected() && info.getType() != ConnectivityManager.TYPE_WIFI) {
			switch (telephonyManager.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_LTE:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;

			default:
				return false;
			}
		}
		else {
			return false;
		}
	}

	String getWifiBssid() {
		if(wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getBSSID() != null)
			return String.valueOf(wifiManager.getConnectionInfo().getBSSID());
		else
			return null;
	}

	/**
	 * The locks are created once and reused; a lock already held is not acquired again, so
	 * repeated calls do not stack acquisitions.
	 */
	void acquireWakeLocks() {

		if(wifiLock == null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, context.getPackageName());
			else
				wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, context.getPackageName());

			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());
		}

		if(!wifiLock.isHeld())
			wifiLock.acquire();

		if(!wakeLock.isHeld())
			wakeLock.acquire();
	}

	/**
	 * Releasing in a loop drops every acquisition, and clearing the fields makes the next
	 * acquireWakeLocks create fresh locks.
	 */
	void releaseWakeLocks() {

		if(wifiLock != null) {
			while(wifiLock.isHeld()) {
				wifiLock.release();
			}

			wifiLock = null;
		}

		if(wakeLock != null) {
			while(wakeLock.isHeld()) {
				wakeLock.release();
			}

			wakeLock = null;
		}
	}

	/**
	 * Returns the confirmation state of the current network.
	 * @return NETWORK_CONFIRMED, NETWORK_UNKNOWN or NETWORK_FORBIDDEN.
	 */
	public int isCurrentNetworkConfirmed() {
		return isNetworkConfirmed(getBearerCode());
	}

	/**
	 * Wi-Fi (6) is checked against the current access point, so a result stored for one BSSID
	 * never applies to another.
	 */
	public int isNetworkConfirmed(int bearerCode) {
		if(bearerCode == 6) {
			return isCurrentWifiAPConfirmed();
		}
		else {
			Integer state = bearerConfirmations.get(bearerCode);
			return state != null ? state : NETWORK_UNKNOWN;
		}
	}

	public int isCurrentWifiAPConfirmed() {
		String ap = getWifiBssid();
		if(ap == null)
			return NETWORK_UNKNOWN;
		else {
			Integer state = wifiApConfirmations.get(ap);
			return state != null ? state : NETWORK_UNKNOWN;
		}
	}

	public void registerListener(ConnectionManagerListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void unregisterListener(ConnectionManagerListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Only one request runs at a time; further calls return at once while one is pending and get
	 * the result of that pending request through the listeners.
	 */
	public synchronized void confirmCurrentNetwork() {
		if(confirmationRequestId > -1)
			return;

		confirmationBearerCode = getBearerCode();

		if(confirmationBearerCode == 6) {
			confirmationWifiBssid = getWifiBssid();
			// Wi-Fi with no BSSID cannot be stored, so listeners get UNKNOWN (1) at once and no
			// request is sent.
			if(confirmationWifiBssid == null) {
				notifyConfirmationListeners(1);
				return;
			}
		}
		else
			confirmationWifiBssid = null;

		HSSRequestManager manager = HSSRequestManager.getInstance();
		// This object listens to the request manager only while a request is pending; each path
		// that ends the request unregisters it.
		manager.registerListener(this);
		confirmationRequestId = manager.addServiceRequest("IsNetworkConfirmed", null, requestParams.isAuthorizedNetworkRequest(), null);
	}

	private void notifyConfirmationListeners(int confirmationState) {
		// Listeners are called on a copy, so a listener can register or unregister during the
		// callback without changing the set while it is being walked.
		ArrayList<ConnectionManagerListener> listenersCopy = null;

		synchronized (listeners) {
			listenersCopy = new ArrayList<ConnectionManagerListener>(listeners);
		}

		for(ConnectionManagerListener listener : listenersCopy) {
			listener.onNetworkConfirmationUpdate(confirmationBearerCode, confirmationWifiBssid, confirmationState);
		}
	}

	@Override
	public void onHSSRequestComplete(int requestId, byte[] result, String filePath) {
		if(confirmationRequestId == requestId) {
			// If the network changed since the request was sent, the reply is dropped without
			// storing anything or notifying listeners. The pending request is cleared, so a later
			// confirmCurrentNetwork call sends a new request.
			if(confirmationBearerCode != getBearerCode() || 
					(confirmationBearerCode == 6 && !confirmationWifiBssid.equals(getWifiBssid()))) {
				HSSRequestManager.getInstance().unregisterListener(this);
				confirmationRequestId = -1;
				return;
			}

			// let see what has been done
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			try {
				parser = factory.newSAXParser();

				IsAuthorizedNetworkHandler handler = new IsAuthorizedNetworkHandler();
				parser.parse(new ByteArrayInputStream(result), handler);

				Boolean isConfirmed = handler.isConfirmed();
				// A null answer means the reply gave no decision; listeners get UNKNOWN and
				// nothing is stored, so a later call asks again.
				if(isConfirmed != null) {
					if(confirmationBearerCode == 6) {
						wifiApConfirmations.put(confirmationWifiBssid, isConfirmed ? NETWORK_CONFIRMED : NETWORK_FORBIDDEN);
					}
					else {
						bearerConfirmations.put(confirmationBearerCode, isConfirmed ? NETWORK_CONFIRMED : NETWORK_FORBIDDEN);
					}
					HSSRequestManager.getInstance().unregisterListener(this);
					confirmationRequestId = -1;
					notifyConfirmationListeners(isConfirmed ? NETWORK_CONFIRMED : NETWORK_FORBIDDEN);
				}
				else {
					HSSRequestManager.getInstance().unregisterListener(this);
					confirmationRequestId = -1;
					notifyConfirmationListeners(1);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				confirmationRequestId = -1;
				HSSRequestManager.getInstance().unregisterListener(this);
				notifyConfirmationListeners(1);
			} 
		}
	}

	@Override
	public void onHSSRequestError(int requestId, HSSError error) {
		if(confirmationRequestId == requestId) {
			confirmationRequestId = -1;
			HSSRequestManager.getInstance().unregisterListener(this);
			notifyConfirmationListeners(1);
		}
	}
}
