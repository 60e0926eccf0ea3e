/*
 * Formats a byte count as megabytes of 1,048,576 bytes each, using the default locale's number
 * format.
 */
package uk.co.quarator.android.iplayerradiov2.ui.common;

import java.math.RoundingMode;
import java.text.NumberFormat;

public final class SizeFormatter {

    public static String formatMegabytes(final long bytes) {
        float size = (bytes / (1024f * 1024f));

        NumberFormat format = NumberFormat.getInstance();
        // From 10 MB up it shows whole numbers, and below that one decimal, both rounded up. For
        // example, 1,100,000 bytes is about 1.049 and prints 1.1, while 15.2 MB prints 16.
        if (size >= 10f) {
            format.setMaximumFractionDigits(0);
            format.setMinimumFractionDigits(0);
            format.setRoundingMode(RoundingMode.CEILING);
        } else {
            format.setMaximumFractionDigits(1);
            format.setMinimumFractionDigits(1);
            format.setRoundingMode(RoundingMode.CEILING);
        }

        return format.format(size);
    }

}
