/*
 * Shows the iD sign-in screen. It locks phones to portrait, sets the title and close button, and
 * hands the launching intent to an AuthorizationClientView, which reports back through onSuccess
 * or onCancel; both close the activity. While the screen is open, it pauses the DownloadQueue
 * resolved from UserIdLookup and resumes it in onDestroy, so the pause covers the screen's whole
 * lifetime.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.UserIdLookup;
import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.DownloadQueue;
import uk.co.quarator.android.iplayerradiov2.util.OrientationUtils;
import uk.co.quarator.iDAuth.android.AuthorizationClientView;
import uk.co.quarator.iDAuth.android.AuthorizationListener;

/**
 * Creates an activity for providing a signing-in interface to the user.
 * 
 */
public class SignInActivity extends Activity implements AuthorizationListener
{
	private DownloadQueue	presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		OrientationUtils.lockPortraitOnPhones(this);
		setContentView(R.layout.activity_signin);
		TextView title = (TextView) findViewById(com.cytavex.hss.R.id.title);
		title.setText(R.string.bbc_id);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				SignInActivity.this.finish();
			}
		});

		((AuthorizationClientView) findViewById(R.id.authorization_client_view)).initialise(this, getIntent());

		presenter = UserIdLookup.resolveUserId(this);
		// Paired with presenter.resume() in onDestroy; removing either call leaves pause and
		// resume unbalanced.
		presenter.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		presenter.resume();
	}

	@Override
	public void onSuccess()
	{
		finish();
	}

	@Override
	public void onCancel()
	{
		finish();
	}
}
