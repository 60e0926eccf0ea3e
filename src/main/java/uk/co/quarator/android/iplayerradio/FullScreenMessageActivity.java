/*
 * Shows a full-screen status message whose title and text come from a Status parcelable stored
 * under IntentKeys.STATUS. When the status carries an upgrade with a parseable store URL, the
 * upgrade title goes on the update button, which is made visible and opens that URL through an
 * ACTION_VIEW intent. On recreation the Status is read from the saved bundle instead of the
 * launching intent. onSaveInstanceState copies it back under the same key, so every later
 * recreation finds it.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import uk.co.quarator.android.iplayerradio.model.status.Status;
import uk.co.quarator.android.iplayerradio.model.status.Upgrade;
import uk.co.quarator.android.iplayerradio.util.Log;

public class FullScreenMessageActivity extends Activity {
    
    private static final String TAG = FullScreenMessageActivity.class.getName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        // A non-null savedInstanceState means the activity is being recreated, and
        // onSaveInstanceState has already put the Status in it under the same key.
        Bundle extras = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        setContentView(R.layout.fullscreen_error_message);
        
        final Status statusData = (Status) extras.getParcelable(IntentKeys.STATUS);
        ((TextView) findViewById(R.id.epic_fail_title)).setText(statusData.getTitle());
        ((TextView) findViewById(R.id.epic_fail_message)).setText(statusData.getMessage());
        
        final Button updateApp = (Button) findViewById(R.id.update_app_button);
        
        // finish() only asks for the activity to close; onCreate carries on and still sets up the
        // upgrade button below.
        if (statusData.isOn()) {
            finish();
        }
        
        final Upgrade upgrade = statusData.getUpgrade();
        
        if (upgrade != null) {
            final String url = upgrade.getStoreUrl();
            
            if (url != null) {
                // check url is valid before displaying the button
                try {
                    // The URL object is thrown away; it is built only so that a string
                    // java.net.URL cannot parse, such as one with no known protocol, lands in the
                    // catch block and leaves the button untouched.
                    new URL(url);
                    final Uri uri = Uri.parse(url);
                    if (uri != null) {
                        updateApp.setText(upgrade.getTitle());
                        updateApp.setVisibility(View.VISIBLE);
                        
                        updateApp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(launchBrowserIntent);
                            }
                        });
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "invalid store url: " + url);
                }
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads from the launching intent's extras rather than from a saved bundle, so the value
        // saved is always the one the activity was first started with.
        outState.putParcelable(IntentKeys.STATUS, getIntent().getExtras().getParcelable(IntentKeys.STATUS));
    }
}
