package uk.co.quarator.android.iplayerradio.view;

import android.content.Context;
import android.content.Intent;

import uk.co.quarator.android.iplayerradio.FullScreenMessageActivity;
import uk.co.quarator.android.iplayerradio.IntentKeys;
import uk.co.quarator.android.iplayerradio.model.status.Status;

/**
 * Shows the app status message (the app is off, or must be upgraded) full screen, in
 * FullScreenMessageActivity.
 */
public class FullScreenWarning {

    private final Context mContext;
    private final Status mStatus;

    public FullScreenWarning(Context context, Status status) {
        mContext = context;
        mStatus = status;
    }

    public void show() {
        Intent intent = new Intent(mContext, FullScreenMessageActivity.class);
        intent.putExtra(IntentKeys.STATUS, mStatus);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
