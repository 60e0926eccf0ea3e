/*
 * Holds one mutable double so that Stepper can change a value in place.
 */
package uk.co.quarator.android.iplayerradiov2.notice;

public class Scalar {

    private double value;

    public Scalar(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

}
