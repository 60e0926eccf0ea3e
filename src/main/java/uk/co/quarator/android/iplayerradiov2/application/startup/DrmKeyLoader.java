/*
 * Runs a licence check when the downloads resource flag is on and records the outcome in a flag.
 * initialise returns the flag as it stands when the method returns. If the listener is called only
 * after check returns, the returned value is the earlier one, and a later call sees the update.
 */
package uk.co.quarator.android.iplayerradiov2.application.startup;

import android.content.Context;

import bbc.co.uk.mobiledrm.v3.download.LicenceCheck;
import bbc.co.uk.mobiledrm.v3.hss.AssetBytesReader;
import bbc.co.uk.mobiledrm.v3.hss.HssLicenceCheckerBuilder;

import uk.co.quarator.android.iplayerradio.R;

public final class DrmKeyLoader {

    /**
     * Written by the licence check listener, or set to false when downloads are off.
     */
    private boolean loaded = false;

    private boolean isDownloadsEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.episode_downloads_enabled);
    }

    public boolean initialise(Context context) {
        if (isDownloadsEnabled(context)) {
            new HssLicenceCheckerBuilder(context)
                    .setLicenceKeySource(
                            new AssetBytesReader(context,
                                    context.getString(R.string.buydrm_application_key_filename))
                    )
                    .build()
                    .check(new LicenceCheck.Listener() {
                        @Override
                        public void onSuccess() {
                            loaded = true;
                        }

                        @Override
                        public void onFailure(LicenceCheck.Failure error) {
                            loaded = false;
                        }
                    });
        } else {
            // With downloads disabled the result is always false.
            loaded = false;
        }

        return loaded;
    }

}
