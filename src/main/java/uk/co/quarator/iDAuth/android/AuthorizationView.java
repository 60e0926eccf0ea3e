package uk.co.quarator.iDAuth.android;

import uk.co.quarator.iDAuth.callback.AuthCallback;
import uk.co.quarator.iDAuth.callback.ErrorCallback;

public interface AuthorizationView {
    void load(String accountUrl, String accountId, AuthCallback authCallback, ErrorCallback errorCallback);

    void onFailure();

    void onSuccess();
}
