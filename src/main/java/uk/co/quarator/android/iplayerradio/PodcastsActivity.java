package uk.co.quarator.android.iplayerradio;

import android.os.Bundle;

public class PodcastsActivity extends RadioNavActionBarActivity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout; navigation comes from RadioNavActionBarActivity.
        setContentView(R.layout.podcasts);
    }
}
