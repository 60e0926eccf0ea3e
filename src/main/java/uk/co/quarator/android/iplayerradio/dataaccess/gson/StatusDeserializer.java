/*
 * Declares a class in the gson package with no members.
 */
package uk.co.quarator.android.iplayerradio.dataaccess.gson;

public class StatusDeserializer  {
}
