package uk.co.quarator.android.iplayerradiov2.ui.views.cell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.contracts.cell.CellImageView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DimmableFrameLayout;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.FadeOnPressedImageView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

/**
 * Cell image with a play state icon, overlay text, progress bar and dimming; the icon size follows
 * the image height through resource ratios.
 */
public final class GenericCellImageViewImpl extends RelativeLayout implements CellImageView {

	// major views
    private final ImageView placeholderImage; //Placeholder image when there is no cover art
    private final ImageView programmeImage; // cover art image view
	private final DimmableFrameLayout dimView; // Dimmable overlay over the image
	private final View itemTypeIcon; // Holds the play/state icons
	private final View webLinkIcon;

	// text views
    private final TextView iconLabel; // Label sized to the height of the item type icon
    private final TextView overlayText; // Text shown centred over the image
	
	// progress indicator
    private final PlaybackProgressView listenedToIndicator; // Shows how much has been played

    private final View stackIcon; // Icon shown for stacked items
    private final FadeOnPressedImageView playButton; // Shows the play/pause/stop state icon

	// time of the last reset, used to skip the fade-in within the same frame
    private long lastPlayerIconChangeTime;

    private final float height16x9;
    private final float heightSquare;

    public GenericCellImageViewImpl(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GenericCellImageViewImpl(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);

        // Set to now, so an icon shown within 16 ms of construction appears without a fade.
        lastPlayerIconChangeTime = SystemClock.uptimeMillis();

        // The generic cell layout is inflated i.e. becomes an instance which can be referenced
        LayoutInflater.from(getContext()).inflate(R.layout.m_generic_cell_image_view, this);

        // Getting references to all the views which are used from the generic cell layout

        // Objects used for touch bounds
        itemTypeIcon = findViewById(R.id.item_type_icon);
        placeholderImage = (ImageView) findViewById(R.id.image_placeholder);
        // This id comes from the com.cytavex.hss R class, not the app's R, so it must match the
        // id used in m_generic_cell_image_view.
        programmeImage = (ImageView) findViewById(com.cytavex.hss.R.id.image);
        
        // Progress indicator
        listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);

        iconLabel = (TextView) findViewById(R.id.icon_label);
        playButton = (FadeOnPressedImageView) findViewById(R.id.play_button);

        // The item type icon is skipped by accessibility services; its touch area is widened in
        // onLayout instead.
        ViewCompat.setImportantForAccessibility(itemTypeIcon, IMPORTANT_FOR_ACCESSIBILITY_NO);
        stackIcon = findViewById(R.id.stack_icon);
        webLinkIcon = findViewById(R.id.web_link_icon);

        // Overlay text panel
        overlayText = (TextView) findViewById(R.id.image_overlay_text);

        // Set up the placeholder image for when there is no cover art
        placeholderImage.setImageResource(R.drawable.ic_rectangular_placeholder);

		// touch area for the item type icon
		touchBounds = new Rect();

		// Icon size ratios for 16:9 and square images
        height16x9 = getDimensionRatio(R.dimen.cell_image_button_height_16_9);
        // Each ratio is a fraction of the cell height, e.g. 0.25 on a 180 px high cell gives a 45
        // px square icon.
        heightSquare = getDimensionRatio(R.dimen.cell_image_button_height_square);

