package uk.co.quarator.android.iplayerradiov2.ui.views.fling;

/**
 * Keeps recent velocity samples and reports the one with the largest magnitude.
 */
public final class VelocityTracker2 {

    // NB: This doesn't use the device's timestamps.
    private double[] samples = new double[2];
    private int writeIndex = 0;
    private int count = 0;

    public void addSample(double movedDpx) {
        // count saturates at the buffer size. Once full, the oldest sample is overwritten in ring
        // order.
        if (count < samples.length) {
            count++;
        }
        samples[writeIndex] = movedDpx;
        writeIndex = (writeIndex + 1) % samples.length;
    }


    /**
     * @return the sample with the largest magnitude, or 0 if there are no samples.
     */
    public double getPeakVelocity() {

        final int sampleCount = count;

        double peakVelocity = 0;
        if(sampleCount != 0 ) {
            for (int i = 0; i < sampleCount; i++) {
                double sample = samples[i];
                if (Math.abs(sample) > Math.abs(peakVelocity)) {
                    peakVelocity = sample;
                }
            }
        }
        return peakVelocity;


    }

    /**
     * Old values are left in the array, but count hides them from getPeakVelocity.
     */
    public void reset() {
        count = 0;
        writeIndex = 0;
    }
}
