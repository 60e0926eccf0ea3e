/*
 * Changes a Scalar in place: its first applyStep multiplies by 1.2, and every later call divides
 * by 3.0.
 */
package uk.co.quarator.android.iplayerradiov2.notice;

public class Stepper {

    private int stepCount;

    public Stepper() {
        stepCount = 0;
    }

    public void applyStep(Scalar n) {
        if (stepCount == 0) {
            n.setValue(n.getValue() * 1.2);
        } else {
            n.setValue(n.getValue() / 3.0);
        }
        stepCount++;
    }

}
