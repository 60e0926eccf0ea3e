/*
 * A RecyclerView of highlight cells backed by a ClipsAdapter that starts out in its loading state.
 * Orientation, read from the XML attributes, picks the layout manager, and the item layout
 * resource id comes from a styleable attribute. The package-visible fields and the AdapterListener
 * built with this view let package classes reach its state. updateProgress passes a playback
 * update to the controller of each bound cell.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.highlights;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;

import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.highlights.HighlightsItemController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.highlights.HighlightsListView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapters.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;
import uk.co.quarator.android.resources.Styleable;

public final class HighlightsListViewImpl extends RecyclerView implements HighlightsListView
{
	private static final String TAG = HighlightsListViewImpl.class.getSimpleName();
	/**
	 * Read from index 0 of Styleable.ItemListViewLayout, and 0 when the attribute is absent.
	 */
	int itemLayoutResId; 
	private int orientation;
	private final ClipsAdapter<ItemViewHolder> adapter;
	private PagedListView.ViewScrollListener scrollListener;
	/**
	 * Holds the last requested state even while progressBar is null, because setProgressVisible
	 * only touches the bar when it exists.
	 */
	boolean progressVisible;
	ProgressBar progressBar;
	ItemEventListener<HighlightsItemView> viewWillAppearListener;
	int prefetchHeight;
	
	public HighlightsListViewImpl(Context context)
	{
		this(context, null, 0);
	}
	
	public HighlightsListViewImpl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public HighlightsListViewImpl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		// This must be set before createLayoutManager, because isVertical reads the field rather
		// than the argument.
		orientation = OrientationHelper.getOrientation(context, attrs);
		setLayoutManager(createLayoutManager(context, orientation));
		
		itemLayoutResId = context.getTheme().obtainStyledAttributes(attrs, Styleable.ItemListViewLayout, defStyle, 0).getResourceId(0, 0);
		
		computeCacheHeight();
		adapter = new ClipsAdapter<ItemViewHolder>();
		// The list shows a loading state until a promotion count arrives through
		// setPromotionCount.
		adapter.setLoading(true);
		adapter.setListener(new AdapterListener(this));
		
		setAdapter(adapter);
		// With splitting off, a multi-touch gesture is not split across several child cells.
		setMotionEventSplittingEnabled(false);
		// Clears the default skip-drawing flag that ViewGroups have, so this view's own onDraw
		// runs.
		setWillNotDraw(false);
	}
	
	private void computeCacheHeight()
	{
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// That is 10% more than the screen height, rounded. For example, 1920 pixels times 1.1
		// gives 2112.
		prefetchHeight = (int) Math.round(displayMetrics.heightPixels * 1.1);
	}
	
	private LinearLayoutManager createLayoutManager(Context context, int orientation)
	{
		// Vertical gives a one-column list. Any other orientation gives a two-span grid, which
		// fits the return type because GridLayoutManager extends LinearLayoutManager.
		return isVertical() ? new LinearLayoutManager(context, orientation, false) : new GridLayoutManager(context, 2, orientation, false);
	}
	
	private boolean isVertical()
	{
		return orientation == LinearLayoutManager.VERTICAL;
	}
	
	final boolean isHorizontal()
	{
		return orientation == LinearLayoutManager.HORIZONTAL;
	}
	
	@Override
	public void setPromotionCount(int promotionCount)
	{
		adapter.setCount(promotionCount);
	}

	@Override
	public void setOnViewScrollListener(PagedListView.ViewScrollListener listener)
	{
		this.scrollListener = listener;
	}

	@Override
	public void setOnViewWillAppearListener(ItemEventListener<HighlightsItemView> listener)
	{
		viewWillAppearListener = listener;
	}

	@Override
	public void updateProgress(PlayableId clipId, Progress progress)
	{
		// Every adapter position is tried, but only positions with a bound view holder return
		// non-null, so off-screen items are skipped. Each controller is given the clip id so it
		// can act on it.
		for (int i = 0; i < adapter.getItemCount(); i++)
		{
			ItemViewHolder viewHolder = (ItemViewHolder) findViewHolderForAdapterPosition(i);
			if (viewHolder != null && viewHolder.view != null)
			{
				Object controller = viewHolder.view.getController();
				if (controller instanceof HighlightsItemController)
				{
					((HighlightsItemController) controller).updateProgress(clipId, progress);
				}
			}
		}
	}

	@Override
	public void showProgress()
	{
		setProgressVisible(true);
	}

	@Override
	public void hideProgress()
	{
		setProgressVisible(false);
	}
	
	final void notifyScrolled()
	{
		// setOnViewScrollListener must have been called first, because the listener is used
		// without a null check.
		scrollListener.onScrolled();
	}
	
	final void setProgressVisible(boolean visible)
	{
		progressVisible = visible;

		if (progressBar != null) 
		{
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
