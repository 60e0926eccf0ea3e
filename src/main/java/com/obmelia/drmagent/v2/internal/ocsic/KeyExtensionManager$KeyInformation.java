/*
 * Carries a key lookup result (DRM header, encryption method, IV) as public mutable fields, with
 * value equality over all three.
 */
package com.obmelia.drmagent.v2.internal.ocsic;

import java.util.Arrays;

/**
 * The key information for a resource
 */
public class KeyExtensionManager$KeyInformation {

	/**
	 * The DRM header associated
	 */
	public byte [] drmHeader;
	
	/**
	 * The encryption method
	 */
	public String encryptionMethod;
	
	/**
	 * The calculated IV
	 */
	public byte [] iv;
	
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof KeyExtensionManager$KeyInformation)) return false;

        final KeyExtensionManager$KeyInformation that = (KeyExtensionManager$KeyInformation) o;

        // Arrays.equals compares byte contents, and two null arrays count as equal.
        if (!Arrays.equals(drmHeader, that.drmHeader)) return false;
        if (encryptionMethod != null ? !encryptionMethod.equals(that.encryptionMethod) : that.encryptionMethod != null)
            return false;
        if (!Arrays.equals(iv, that.iv)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields as equals, in a different order, so equal instances hash
        // alike; changing a field after hashing changes the hash.
        int result = iv != null ? Arrays.hashCode(iv) : 0;
        result = 31 * result + (drmHeader != null ? Arrays.hashCode(drmHeader) : 0);
        result = 31 * result + (encryptionMethod != null ? encryptionMethod.hashCode() : 0);
        return result;
    }

    
}