		// Image dimming
        dimView = (DimmableFrameLayout) findViewById(R.id.dim_view);
    }

	public void setPlayerIconState(PlayerView.PlayerIcon state) {

		// Set the image for the play button: video, play, pause or stop
		switch (state) {
			case PLAY_VIDEO:
				playButton.setImageResource(R.drawable.ic_video_vector);
				break;
			case PLAY_AUDIO:
				playButton.setImageResource(R.drawable.ic_play_vector);
				break;
			case PAUSE:
				playButton.setImageResource(R.drawable.ic_pause_vector);
				break;
			case STOP:
				playButton.setImageResource(R.drawable.ic_stop_vector);
				break;
			default: // keep the current image
				break;
		}

        itemTypeIcon.setVisibility(View.VISIBLE);
        playButton.clearPressedFilter();

        // Only a hidden button is faded in, so repeated state changes on a visible button do not
        // replay the animation.
        if (playButton.getVisibility() != View.VISIBLE) {
            // if the cell was reset in the same frame, don't animate
            if (SystemClock.uptimeMillis() - lastPlayerIconChangeTime > 16) {
                ViewUtils.fadeIn(playButton);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // touch area
    private Rect touchBounds = new Rect();
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The touch delegate is rebuilt only when the bounds change, not on every layout pass.
		if (changed) {

			// cell layout
			int w = getWidth();
			int h = getHeight();

			//item type icon dimensions
			int iconWidth = itemTypeIcon.getWidth();
			int iconHeight = itemTypeIcon.getHeight();

			// load up the touch boundary rectangle
			touchBounds.left = 0;
			touchBounds.bottom = h;

			// Covers the bottom left quarter of the cell but never less than the icon width, e.g.
			// a 400x225 cell with a 50x50 icon gives 200 wide and min(112, 100) = 100 high.
			int width = Math.max(w / 2, iconWidth);
			int height = Math.min(h / 2, iconHeight * 2);

			touchBounds.right = width;
			touchBounds.top = h - height;

			// An empty rect, e.g. before the icon has been measured, would install a delegate that
			// never gets touches, so none is set.
			if (!touchBounds.isEmpty()) {
				setTouchDelegate(new TouchDelegate(touchBounds, itemTypeIcon));
			}
		}
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // work out if we are in square or portrait mode
        boolean isSquare = placeholderImage.getDrawable().getIntrinsicHeight() == placeholderImage.getDrawable().getIntrinsicWidth()
                ? true
                : false;

        // which mode did they give us?
        float height = isSquare ? heightSquare : height16x9;

        // get height if fill parent
        if (widthSpec == MeasureSpec.EXACTLY || widthSpec == MeasureSpec.AT_MOST) {

            // calculate size unlimited height
            if (isSquare) {
                heightSize = widthSize;
            } else {
                // 16:9 height from width, e.g. 320 px wide gives 180 px.
                heightSize = (int) (widthSize * (9 / 16f));
            }

            // get height if exact or has upper limit
        } else if (heightSpec == MeasureSpec.EXACTLY || heightSpec == MeasureSpec.AT_MOST) {
            heightSize = heightSize;
        } else {

            // no specified size
            heightSize = -1;
        }

        // now we know the size fix the button a size
        if (heightSize > 0) {

            // get square size
            int squareWidth = (int) (height * heightSize);

            // set play button square
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) itemTypeIcon.getLayoutParams();
            // Layout params are changed before super.onMeasure so the children are measured with
            // the new sizes in this same pass.
            buttonParams.height = squareWidth;
            buttonParams.width = squareWidth;

            // Set icon label to be the height of the icon

            RelativeLayout.LayoutParams iconLabelParams = (RelativeLayout.LayoutParams) iconLabel.getLayoutParams();
            iconLabelParams.height = squareWidth;

            // set overlay text height

            RelativeLayout.LayoutParams overlayParams = (RelativeLayout.LayoutParams) overlayText.getLayoutParams();
            overlayParams.height = heightSize;
            overlayParams.width = widthSize;

            // Set image shadow the height/width of the containing view

            RelativeLayout.LayoutParams dimViewParams = (RelativeLayout.LayoutParams) dimView.getLayoutParams();
            dimViewParams.height = heightSize;
            dimViewParams.width = widthSize;
        }

        // The spec passed in is not changed; only the children's params are set from the derived
        // height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @return the float value of the given dimension resource
     */
    private float getDimensionRatio(int resId) {
        final TypedValue value = new TypedValue();
        // The resource must be a float dimen; getFloat on any other type gives a meaningless
        // value.
        getResources().getValue(resId, value, true);
        return value.getFloat();
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // add bitmap data to the image, with an opaque background behind it
        programmeImage.setBackgroundColor(getResources().getColor(R.color.off_black));
        programmeImage.setImageBitmap(bitmap);
    }

    @Override
    public void setImageWithFade(Bitmap bitmap) {
        setImage(bitmap);
        ViewUtils.fadeIn(programmeImage);


    }

    @Override
    public void setPlaybackProgress(float per) {
        listenedToIndicator.setPlaybackProgress(per);
    }

    @Override
    public void showImageStackIcon() {
        itemTypeIcon.setVisibility(View.VISIBLE);
        stackIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void showImageWebLinkIcon() {//Web link icon
        itemTypeIcon.setVisibility(View.VISIBLE);
        webLinkIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void setImageSquarePlaceholder() {
        programmeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        placeholderImage.setImageResource(R.drawable.ic_square_placeholder);
    }

    @Override
    public void setImageOverlayCentreText(String s) {
    	overlayText.setVisibility(View.VISIBLE);
        overlayText.setText(s);

    }

    @Override
    public void hideImageOverlay() {
    	overlayText.setVisibility(View.GONE);
    	overlayText.setText("");
    }

    /**
     * Returns a recycled cell to its bare state: icons, overlay, progress, bitmap and dimming
     * cleared.
     */
    @Override
    public void resetCell() {
        // clear last icon state
        playButton.setVisibility(View.GONE);
        playButton.clearPressedFilter();

        // hide the icon label, web link, stack and item type icons
        iconLabel.setVisibility(View.GONE);

        webLinkIcon.setVisibility(View.GONE);
        stackIcon.setVisibility(View.GONE);
        itemTypeIcon.setVisibility(View.GONE);

        // Hide subtitle overlay when clear cell is called
        hideImageOverlay();

        //Remove progress indicator when clearing the cell
        setPlaybackProgress(0.0f);

        // Clear any ongoing animations and reset alpha
        programmeImage.animate().cancel();

        //Make the background transparent (as not to obscure edges) and the cover art bitmap null
        programmeImage.setBackgroundColor(getResources().getColor(R.color.transparent));
      	programmeImage.setImageBitmap(null);
        programmeImage.setAlpha(1f);

        // clear text
        iconLabel.setText(null);

        // Marks the reset time so the play icon set in the next bind is not faded in.
        lastPlayerIconChangeTime = SystemClock.uptimeMillis();

        //Undim
        showImageDim();
    }

	@Override
	public void hideImageDim() {
		// hideImageDim dims and showImageDim undims; callers and resetCell rely on this mapping.
		dimView.dim();
	}

    @Override
    public void showImageDim() {
        dimView.undim();
    }

	public boolean isItemTypeIconVisible() {
		return itemTypeIcon.getVisibility() == View.VISIBLE;
	}
}
