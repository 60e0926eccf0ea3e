/*
 * Millisecond durations and byte sizes shared by the formatters; DAY is 86,400,000 ms and GB is
 * 1,073,741,824 bytes.
 */
package co.uk.miraria.downloader.format;

public class FormatUnit {

    public static int SECOND = 1000;
    public static int MINUTE = SECOND * 60;
    public static final int HOUR = MINUTE * 60;
    public static final long DAY = HOUR * 24;

    public static int MB = 1024 * 1024;
    public static int GB = 1024 * MB;

}
