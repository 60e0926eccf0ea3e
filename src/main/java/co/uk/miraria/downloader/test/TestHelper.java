/*
 * Holds a static testing flag that the test base classes set and clear.
 */
package co.uk.miraria.downloader.test;

public class TestHelper {

    private static boolean TESTING = false;

    public static void setTesting(boolean testing) {
        TESTING = testing;
    }

    public static boolean isTesting() {
        return TESTING;
    }
}
