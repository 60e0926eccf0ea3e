/*
 * Turns a config Status into the StatusInfo given to listeners, choosing the store link from the
 * AppStore.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.net.Uri;

import uk.co.quarator.android.iplayerradiov2.dataaccess.models.config.Status;

public class StatusInfoMapper {

    public static StatusListener.StatusInfo buildStatusInfo(Status status, AppStore appStore) {
        StatusListener.StatusInfo statusInfo = new StatusListener.StatusInfo();
        statusInfo.title = status.getTitle();
        statusInfo.message = status.getMessage();
        statusInfo.buttonText = status.getButtonText();
        statusInfo.uri = toUri(status, appStore);

        return statusInfo;
    }

    private static Uri toUri(Status status, AppStore store) {
        String uri = selectUri(status, store);
        return Uri.parse(uri);
    }

    /**
     * Amazon gets the Amazon URI, and every other AppStore value gets the Play URI.
     */
    private static String selectUri(Status status, AppStore store) {
        switch (store) {
            case Amazon:
                return status.getAmazonUri();

            default:
                return status.getPlayUri();
        }
    }
}
