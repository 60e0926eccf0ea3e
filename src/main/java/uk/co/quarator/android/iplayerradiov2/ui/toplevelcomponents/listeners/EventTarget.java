/*
 * Empty marker interface; implementing it adds no methods to a type.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners;

public interface EventTarget {

}
