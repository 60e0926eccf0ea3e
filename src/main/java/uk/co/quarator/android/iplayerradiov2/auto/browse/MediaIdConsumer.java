/*
 * Callback that receives one MediaId.
 */
package uk.co.quarator.android.iplayerradiov2.auto.browse;

public interface MediaIdConsumer {
    void accept(MediaId mediaId);
}
