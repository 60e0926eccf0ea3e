/*
 * Shows a settings screen listing local stations in a vertical RecyclerView with grey dividers,
 * plus a loading spinner, an error view with retry and a close button. showLoading shows the
 * spinner; setStationItems builds a fresh adapter, hides the error view and cross-fades from
 * spinner to list; showError cross-fades from spinner to error view and hides the list. The close
 * and retry listeners are stored or handed to child views, and a default check listener is
 * installed at construction until a caller replaces it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.settings.localstations.LocalStationsView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

/**
 * Lists local stations. The spinner shows until items arrive; showError() swaps to the error
 * view.
 */
public final class MyLocalStationsSettingsViewImpl extends RelativeLayout implements LocalStationsView
{
	/**
	 * Not final because setOnLocalStationCheckChangedListener replaces the default set in the
	 * constructor.
	 */
	@SuppressWarnings("CanBeFinal")
	LocalStationCheckListener localStationCheckListener;

	/**
	 * May stay null; the close button then does nothing.
	 */
	private LocalStationCloseListener closeListener;

	private final RecyclerView stationList;

	private final ProgressBar loadingSpinner;

	private final FailedToLoadViewImpl errorView;

	/**
	 * Replaced wholesale by setStationItems; the list is not copied.
	 */
	List<LocalStationItem> stationItems;


	public MyLocalStationsSettingsViewImpl(Context context)
	{
		this(context, null);
	}


	public MyLocalStationsSettingsViewImpl(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public MyLocalStationsSettingsViewImpl(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);

		// Installed before inflation so a check listener exists even if no caller sets one.
		localStationCheckListener = new DefaultLocalStationCheckListener(this);

		// Inflate the view content
		LayoutInflater.from(context).inflate(R.layout.m_my_local_radio_stations, this, true);

		// These lookups only work after the layout has been inflated into this view above.
		stationList = (RecyclerView) this.findViewById(R.id.my_local_radio_all_stations_list);
		stationList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

		Drawable dividerDrawable = this.getResources().getDrawable(R.drawable.divider_grey);
		stationList.addItemDecoration(new StationDividerDecoration(dividerDrawable));

		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

		findViewById(R.id.close).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicks before setOnCloseListener is called are ignored rather than failing.
				if (closeListener != null)
				{
					closeListener.onClose();
				}
			}
		});

		errorView = (FailedToLoadViewImpl) findViewById(R.id.failed_to_load_view);

		// Without this the dividers are not drawn.
		//noinspection ConstantConditions
		stationList.setWillNotDraw(false);
	}


	@Override
	public void setOnCloseListener(final LocalStationCloseListener listener)
	{
		// A later call replaces the earlier listener; passing null disables closing.
		closeListener = listener;
	}


	@Override
	public void showLoading()
	{
		// Only the spinner is changed; the list and error view keep their current visibility.
		loadingSpinner.setVisibility(VISIBLE);
	}


	@Override
	public void setOnLocalStationCheckChangedListener(final LocalStationCheckListener l)
	{
		localStationCheckListener = l;
	}


	private void updateAdapter()
	{
		// A new adapter is built on every call, so the list always reflects the latest items.
		stationList.setAdapter(new StationListAdapter(stationItems, new StationItemClickListener(this)));

		// The error view is hidden here.
		errorView.setVisibility(GONE);
		// Run after hiding the error view so a retry that succeeds leaves only the list visible.
		ViewUtils.crossFade(loadingSpinner, stationList);
	}


	@Override
	public void setStationItems(final ArrayList<LocalStationItem> items)
	{
		stationItems = items;
		updateAdapter();
	}


	@Override
	public void setOnRetryClickerListener(final FailedToLoadView.RetryListener l)
	{
		// Retry handling is delegated entirely to the error view.
		errorView.setRetryClickListener(l);
	}


	@Override
	public void showError()
	{
		ViewUtils.crossFade(loadingSpinner, errorView);
		// INVISIBLE rather than GONE keeps the list's space in the layout while the error shows.
		stationList.setVisibility(INVISIBLE);
	}
}
