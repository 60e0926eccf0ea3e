package uk.co.quarator.android.iplayerradiov2.ui.views.settings.mylocalstations;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.settings.mylocalstations.LocalStation;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.settings.mylocalstations.LocalStationCheckChangedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.settings.mylocalstations.MyLocalStationsSettingsView;
import uk.co.quarator.android.iplayerradiov2.ui.views.error.FailedToLoadView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

/**
 * Lists local stations. The spinner shows until items arrive; hideContent() swaps to the error
 * view.
 */
public final class MyLocalStationsSettingsViewImpl extends RelativeLayout implements MyLocalStationsSettingsView
{
	@SuppressWarnings("CanBeFinal")
	LocalStationCheckChangedListener localStationCheckListener;

	private final RecyclerView stationList;

	private final ProgressBar loadingSpinner;

	private final FailedToLoadView errorView;

	private List<LocalStation> stationItems;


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

		// Gives the field a listener before setOnLocalStationCheckChangedListener() is ever
		// called.
		localStationCheckListener = new DefaultLocalStationCheckListener(this);

		// Inflate the view content
		LayoutInflater.from(context).inflate(R.layout.m_my_local_radio_stations, this, true);

		stationList = (RecyclerView) this.findViewById(R.id.my_local_radio_all_stations_list);
		stationList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

		Drawable dividerDrawable = this.getResources().getDrawable(R.drawable.divider_grey);
		stationList.addItemDecoration(new StationDividerDecoration(dividerDrawable));

		loadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);

		errorView = (FailedToLoadView) findViewById(R.id.failed_to_load_view);

		// Without this the dividers are not drawn.
		//noinspection ConstantConditions
		stationList.setWillNotDraw(false);
	}


	@Override
	public void showLoading()
	{
		// Only shows the spinner; the list and the error view keep their current visibility.
		loadingSpinner.setVisibility(VISIBLE);
	}


	@Override
	public void setOnLocalStationCheckChangedListener(final LocalStationCheckChangedListener l)
	{
		localStationCheckListener = l;
	}


	private void updateAdapter()
	{
		// A new adapter is built on every call rather than notifying the old one.
		stationList.setAdapter(new StationListAdapter(stationItems, new StationItemClickListener(this)));

		// The error view is not touched here.
		ViewUtils.hideView(loadingSpinner);
		ViewUtils.showView(stationList);
	}


	@Override
	public void setStationItems(final ArrayList<LocalStation> items)
	{
		stationItems = items;
		updateAdapter();
	}


	@Override
	public void setOnRetryClickerListener(final FailedToLoadView.RetryListener l)
	{
		errorView.setRetryClickListener(l);
	}


	@Override
	public void hideContent()
	{
		ViewUtils.switchViews(loadingSpinner, errorView);
		// INVISIBLE keeps the list's layout space, unlike GONE.
		stationList.setVisibility(INVISIBLE);
	}
}
