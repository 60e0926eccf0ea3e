/*
 * Contract for objects that can report a string identifying them uniquely.
 */
package uk.co.quarator.android.iplayerradiov2.model;

public interface UniqueId {

    String getUniqueId();
    
}
