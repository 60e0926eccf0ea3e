/*
 * Turns a stats URL into its offline form by appending "&xco=0"; a null URL gives null.
 */
package bbc.beacon.android;

final class StatsUrlMakerUtil {

	private static final String OFFLINE = "&xco=0";
	private static final String OFFLINE_PARAM = "xco";
	private static final String OFFLINE_VALUE = "0";
	
	private StatsUrlMakerUtil(){
		super();
	}
	
	static String offlineUrl(final String onlineUrl){
		
		String result = null;
		
		if(onlineUrl != null){
			result = onlineUrl + OFFLINE;
		}
		
		return result;
	}
}
