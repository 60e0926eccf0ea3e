package com.obmelia.drmagent.v2;

import java.util.Date;

/**
 * This object holds the information about the content's DRM rights.
 * An instance of this object is returned as a result of {@link DRMContent#getDRMRights()} operation.
 */
public class DRMRights {
    /**
     * The kinds of rights state that DRMRights can report.
     */
    public enum DRMRightsType {
        VALID,
        NO_RIGHTS,
        RIGHTS_IN_FUTURE,
        EXPIRED,
        UNTRUSTED_TIME,
        RIGHTS_ON_DEMAND,
        UNKNOWN
    }

    // Private data members
    private DRMRightsType mDRMRightsType;
    // The DRMRights end date or null if not a range based rights or does not have an end date
    private Date mEndDate;
    // The DRMRights start date or null if not a range based rights or does not have an start date
    private Date mStartDate;

    /**
     * Use this constructor for "simple" rights
     * @param aDRMRightsType The type of the rights
     */
    public DRMRights(final DRMRightsType aDRMRightsType) {
        // Leaves both dates null, so getStartDate and getEndDate return null for rights built this
        // way.
        mDRMRightsType = aDRMRightsType;
    }

    /**
     * Use this constructor for range-based rights
     * @param aDRMRightsType The type of the rights
     */
    public DRMRights(final DRMRightsType aDRMRightsType, final Date aStartDate, final Date aEndDate) {
        // Either date may be null when the range has no start or no end.
        mDRMRightsType = aDRMRightsType;
        mEndDate = aEndDate;
        mStartDate = aStartDate;
    }

    /**
     * Returns the DRMRights start date or null if not a range based rights or does not have a start date
     * @return mStartDate The start date for these rights
     */
    public Date getStartDate() {
        return mStartDate;
    }

    /**
     * Returns the DRMRights end date or null if not a range based rights or does not have an end date
     * @return mEndDate The end date for these rights
     */
    public Date getEndDate() {
        return mEndDate;
    }

    /**
     * Returns the rights type passed to the constructor, which may be null if the caller passed
     * null.
     */
    public DRMRightsType getDRMRightsType() {
        return mDRMRightsType;
    }

}
