/*
 * Fills one list cell: up to four heading lines, a special label and badge, metadata, a bottom bar
 * of action buttons, and an image area drawn by GenericCellImageViewImpl, to which every image
 * call is passed unchanged. Child views are looked up in onFinishInflate, so no setter works
 * before inflation finishes. Because cells are recycled, resetCell puts every part back to its
 * default: text cleared and GONE, normal colours, clickable and undimmed content, hidden action
 * buttons and a NO_OP click listener. Text setters show a view only when its text is non-empty and
 * either give it a spoken description or drop it from accessibility.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DimmableFrameLayout;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextBloxLayout;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.indexing.IndexMatcher;

public final class GenericCellViewImpl extends FrameLayout implements ListScreenView {

	private static final int[] textIds = { R.id.h1, R.id.h2, R.id.h3, R.id.h4 };

	// containers
	private ViewGroup contentContainer;
	private ViewGroup bottomBar; // Bottom bar - hidden on reset
	private ViewGroup actionBarButtonContainer; // Container for the action bar buttons

	// views
	private GenericCellImageViewImpl imageView;
    private DimmableFrameLayout dimView;
    private TextBloxLayout textPanel;
    /**
     * Built from the four heading ids in h1 to h4 order. setupTextPanel installs it on the text
     * panel as its max-line reduce delegate.
     */
    private final IndexMatcher maxLineReducer = new IndexMatcher(textIds);

	// text views
	private TextView specialLabel;
	private TextView specialBadge;
	private TextView h1;
	private TextView h2;
	private TextView h3;
	private TextView h4;
	private TextView metadata;
	
	// clock icon
	private View clockIcon;

	// click
	private StatsClickListener statsClickListener = StatsClickListener.NO_OP;

	public GenericCellViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GenericCellViewImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// images
		imageView = (GenericCellImageViewImpl) findViewById(R.id.programme_image);

		// text views
		specialLabel = (TextView)findViewById(R.id. special_label);
		specialBadge = (TextView)findViewById(R.id.special_badge);
		h1 = (TextView)findViewById(R.id.h1);
		h2 = (TextView)findViewById(R.id.h2);
		h3 = (TextView)findViewById(R.id.h3);
		h4 = (TextView)findViewById(R.id.h4);
		metadata = (TextView) findViewById(R.id.metadata);
		textPanel = (TextBloxLayout) findViewById(R.id.text_panel);

		// content container - clickability is reset on view recycling
		contentContainer = (ViewGroup) findViewById(R.id.content_container);
		// Must run after contentContainer is found on the line above, or setClickable throws
		// NullPointerException.
		setupTouchListener();

        dimView = (DimmableFrameLayout)findViewById(R.id.dim_view);
		bottomBar = (ViewGroup)findViewById(R.id.bottom_bar);
		actionBarButtonContainer = (ViewGroup)findViewById(R.id.cell_action_bar_button_container);
		clockIcon = findViewById(R.id.clock_icon);

		// Must come after textPanel is found, because it installs the delegate on that view.
		setupTextPanel();
	}

	/*
	 * Makes the content clickable and reports a stats click on touch up,
	 * passing whether the item type icon is visible
	 */
	private void setupTouchListener() {
        contentContainer.setClickable(true);
        contentContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only ACTION_UP reports. A gesture that ends in ACTION_CANCEL, such as one taken
                // over by a scrolling parent, sends no stats click.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    statsClickListener.onStatsClicked(imageView.isItemTypeIconVisible());
                }
                // Returning false leaves the event unconsumed, so the container's normal click
                // handling and pressed state still work.
                return false;
            }
        });
	}

    private void setupTextPanel() {
        clearTextLayout(textPanel);
        textPanel.setMaxLineReduceDelegate(maxLineReducer);
    }

    private void clearTextLayout(TextBloxLayout textBloxLayout) {
    }

    /**
     * The text is always set, even when null, so old text never lingers. Visibility depends only
     * on the text, and accessibility depends only on the description. Example: ("Radio 4", null)
     * shows the text but hides it from screen readers, while ("", "Radio 4") makes the view GONE
     * and still sets its description.
     */
    private void setTextViewWithDescription(String text, String contentDescription, TextView textView) {

        textView.setText(text);

        if (text != null && !text.isEmpty()) {
            textView.setVisibility(VISIBLE);
        } else {
            textView.setVisibility(GONE);
        }

        if (contentDescription != null && !contentDescription.equals("")) {
            textView.setContentDescription(contentDescription);
            ViewCompat.setImportantForAccessibility(textView, IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            // Hidden from accessibility until the recycled view is given a description again.
            ViewCompat.setImportantForAccessibility(textView, IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
    }

    private void setTextView(String text, TextView textView) {
        // Uses the text as its own description, so null or empty text both hides the view and
        // removes it from accessibility.
        setTextViewWithDescription(text, text, textView);
    }

    // text panel

	@Override
	public void setSpecialLabel(TextPair text) {
        setTextView(text.getDisplay(), specialLabel);
        // Replaces the description setTextView just set with the spoken form. Whether the view is
        // visible and counted for accessibility still depends on the display text.
        specialLabel.setContentDescription(text.getSpoken());
	}

	/**
	 * @param text h1
	 */
	@Override
	public void setH1(String text) {
        setTextView(text, h1);
	}

	/**
	 * @param text h2
	 */
	@Override
	public void setH2(String text) {
        setTextView(text, h2);
	}

    public void setMetadata(String text) {
        setTextView(text, metadata);
    }

	/**
	 * @param text h3
	 */
	@Override
	public void setH3(String text) {
        setTextView(text, h3);
	}

    @Override
    public void setHeader(String header, String description) {

        // Writes into the same h3 view as setH3, so whichever is called last wins. Here the
        // description is given separately from the text.
        setTextViewWithDescription(header, description, h3);

    }

	/**
	 *  @param text h4
	 */
	@Override
	public void setH4(TextPair text) {
        setTextViewWithDescription(text.getDisplay(), text.getSpoken(), h4);
	}

	@Override
	public void setActionBarMetadata(String metadata) {
        // Also makes the bottom bar visible, so metadata set this way is never hidden inside a
        // GONE bar.
        showHeader();
        setTextView(metadata, this.metadata);
	}

    @Override
    public void hideSort() {
        // Hides only the badge and leaves its text in place. A later setSortLabel with non-empty
        // text shows it again.
        specialBadge.setVisibility(GONE);
    }

    @Override
    public void setSortLabel(String text) {
        setTextView(text, specialBadge);
    }

    @Override
    public void showSort() {
        // These are the normal colours and card background. resetCell calls this, so a recycled
        // cell drops the highlighted look that showFooter applies.
        specialLabel.setTextColor(getResources().getColor(R.color.cell_special_label_color));
        h1.setTextColor(getResources().getColor(R.color.cell_h1_color));
        h2.setTextColor(getResources().getColor(R.color.cell_h2_color));
        h3.setTextColor(getResources().getColor(R.color.cell_h3_color));
        h4.setTextColor(getResources().getColor(R.color.cell_h4_color));
        dimView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.card_item_background)));
    }

    @Override
    public void showFooter() {
        // Highlighted counterpart of showSort; it changes colours only and leaves visibility and
        // clickability alone.
        specialLabel.setTextColor(getResources().getColor(R.color.cell_special_label_color_highlighted));
        h1.setTextColor(getResources().getColor(R.color.cell_h1_color_highlighted));
        h2.setTextColor(getResources().getColor(R.color.cell_h2_color_highlighted));
        h3.setTextColor(getResources().getColor(R.color.cell_h3_color_highlighted));
        h4.setTextColor(getResources().getColor(R.color.cell_h4_color_highlighted));
        dimView.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.iplayer_raspberry_80)));
    }

    @Override
    public void hideFooter() {
        // resetCell undoes both steps, restoring clickability and calling undim on the same dim
        // view.
        contentContainer.setClickable(false);
        dimView.dim();
    }

    @Override
    public void showEmpty() {
        clockIcon.setVisibility(VISIBLE);
    }

	@Override
	public void setImage(Bitmap bitmap) {
		imageView.setImage(bitmap);
	}

	@Override
	public void setImageWithFade(Bitmap bitmap) {
		imageView.setImageWithFade(bitmap);
	}

	/**
	 * Show the bottom bar
	 */
	@Override
	public void showHeader() {
		bottomBar.setVisibility(VISIBLE);
	}

	@Override
	public void setPlaybackProgress(float per) {
		imageView.setPlaybackProgress(per);
	}

	@Override
	public void setImageOverlayCentreText(String s) {
		imageView.setImageOverlayCentreText(s);
	}

	@Override
	public void hideImageOverlay() {
		imageView.hideImageOverlay();
	}

	@Override
	public void showImageStackIcon() {
		imageView.showImageStackIcon();
	}

	@Override
	public void showImageWebLinkIcon() {
		imageView.showImageWebLinkIcon();
	}

	@Override
	public void setImageSquarePlaceholder() {
		imageView.setImageSquarePlaceholder();
	}

	@Override
	public void setStatsOnClickListener(StatsClickListener listener) {
		statsClickListener = listener;
	}

	@Override
	public void hideHeader() {
		// Removes the buttons outright. removeActionBarButtons, which resetCell uses, only hides
		// them and keeps them as children.
		actionBarButtonContainer.removeAllViews();
	}

	@Override
	public void setHeaderItem(int id, String text, final TapListener tapListener) {
		// attachToRoot is false so the view can have its id and state set first. The parent still
		// supplies the layout params, and the view is added at the end.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_action_bar_button, actionBarButtonContainer, false);
		view.setId(id);
		// Each button starts hidden; showCount(id) with the same id makes it visible.
		view.setVisibility(GONE);

		Button button = (Button)view.findViewById(R.id.button);
		button.setText(text);
        button.setContentDescription(text);

		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tapListener.onTap();
			}
		});

		actionBarButtonContainer.addView(view);
	}

	@Override
	public void showCount(int id) {
        // findViewById returns the first match, so ids passed to setHeaderItem need to be
        // distinct. Calling this with an id never added leaves button null.
        View button = actionBarButtonContainer.findViewById(id);
        button.setVisibility(VISIBLE);
	}

	@Override
	public void resetCell() {
        // Undoes hideFooter, which turns clicks off and dims the cell.
        contentContainer.setClickable(true);

        dimView.undim();

        // Restores the normal colours and background in case showFooter highlighted this recycled
        // cell.
        showSort();

		imageView.resetCell();

        // clear text
        specialBadge.setText(null);
        specialLabel.setText(null);
        h1.setText(null);
        h2.setText(null);
        h3.setText(null);
        h4.setText(null);
        metadata.setText(null);

        // clear visibility
        specialBadge.setVisibility(GONE);
        specialLabel.setVisibility(GONE);
        h1.setVisibility(GONE);
        h2.setVisibility(GONE);
        h3.setVisibility(GONE);
        h4.setVisibility(GONE);
        metadata.setVisibility(GONE);

        // header
        bottomBar.setVisibility(GONE); // Hides header
        // Buttons are hidden but stay in the container, so any later setHeaderItem calls add
        // children next to them.
        removeActionBarButtons();

		// click
		statsClickListener = StatsClickListener.NO_OP;

		// clock icon
		clockIcon.setVisibility(GONE);
	}

	@Override
	public void reset() {
        // A lighter reset than resetCell that touches only the four headings and the clock icon.
        // The label, badge, metadata, image, bottom bar and click listener are left as they are.
        h1.setText(null);
        h2.setText(null);
        h3.setText(null);
        h4.setText(null);
        h1.setVisibility(GONE);
        h2.setVisibility(GONE);
        h3.setVisibility(GONE);
        h4.setVisibility(GONE);
        clockIcon.setVisibility(GONE);
	}

	private void removeActionBarButtons() {
		// Each child is hidden in place and none is removed, so the child count stays stable
		// during the loop.
		for (int i = 0; i < actionBarButtonContainer.getChildCount(); i++) {
			View button = actionBarButtonContainer.getChildAt(i);
			button.setVisibility(GONE);
		}
	}

	public void setPlayerIconState(PlayerView.PlayerIcon state) {
		// Not part of the interface; callers need the concrete type to change the play button
		// icon.
		imageView.setPlayerIconState(state);
	}

	@Override
	public void hideImageDim() {
		// In GenericCellImageViewImpl, hideImageDim calls dim() on the image overlay and
		// showImageDim calls undim(). Its resetCell calls showImageDim, so a recycled image starts
		// undimmed.
		imageView.hideImageDim();
	}

	@Override
	public void showImageDim() {
		imageView.showImageDim();
	}


}
