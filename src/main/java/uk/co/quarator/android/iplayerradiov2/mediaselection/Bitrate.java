/*
 * Wraps a bitrate held in kilobits per second, with value equality on that number and a conversion
 * to bits per second.
 */
package uk.co.quarator.android.iplayerradiov2.mediaselection;

public class Bitrate {

    private static int DEFAULT_KBPS = 65536;

    /**
     * UNLIMITED is a Bitrate of 65536 kbps and compares like any other Bitrate.
     */
    public static Bitrate UNLIMITED = new Bitrate(DEFAULT_KBPS);

    public static Bitrate of(int bitrateKbps) {
        return new Bitrate(bitrateKbps);
    }

    private int kbps;

    private Bitrate(int bitrateKbps) {
        kbps = bitrateKbps;
    }

    public int getBitsPerSecond() {
        // Uses a decimal kilo: 128 kbps gives 128 * 1000 = 128000.
        return getKbps() * 1000;
    }

    public int getKbps() {
        return kbps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Bitrate bitrate = (Bitrate) o;

        if (kbps != bitrate.kbps) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return kbps;
    }
}
