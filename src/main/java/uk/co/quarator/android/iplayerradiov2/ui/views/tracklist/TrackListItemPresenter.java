/*
 * Wraps one inflated track row. It looks up the row's image, text and label views once and
 * implements TrackListPresenter: setting artist and track text, switching between a placeholder
 * and the track image, and driving a status label. It also stores a tag object, which
 * TrackListActions reads back as the row's controller. It forwards share-button clicks to a
 * VisibilityListener as onHide and row clicks as onShow.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.addbutton.AddTrackButton;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.follows.FollowsActions;
import uk.co.quarator.android.iplayerradiov2.ui.e.tracklist.TrackListPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.listeners.VisibilityListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextBloxLayout;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.indexing.IndexMatcher;

class TrackListItemPresenter implements TrackListPresenter {

	/**
	 * Ids of the secondary text lines, passed to the text panel as its line-reduction delegate.
	 */
	private static final int[] TEXT_IDS = { R.id.h2, R.id.h3 };
    private final IndexMatcher maxLineReducer = new IndexMatcher(TEXT_IDS);
	private ImageView trackImage;
	private final ImageView placeholderImage;
	private TextView titleText;
	private TextView subtitleText;
	private TextBloxLayout textPanel;
	private final TextView specialLabel;
	private final AddTrackButton addTrackButton;
	private Object tag;
	private final Resources resources;
	private VisibilityListener cardActionListener;

	TrackListItemPresenter(ViewGroup itemView) {
        this.resources = itemView.getResources();
		trackImage = (ImageView)itemView.findViewById(R.id.track_image);
		placeholderImage = (ImageView)itemView.findViewById(R.id.image_placeholder);
		titleText = (TextView)itemView.findViewById(R.id.h1);
		this.subtitleText = (TextView)itemView.findViewById(R.id.h3);
		textPanel = (TextBloxLayout)itemView.findViewById(R.id.text_panel);
		specialLabel = (TextView)itemView.findViewById(R.id.special_label);

		// The divider in this row is always hidden.
		itemView.findViewById(R.id.vertical_div).setVisibility(View.GONE);

		addTrackButton = new AddTrackButton((ViewGroup)itemView.findViewById(R.id.add_track_icon));

		// The share button sends onHide and a tap anywhere else on the row sends onShow; both are
		// ignored while no listener is set.
		itemView.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                if (cardActionListener != null) {
                    cardActionListener.onHide();
                }
			}
		});
        itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (cardActionListener != null) {
                    cardActionListener.onShow();
                }
            }
        });
        titleText.setTextColor(resources.getColor(R.color.off_white));

        setupTextPanel();
    }

    private void setupTextPanel() {
        configureTextPanel(textPanel);
        textPanel.setMaxLineReduceDelegate(maxLineReducer);
    }

    @Override
	public void setCardActionListener(VisibilityListener listener) {
		this.cardActionListener = listener;
	}


    private void configureTextPanel(TextBloxLayout textPanel) {
    }

    @Override
	public void onTrackIdSelected(String trackLabel) {
		subtitleText.setVisibility(View.VISIBLE);
		subtitleText.setText(trackLabel);
	}

	@Override
	public void onContributorsSelected(String artistLabel) {
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(artistLabel);
	}

    @Override
    public FollowsActions getAddTrackButton() {
		return addTrackButton;
    }

	@Override
	public Object getTrack() {
		return tag;
	}

	@Override
	public void onItemSelected(Object trackItemController) {
		// Stored as it is; TrackListActions casts whatever is stored here to TrackItemController.
		this.tag = trackItemController;
	}

	@Override
	public void onImageLoaded(BitmapHolder bitmap) {
        if(bitmap != null) {
            trackImage.setVisibility(View.VISIBLE);
            // Starting at alpha 0 keeps the new bitmap hidden until ViewUtils.crossFade moves from
            // the placeholder to it.
            trackImage.setAlpha(0);
            trackImage.setImageBitmap(bitmap.getBitmap());
            ViewUtils.crossFade(placeholderImage, trackImage, View.INVISIBLE);
        } else {
            // A null holder falls back to the placeholder state.
            refresh();
        }
	}

	@Override
	public void onImageRequested(BitmapHolder bitmapHolder) {
		if(bitmapHolder != null) {
			// Both animations are cancelled first so that a running cross-fade cannot change alpha
			// or visibility after the image is shown here at full opacity with no fade.
			placeholderImage.animate().cancel();
			placeholderImage.setAlpha(1f);
			placeholderImage.setVisibility(View.INVISIBLE);

			trackImage.animate().cancel();
			trackImage.setImageBitmap(bitmapHolder.getBitmap());
			trackImage.setAlpha(1f);
			trackImage.setVisibility(View.VISIBLE);
		} else {
			refresh();
		}
	}

	@Override
	public void refresh() {
		// Returns the row to the placeholder state: animations are cancelled, the bitmap is
		// cleared and the placeholder is restored to full opacity, so no image from an earlier
		// bind stays visible.
		trackImage.animate().cancel();
		trackImage.setVisibility(View.INVISIBLE);
		trackImage.setImageBitmap(null);

		placeholderImage.animate().cancel();
		placeholderImage.setAlpha(1f);
		placeholderImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void start() {
		specialLabel.setText("");
		specialLabel.setVisibility(View.GONE);
	}

	@Override
	public void stop() {
		// Clears the label text through onRetryPressed and then shows the label again, leaving it
		// visible but empty until onPositionSelected or onAddTrackPressed sets its text.
		onRetryPressed();
	    specialLabel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPositionSelected(int index) {
		// Below 1 gives just_now, above 60 gives over_an_hour_ago, and anything else gives
		// minutes_ago formatted with the index; e.g. 0 gives just_now, 5 gives minutes_ago with 5,
		// and 61 gives over_an_hour_ago. Only the text changes, not the label's visibility.
		String text = "";
		if (index < 1) {
			text = resources.getString(R.string.just_now);
		} else if (index > 60) {
			text = resources.getString(R.string.over_an_hour_ago);
		} else {
			text = resources.getString(R.string.minutes_ago, index);
		}
		specialLabel.setText(text);
	}

	@Override
	public void onAddTrackPressed() {
		// Unlike onPositionSelected, this also makes the label visible.
		specialLabel.setText(R.string.now_playing);
        specialLabel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRetryPressed() {
		specialLabel.setText("");
		specialLabel.setVisibility(View.GONE);
	}
}
