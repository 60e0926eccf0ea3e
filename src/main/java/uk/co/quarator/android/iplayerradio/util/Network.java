package uk.co.quarator.android.iplayerradio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 
 * Class that checks the state of device network connection
 *
 */
public class Network 
{
	private Context mContext;
	
	/**
	 * 
	 * @param context Application Context
	 */
	public Network(Context context)
	{
		mContext = context;
	}
	
	/**
	 * @return true if device is connected by wifi
	 */
	public boolean isOnWifi()
	{
		NetworkInfo networkInfo = null;
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (connectivityManager != null){
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			// CONNECTING counts as on wifi, so this can return true before traffic can flow.
			if (networkInfo.getState() == NetworkInfo.State.CONNECTING || networkInfo.getState() == NetworkInfo.State.CONNECTED){
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * @return true if there is active network connection
	 */
	public boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts any active network, even one that is not connected yet; isOnline also checks
		// connected and available.
		return activeNetworkInfo != null;
	}
	
	public boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo == null)
			return false;
		if (!networkInfo.isConnected())
			return false;
		if (!networkInfo.isAvailable())
			return false;
		return true;
	}
	
	 /**
     * This method is to find whether the device supports mobile data or not.
     * @return - true if device supports mobile data otherwise false. 
     */
    static  public boolean isMobileDataSupported(Context context) {
    	boolean mobileDataSupported = false; 
        
    	ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
         
        if(mobile !=null)
        	mobileDataSupported=true;
        
        return mobileDataSupported;
    }
}
