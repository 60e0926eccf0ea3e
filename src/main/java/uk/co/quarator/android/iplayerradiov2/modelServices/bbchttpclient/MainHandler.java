/*
 * Posts a Runnable to run later; the request task routes both its network results through it.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.bbchttpclient;

public interface MainHandler {
    void post(Runnable runnable);
}
