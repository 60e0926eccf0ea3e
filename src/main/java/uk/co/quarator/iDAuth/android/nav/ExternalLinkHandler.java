package uk.co.quarator.iDAuth.android.nav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Open urls whose fragment contains "external" in the platform browser.
 * Otherwise, do nothing and let the WebView handle it itself.
 */
public final class ExternalLinkHandler implements UrlHandler {

    private Context context;

    public ExternalLinkHandler(Context context) {
        this.context = context;
    }

    @Override
    public boolean handleUrl(String url) {
        // Only a URL whose fragment contains "external" opens in the platform browser. A malformed
        // URL or one with no fragment returns false, so the WebView loads it itself.
        try {
            URL linkUrl = new URL(url);
            if (linkUrl.getRef() != null && linkUrl.getRef().contains("external")) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
        } catch (MalformedURLException ignored) {
        }
        return false;
    }

}
