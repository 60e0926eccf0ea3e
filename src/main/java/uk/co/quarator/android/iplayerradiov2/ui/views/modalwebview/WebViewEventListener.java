/*
 * Receives a URL and returns a boolean on overriding its loading.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.modalwebview;

public interface WebViewEventListener {

    boolean shouldOverrideUrl(String url);

}
