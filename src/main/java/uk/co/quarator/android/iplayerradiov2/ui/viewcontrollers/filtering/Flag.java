/*
 * Boolean marker that starts active and that deactivate switches off.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering;

public final class Flag
{
    public boolean active = true;

    public boolean isActive()
    {
        return active;
    }

    public void deactivate()
    {
        this.active = false;
    }
}
