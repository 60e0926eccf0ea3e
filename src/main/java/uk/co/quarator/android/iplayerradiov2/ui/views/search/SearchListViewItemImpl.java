/*
 * Draws one row of the search results list. onFinishInflate looks up the image, the text block and
 * the playback-progress indicator once, so no setter may run before inflation finishes. The text
 * setters pass through to ProgrammeCellTextViews. setImage shows or hides the image depending on
 * whether the holder has a bitmap, and reset reuses it with an empty holder so a recycled row
 * starts blank. The controller object is stored for whoever binds the row and read back later, for
 * example by SearchResultsViewImpl when it pushes playback progress.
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
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultItem;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.search.SearchResultSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class SearchListViewItemImpl extends RelativeLayout implements SearchResultItem {
	
	private ImageView image;
	/**
	 * Opaque to this class: only stored and returned, never inspected here.
	 */
	private Object controller;
	private ProgrammeCellTextViews textViews;
	private PlaybackProgressView listenedToIndicator;


	public SearchListViewItemImpl(Context context) {
		this(context, null);
	}
	
	public SearchListViewItemImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SearchListViewItemImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.image = (ImageView) findViewById(R.id.image);
		this.textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
		this.listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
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
	public void setOnSelectedListener(SearchResultSelectedListener listener) {
		// Each call installs a new click listener that wraps this row, replacing any listener set
		// before.
		setOnClickListener(new SearchResultClickListener(this, listener));
	}


	@Override
	public void setStationName(String stationName) {
		textViews.setLabel(stationName);
	}	
	
	@Override 
	public void setImage(BitmapHolder programmeImage) {
		Bitmap b = programmeImage.getBitmap();
		image.setImageBitmap(b);
		// With no bitmap the image and its off-black background are both removed. INVISIBLE keeps
		// the image's layout space, so the text does not shift. With a bitmap the off-black
		// background sits behind it.
		if(b == null) {
			image.setVisibility(INVISIBLE);
			image.setBackgroundDrawable(null);
		} else {
			image.setVisibility(VISIBLE);
			image.setBackgroundResource(R.color.off_black);
		}
	}
	
	@Override 
	public void setImageWithFade(BitmapHolder programmeImage) {
		// This path sets no visibility and does not check for a null bitmap; showing the image is
		// left to the fade call.
		image.setImageBitmap(programmeImage.getBitmap());
		image.setBackgroundResource(R.color.off_black);
		ViewUtils.fadeIn((View) image);
	}

	@Override
	public void showPodcastSubtitle() {
		setSubtitle(getContext().getString(R.string.podcast));
	}
	
	@Override
	public void reset() {
		textViews.clearTitles();
		textViews.clearSynopsis();
		// A holder with a null bitmap takes setImage's hide branch, blanking the image along with
		// the text.
		setImage(new BitmapHolder(null));
	}
	
	@Override
	public Object getController() {
		return controller;
	}
	
	@Override
	public void setController(Object controller) {
		this.controller = controller;
	}

	@Override
	public void setPlaybackProgress(float progress) {
		listenedToIndicator.setPlaybackProgress(progress);
	}
	
}
