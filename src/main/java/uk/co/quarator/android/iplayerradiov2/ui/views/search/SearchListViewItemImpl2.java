/*
 * Draws a search result row that adds a stack icon and remembers whether an image is already on
 * screen. The imageLoaded flag is set whenever a bitmap is shown and cleared only in hideImage.
 * Both reset and a setImage with no bitmap go through hideImage, so fadeInImage runs at most once
 * between resets and never replaces an image that setImage already showed. hideImage also hides
 * the stack icon, so a caller must call showStackIcon again after every reset. Child views are
 * found in onFinishInflate, which must run before any setter.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultItem2;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultSelectedListener2;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class SearchListViewItemImpl2 extends RelativeLayout implements SearchResultItem2 {
	
	private ImageView image;
	private ProgrammeCellTextViews textViews;
	private PlaybackProgressView listenedToIndicator;
	private View stackIcon;
	/**
	 * True while a bitmap is displayed; it keeps fadeInImage from fading over an image already
	 * shown.
	 */
	private boolean imageLoaded = false;
	
	public SearchListViewItemImpl2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public SearchListViewItemImpl2(Context context) {
		this(context, null);
	}
	
	public SearchListViewItemImpl2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.image = (ImageView) findViewById(R.id.image);
		this.textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
		this.listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
		this.stackIcon = findViewById(R.id.stack_icon);
	}
	

	@Override
	public void setTitle(String title) {
		textViews.setDisplayTitle(title);
	}

	@Override
	public void setSubtitle(String subtitle) {
		textViews.setDisplaySubTitle(subtitle);
	}
	
	@Override
	public void hideSubtitle() {
		textViews.hideSubTitle();
	}
	
	@Override
	public void hideSynopsis() {
		textViews.hideSynopsis();
	}
	
	@Override
	public void setSynopsis(String synopsis) {
		textViews.setSynopsis(synopsis);
	}

	@Override
	public void setOnSelectedListener(SearchResultSelectedListener2 listener) {
		// Each call installs a new click listener that wraps this row, replacing any earlier one.
		setOnClickListener(new SearchResultClickListener2(this, listener));
	}


	@Override
	public void setStationName(String stationName) {
		textViews.setLabel(stationName);
	}	
	
	@Override 
	public void setImage(BitmapHolder programmeImage) {
		Bitmap b = programmeImage.getBitmap();
		if(b == null) {
			hideImage();
		} else {
			setImageImmediate(b);
		}
	}
	
	// Fades the image in only if none has been shown since the last reset
	@Override
	public void fadeInImage(BitmapHolder programmeImage) {
		if(!imageLoaded) {
			// Set before the fade starts, so a second call during the animation is skipped too.
			imageLoaded = true;
			image.setImageBitmap(programmeImage.getBitmap());
			image.setBackgroundResource(R.color.off_black);
			ViewUtils.fadeIn((View) image);
		}
	}
	
	/**
	 * Shows a bitmap at once with no animation and marks it loaded. For example, after setImage
	 * with a bitmap, a later fadeInImage is ignored and the first bitmap stays.
	 */
	private void setImageImmediate(Bitmap b) {
		imageLoaded = true;
		image.setImageBitmap(b);
		image.setVisibility(VISIBLE);
		image.setBackgroundResource(R.color.off_black);
	}

	@Override
	public void showPodcastSubtitle() {
		setSubtitle(getContext().getString(R.string.podcast));
	}
	
	@Override
	public void reset() {
		textViews.clearTitles();
		textViews.clearSynopsis();
		hideImage();
	}
	
	/**
	 * The only place the image is blanked. Clearing imageLoaded lets the next fadeInImage run
	 * again. The image goes INVISIBLE to keep its layout slot, while the stack icon goes GONE and
	 * takes no space.
	 */
	private void hideImage() {
		imageLoaded = false;
		image.setImageBitmap(null);
		image.setVisibility(INVISIBLE);
		image.setBackgroundDrawable(null);
		stackIcon.setVisibility(GONE);
	}

	@Override
	public void setPlaybackProgress(float progress) {
		listenedToIndicator.setPlaybackProgress(progress);
	}
	
	@Override
	public void showStackIcon() {
		// Nothing in this class shows the icon except this call, and any hideImage hides it again.
		stackIcon.setVisibility(VISIBLE);
	}
	
}
