/*
 * A highlight list cell that finds its child views once inflation finishes and passes each text,
 * image, icon and progress setter on to them. A TrackListCellHelper draws on top of the children
 * and is kept in step with size and drawable-state changes. reset() returns a reused cell to a
 * blank state, and the controller is an opaque object kept for whoever binds the cell.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.highlights;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.ItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListCellHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class HighlightsListItemViewImpl extends RelativeLayout implements HighlightsItemView
{
	private ProgrammeCellTextViews textViews;
	private ImageView image;
	private ImageView webLinkIcon;
	private PlaybackProgressView listenedToIndicator;
	private View stackIcon;
	
	private TrackListCellHelper tracklistDrawer;
	/**
	 * Opaque to this class: getController returns whatever setController stored last, and null
	 * before any call.
	 */
	Object controller;
	
	public HighlightsListItemViewImpl(Context context)
	{
		this(context, null);
	}
	
	public HighlightsListItemViewImpl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public HighlightsListItemViewImpl(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		// Every setter below uses these fields, so it must not be called before onFinishInflate
		// has run.
		textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
		image = (ImageView) findViewById(R.id.image);
		webLinkIcon = (ImageView) findViewById(R.id.web_link_icon);
		listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
		stackIcon = findViewById(R.id.stack_icon);
		
		// The helper is made here, so dispatchDraw, onSizeChanged and drawableStateChanged all
		// depend on inflation having finished first.
		tracklistDrawer = new TrackListCellHelper(this);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		// Drawn after super.dispatchDraw, so the helper's output sits on top of the child views
		// rather than under them.
		tracklistDrawer.draw(canvas);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		tracklistDrawer.onSizeChanged(w, h);
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		tracklistDrawer.onDrawableStateChanged();
	}

	@Override
	public void setStationName(String stationName)
	{
		textViews.setLabel(stationName);
	}
	
	@Override
	public void setTitle(String title)
	{
		textViews.setDisplayTitle(title);
	}
	
	@Override
	public void setDuration(long durationMillis)
	{
		textViews.setDuration(durationMillis);
	}
	
	@Override
	public void setSynopsis(String synopsis)
	{
		textViews.setSynopsis(synopsis);
	}
	
	@Override
	public void setImage(Bitmap bitmap)
	{
		image.setImageBitmap(bitmap);
	}
	
	@Override
	public void setImageWithFade(BitmapHolder imageWrapper)
	{
		// The bitmap is set before the fade starts, so the fade applies to the new image.
		image.setImageBitmap(imageWrapper.getBitmap());
		ViewUtils.fadeIn(image);
	}

	@Override
	public void reset()
	{
		textViews.reset();
		image.setImageBitmap(null);
		// Alpha goes back to fully opaque so a reused cell does not keep an alpha value set on the
		// image earlier.
		image.setAlpha(1f);
		// The show methods only ever make these icons visible, so reset is the only place that
		// hides them again.
		webLinkIcon.setVisibility(View.GONE);
		stackIcon.setVisibility(View.GONE);
	}
	
	@Override
	public Object getController()
	{
		return controller;
	}
	
	@Override
	public void setController(Object controller)
	{
		this.controller = controller;
	}
	
	@Override
	public void showVideoLabel()
	{
		textViews.setMediaType(getContext().getString(R.string.video_label));
	}
	
	@Override
	public void showWebLinkIcon()
	{
		webLinkIcon.setVisibility(View.VISIBLE);
		// A cell with a web link shows the icon in place of the duration.
		textViews.hideDuration();
	}

	@Override
	public void showStackIcon()
	{
		textViews.hideDuration();
		stackIcon.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setOnSelectedListener(ItemSelectedListener onSelectedListener)
	{
		// Each call replaces the previous click listener, and this cell is passed in along with
		// the given listener.
		setOnClickListener(new ItemClickListener(this, onSelectedListener));
	}
	
	@Override
	public void setPlaybackProgress(float percentagePlaybackProgress)
	{
		// The value is passed straight through, with no scaling or clamping here.
		listenedToIndicator.setPlaybackProgress(percentagePlaybackProgress);
	}
}
