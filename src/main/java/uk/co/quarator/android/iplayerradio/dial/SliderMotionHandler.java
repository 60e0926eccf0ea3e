package uk.co.quarator.android.iplayerradio.dial;

/**
 * Lets a view tell the slider when the user is interacting
 * with it.
 *
 */
public interface SliderMotionHandler {

    public void startControl();

    /**
     * deltaPos is in slider track units, not pixels.
     */
    public void controlledMove(int deltaPos);

    public void endControl();

    public int getNotchDistance();
}
