/*
 * Decides whether the current bearer, read from the connection manager singleton, satisfies a bit
 * mask of network constraints. HSSConnectionManager.initialize must have run first, because
 * getInstance is dereferenced without a null check.
 */
package com.cytavex.hss;

public class HSSConstraintsChecker {
			
	/** wi-fi connection constraint */
	public static final int CONSTRAINT_WIFI = 0x01;

	/** 3g connection constraint */
	public static final int CONSTRAINT_3G = 0x02;

	/** 4g connection constraint */
	public static final int CONSTRAINT_4G = 0x04;

	/** no constraint */
	public static final int CONSTRAINT_NONE = 0x00;

	/** download whatever the network */
	public static final int CONSTRAINT_ALLOW_ALL = 0x08;

	static boolean meetsConstraints(int constraints) {
		boolean result = false;
		int bearerCode = HSSConnectionManager.getInstance().resolveBearerCode(null);

		// NONE and ALLOW_ALL are compared by exact value, so these masks only need a connected
		// bearer; a mix such as 0x09 (ALLOW_ALL plus WIFI) takes the bit test branch instead.
		if(constraints == HSSConstraintsChecker.CONSTRAINT_NONE || constraints == HSSConstraintsChecker.CONSTRAINT_ALLOW_ALL) {
			HSSLog.d("HSSDownloadManager", "allow all or none constraints, so met");
			result = (bearerCode != HSSConnectionManager.CODE_CONNECTION_OFF);
		}
		else {
			HSSLog.d("HSSDownloadManager", "check constraints, bearer is "+bearerCode+" and constraints "+constraints);
			switch (bearerCode) {
			case HSSConnectionManager.CODE_CONNECTION_WIFI:
				result = ((constraints & HSSConstraintsChecker.CONSTRAINT_WIFI) != 0);
				break;

			// CDMA counts as 3G, e.g. mask 0x03 on CDMA gives 0x03 & 0x02 = 2, so the constraint
			// is met.
			case HSSConnectionManager.CODE_CONNECTION_CDMA:
			case HSSConnectionManager.CODE_CONNECTION_3G:
				result = ((constraints & HSSConstraintsChecker.CONSTRAINT_3G) != 0);
				break;

			case HSSConnectionManager.CODE_CONNECTION_LTE:
				result = ((constraints & HSSConstraintsChecker.CONSTRAINT_4G) != 0);
				break;

			// GPRS, EDGE, WiMAX, Ethernet, Bluetooth, other and off never meet a bit-tested mask.
			default:
				result = false;
				break;
			}
		}

		return result;
	}
	
}
