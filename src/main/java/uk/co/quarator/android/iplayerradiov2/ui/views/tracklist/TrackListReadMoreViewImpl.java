/*
 * Detail card for one track that inflates the track detail layout into itself and implements
 * TrackCardView. Each text setter (artist, track, contributors, record label) writes its text and
 * fades that view in. setTrackImage moves from the placeholder to the track image with the same
 * cross-fade the list rows use. The share button sends onHide to the VisibilityListener, and the
 * add-track button is exposed as FollowsActions.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.addbutton.AddTrackButton;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackCardView;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class TrackListReadMoreViewImpl extends RelativeLayout implements TrackCardView {

	private final ImageView placeholderImage;
	private ImageView trackImage;
	private final TextView artistText;
	private TextView trackText;
	private TextView contributorsText;
	private final TextView recordLabelText;
	private final AddTrackButton addTrackButton;
	private VisibilityListener listener;

	public TrackListReadMoreViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrackListReadMoreViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The findViewById calls below search the content inflated here, so they must come after
		// this line.
		LayoutInflater.from(context).inflate(R.layout.m_track_detail, this, true);

		artistText = (TextView) findViewById(R.id.artist);
		trackText = (TextView) findViewById(R.id.track);
		contributorsText = (TextView) findViewById(R.id.contributors);
		recordLabelText = (TextView) findViewById(R.id.record_label);

		placeholderImage = (ImageView) findViewById(R.id.image_placeholder);
		trackImage = (ImageView) findViewById(R.id.track_image);
		findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so clicks made before setCardActionListener
				// is called are ignored.
				if (TrackListReadMoreViewImpl.this.listener != null) {
					TrackListReadMoreViewImpl.this.listener.onHide();
				}
			}
		});

		// This divider is always hidden on the card.
		findViewById(R.id.vertical_div_1).setVisibility(View.GONE);

		addTrackButton = new AddTrackButton((ViewGroup) findViewById(R.id.add_track_button));

	}

	@Override
	public void setCardActionListener(VisibilityListener listener) {
		this.listener = listener;
	}

	@Override
	public void setArtist(String artist) {
		artistText.setText(artist);
		// The fade runs after setText, so the view fades in with the new text already in place.
		ViewUtils.fadeIn(this.artistText);
	}

	@Override
	public void setTrack(final String track) {
		trackText.setText(track);
		ViewUtils.fadeIn(this.trackText);
	}

	@Override
	public void setTrackImage(final BitmapHolder bitmap) {
		if (bitmap != null) {
			trackImage.setVisibility(View.VISIBLE);
			// Alpha 0 keeps the new bitmap hidden until ViewUtils.crossFade moves from the
			// placeholder to it.
			trackImage.setAlpha(0);
			trackImage.setImageBitmap(bitmap.getBitmap());
			ViewUtils.crossFade(placeholderImage, trackImage, View.INVISIBLE);
		} else {
			// A null bitmap shows the placeholder instead.
			showPlaceholderImage();
		}
	}

	/**
	 * Public reset to the placeholder: running fades are cancelled so none can later reveal the
	 * cleared track image, the bitmap is cleared and the placeholder is restored at full opacity.
	 */
	public void showPlaceholderImage() {
		trackImage.animate().cancel();
		trackImage.setVisibility(View.INVISIBLE);
		trackImage.setImageBitmap(null);
		placeholderImage.animate().cancel();
		placeholderImage.setAlpha(1f);
		placeholderImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void setContributors(String contributors) {
		contributorsText.setText(contributors);
		ViewUtils.fadeIn(this.contributorsText);
	}

	@Override
	public void setRecordReleaseDetails(String recordLabel) {
		recordLabelText.setText(recordLabel);
		ViewUtils.fadeIn(this.recordLabelText);
	}

	@Override
	public FollowsActions getAddTrackButton() {
		return addTrackButton;
	}
}
