/*
 * Wraps the auth details in an AuthorizationRequestParcel under the extra key that
 * AuthorizationClientView.initialise reads back, then starts the ActivityTarget's activity with an
 * explicit Intent.
 */
package uk.co.quarator.iDAuth.android;

import android.content.Context;
import android.content.Intent;

import uk.co.quarator.iDAuth.AuthDetails;
import uk.co.quarator.iDAuth.AuthCallback;

public class ActivityLauncher implements AuthCallback {
    private Context context;
    private ActivityTarget target;

    public ActivityLauncher(Context context, ActivityTarget target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public void onAuthDetails(AuthDetails authDetails) {
        Intent intent = new Intent();
        intent.setClass(this.context, this.target.getActivityClass());
        intent.putExtra("extra-token-request-parcel", new AuthorizationRequestParcel(authDetails));
        // The Context may not be an Activity, and starting an activity from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }
}
