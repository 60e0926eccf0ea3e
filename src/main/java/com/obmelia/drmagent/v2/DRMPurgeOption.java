/*
 * Ranges from everything down to pooled objects, cached media, licenses, or expired licenses only.
 */
package com.obmelia.drmagent.v2;

/**
 * What {@link DRMAgent#cleanup(DRMPurgeOption)} removes.
 */
public enum DRMPurgeOption {
    ALL,
    POOLED_OBJECT_INSTANCES,
    CACHED_MEDIA,
    LICENSES,
    EXPIRED_LICENSES
}
