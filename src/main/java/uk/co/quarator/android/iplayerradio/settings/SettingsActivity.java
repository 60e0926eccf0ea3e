package uk.co.quarator.android.iplayerradio.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.downloads.model.DownloadQueueSharedPrefHelper;

/**
 * The app's settings: whether podcasts download only over Wi-Fi (opened when a download waits
 * for a Wi-Fi connection).
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        final DownloadQueueSharedPrefHelper downloadPrefs = new DownloadQueueSharedPrefHelper(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CheckBox wifiOnly = new CheckBox(this);
        wifiOnly.setText(R.string.settings_download_wifi_only);
        wifiOnly.setChecked(downloadPrefs.getWifiOnly());
        wifiOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                downloadPrefs.setWifiOnly(isChecked);
            }
        });
        layout.addView(wifiOnly);
        setContentView(layout);
    }
}
