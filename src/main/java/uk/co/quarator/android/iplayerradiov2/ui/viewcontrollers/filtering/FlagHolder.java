/*
 * Hands out a fresh active Flag on each call, deactivating the previously issued one first.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.filtering;

public final class FlagHolder
{
    Flag current = new Flag();

    public Flag flag()
    {
        reset();

        current = new Flag();

        return current;
    }

    public void reset()
    {
        current.deactivate();
    }
}
