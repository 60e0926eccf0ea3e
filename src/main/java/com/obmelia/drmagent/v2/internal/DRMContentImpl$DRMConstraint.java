/*
 * Holds one rights constraint's values, each starting at -1 before being set, and turns the
 * integer nativeRightsStatus into a DRMRights.DRMRightsType.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMRights;

class DRMContentImpl$DRMConstraint {
	private int nativeRightsStatus = -1;
    DRMRights.DRMRightsType rightsStatus = DRMRights.DRMRightsType.UNKNOWN;

    private long count = -1;
    
    long startDate = -1;
    long endDate = -1;
    private long interval = -1;
    
    private long timer = -1;

    private long timedCount = -1;
    private long accumDuration = -1;

    
    /**
     * Reads nativeRightsStatus at call time, so that field needs filling first. Codes 1 to 6 map
     * to a rights type, for example 4 gives EXPIRED. Any other code, including the initial -1,
     * gives UNKNOWN.
     */
    final void setRightsStatus() {

        switch( nativeRightsStatus ) {
        case 2:
            rightsStatus = DRMRights.DRMRightsType.VALID;
            break;

        case 3:
            rightsStatus = DRMRights.DRMRightsType.RIGHTS_IN_FUTURE;
            break;

        case 4:
            rightsStatus = DRMRights.DRMRightsType.EXPIRED;
            break;

        case 5:
            rightsStatus = DRMRights.DRMRightsType.UNTRUSTED_TIME;
            break;

        case 6:
            rightsStatus = DRMRights.DRMRightsType.RIGHTS_ON_DEMAND;
            break;

        case 1:
            rightsStatus = DRMRights.DRMRightsType.NO_RIGHTS;
            break;

        default:
            rightsStatus = DRMRights.DRMRightsType.UNKNOWN;
            break;
        }
    }
}
