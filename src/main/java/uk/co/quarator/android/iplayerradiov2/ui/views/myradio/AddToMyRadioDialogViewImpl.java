/*
 * Dialog body with two rows, favourite and follow, each a container with a title, a subtitle and a
 * checkbox. setFavourited and setFollowed change a row's background between two greys, its title
 * string and its checkbox visibility together. The follow row and the spacer above it start hidden
 * until setFollowVisibility(true). Click listeners go on the row containers, and setLabels fills
 * the subtitles.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.myradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeActionsView;

public class AddToMyRadioDialogViewImpl extends LinearLayout implements ProgrammeActionsView {

	private final int mediumGreyColor;
	private final int backgroundGreyColor;
	private final View favouriteCheckbox;
	private final View followCheckbox;

	public AddToMyRadioDialogViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddToMyRadioDialogViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		LayoutInflater.from(context).inflate(R.layout.add_to_my_radio_dialog, this, true);
		// The two colours are resolved once here and reused by setFavourited and setFollowed.
		mediumGreyColor = getResources().getColor(R.color.med_grey);
		backgroundGreyColor = getResources().getColor(R.color.background_grey);

		favouriteCheckbox = findViewById(R.id.favourite_checkbox);
		followCheckbox = findViewById(R.id.follow_checkbox);

		// The follow row and its spacer start GONE, so only the favourite row shows until a caller
		// asks for both.
		setFollowVisibility(false);
	}

	@Override
	public void setFavouriteClickListener(OnClickListener listener) {
		// Attached to the container, so a tap anywhere in the row fires it, and each call replaces
		// the one before.
		findViewById(R.id.favourite_container).setOnClickListener(listener);
	}

	@Override
	public void setFollowClickListener(OnClickListener listener) {
		findViewById(R.id.follow_container).setOnClickListener(listener);
	}

	@Override
	public void setLabels(String favouriteLabel, String followingLabel) {
		TextView favouriteSubtitle = (TextView) findViewById(R.id.favourite_subtitle);
		TextView followingSubtitle = (TextView) findViewById(R.id.following_subtitle);

		favouriteSubtitle.setText(favouriteLabel);
		followingSubtitle.setText(followingLabel);
	}

	@Override
	public void setFollowVisibility(boolean visibile) {
		// The spacer is removed together with the row, so hiding the follow row leaves no gap
		// behind the favourite row.
		findViewById(R.id.my_radio_dialog_middle_spacer).setVisibility(visibile ? VISIBLE : GONE);
		findViewById(R.id.follow_container).setVisibility(visibile ? VISIBLE : GONE);
	}

	@Override
	public void setFavourited(boolean favourited) {
		// Selected rows get medium grey and unselected rows get the background grey.
		findViewById(R.id.favourite_container).setBackgroundColor(favourited ? mediumGreyColor : backgroundGreyColor);
		((TextView) findViewById(R.id.favourite_title)).setText(favourited ? R.string.add_to_my_radio_favourite_title_active
				: R.string.add_to_my_radio_favourite_title_inactive);
		// INVISIBLE keeps the checkbox's space, so the title and subtitle do not move when the
		// state changes.
		favouriteCheckbox.setVisibility(favourited ? VISIBLE : INVISIBLE);
	}

	@Override
	public void setFollowed(boolean followed) {
		findViewById(R.id.follow_container).setBackgroundColor(followed ? mediumGreyColor : backgroundGreyColor);
		((TextView) findViewById(R.id.following_title)).setText(followed ? R.string.add_to_my_radio_follow_title_active
				: R.string.add_to_my_radio_follow_title_inactive);
		// Same rule as the favourite row: the space is kept so the row layout stays still.
		followCheckbox.setVisibility(followed ? VISIBLE : INVISIBLE);
	}
}
