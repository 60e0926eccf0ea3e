package uk.co.quarator.android.iplayerradiov2.model.ids;

import android.os.Bundle;

public final class BundledIds {

    /**
     * Returns the string stored under the key, or "" when none is present.
     */
    public static String getIdString(Bundle args, String extra) {
        return args.getString(extra, "");
    }
}
