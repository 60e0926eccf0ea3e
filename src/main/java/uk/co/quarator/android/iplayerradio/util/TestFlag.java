/*
 * Declares an empty class with no fields or methods.
 */
package uk.co.quarator.android.iplayerradio.util;

public class TestFlag {

}
