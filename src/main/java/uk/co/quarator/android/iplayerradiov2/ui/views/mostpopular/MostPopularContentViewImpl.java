/*
 * A linear RecyclerView of category item cells that it inflates itself in the constructor, backed
 * by a ClipsAdapter. The orientation comes from the XML attributes. Progress is shown through the
 * adapter's loading flag, and the item count comes from setCurrentCount. The package-visible
 * viewWillAppearListener and the ContentAdapterListener built with this view let the adapter side
 * reach back here. Playback updates go to the controller of each bound cell.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.mostpopular;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.helpers.ListPaddingHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.categories.CategoryItemController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoryItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ItemEventListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.mostpopular.MostPopularContentView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.PagedListView;
import uk.co.quarator.android.iplayerradiov2.ui.views.adapters.ClipsAdapter;
import uk.co.quarator.android.iplayerradiov2.ui.views.categories.CategoryItemViewHolder;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.OrientationHelper;

public final class MostPopularContentViewImpl extends RelativeLayout implements MostPopularContentView
{
	private static final String TAG = MostPopularContentViewImpl.class.getSimpleName();
	private ClipsAdapter<CategoryItemViewHolder> adapter;
	ItemEventListener<CategoryItemView> viewWillAppearListener;
	private PagedListView.ViewScrollListener scrollListener;
	private RecyclerView listView;

	public MostPopularContentViewImpl(Context context)
	{
		this(context, null);
	}
	
	public MostPopularContentViewImpl(Context context, AttributeSet attrs) 
	{
		this(context, attrs, 0);
	}
	
	public MostPopularContentViewImpl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		// Attaching to this view makes the children available at once, so listView can be looked
		// up inside the constructor.
		LayoutInflater.from(context).inflate(R.layout.m_all_programmes_content_view, this, true);
		listView = (RecyclerView) findViewById(R.id.all_programmes_list_view);
		listView.setWillNotDraw(false);
		adapter = new ClipsAdapter<CategoryItemViewHolder>();
		
		// The orientation comes from the same attrs used to build this view.
		int orientation = OrientationHelper.getOrientation(context, attrs);
		listView.setLayoutManager(new LinearLayoutManager(context, orientation, false));
		
		// The listener is set before the adapter is attached to the list.
		adapter.setListener(new ContentAdapterListener(this));
		listView.setAdapter(adapter);
	}
	
	@Override
	public void setOnViewScrollListener(PagedListView.ViewScrollListener listener)
	{
		scrollListener = listener;
	}

	@Override
	public void setOnViewWillAppearListener(ItemEventListener<CategoryItemView> listener)
	{
		viewWillAppearListener = listener;
	}

	@Override
	public void onSettled()
	{
	}
	
	@Override
	public void showProgress()
	{
		// There is no separate spinner view; loading is shown through the adapter's state.
		adapter.setLoading(true);
	}
	
	@Override
	public void hideProgress()
	{
		adapter.setLoading(false);
	}
	
	@Override
	public void updateProgress(PlayableId clipId, uk.co.quarator.android.iplayerradiov2.playback.service.Progress progress)
	{
		// Only positions with a bound view holder return non-null, so items off screen are
		// skipped.
		for (int i = 0; i < adapter.getItemCount(); i++)
		{
			CategoryItemViewHolder viewHolder = (CategoryItemViewHolder) listView.findViewHolderForAdapterPosition(i);
			if (viewHolder != null && viewHolder.view != null)
			{
				Object controller = viewHolder.view.getController();
				if (controller instanceof CategoryItemController)
				{
					((CategoryItemController) controller).updateProgress(clipId, progress);
				}
			}
		}
	}
	
	@Override
	public void setTotalCount(int totalCount)
	{
		//NO-OP
	}
	
	@Override
	public void setCurrentCount(int currentCount)
	{
		// The adapter shows as many items as have been loaded so far.
		adapter.setCount(currentCount);
	}
	
	final void notifyScrolled()
	{
		// setOnViewScrollListener must have been called first, because the listener is used
		// without a null check.
		scrollListener.onScrolled();
	}

    public void setListViewTopPadding(int paddingTop)
    {
        // The padding is applied to the inner list, not to this layout.
        ListPaddingHelper.applyTopPadding(paddingTop, listView);
    }
}
