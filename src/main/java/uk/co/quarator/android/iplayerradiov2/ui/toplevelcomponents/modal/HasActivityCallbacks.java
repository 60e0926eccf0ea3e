/*
 * Lets collaborators reach a component's lifecycle listener registry without knowing its class.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal;

public interface HasActivityCallbacks {
    ActivityCallbacks getActivityCallbacks();
}
