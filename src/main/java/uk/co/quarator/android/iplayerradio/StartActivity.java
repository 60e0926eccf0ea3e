/*
 * Shows a start screen with two handlers, and each opens StationsActivity and then finishes this
 * activity so that Back does not return here. The second handler also adds a true boolean extra.
 * onCreate records the application in AppInfo.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import uk.co.quarator.android.iplayerradio.util.AppInfo;

public class StartActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.start_screen);
        AppInfo.setApplication(getApplication());        
    }
    
    public void onStartClicked(View startButton) {
        Intent i = new Intent(getApplicationContext(), StationsActivity.class); 
        startActivity(i);
        finish();
    }
    
    
    public void onStartWithBugSenseClicked(View startButton) {
        Intent i = new Intent(getApplicationContext(), StationsActivity.class);
        i.putExtra("BugSense", true);
        startActivity(i);
        finish();
    }
}
