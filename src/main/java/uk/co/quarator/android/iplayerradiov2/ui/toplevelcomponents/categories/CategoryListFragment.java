/*
 * Shows the programme list for one page of the category pager, either the category itself or one
 * subcategory. onCreate reads the arguments set by the factories and builds the analytics page
 * title, the CategoryProgrammesController and its playback listeners; onCreateView then binds the
 * list view and subscribes to sort changes. The controller loads the subcategory when both
 * subcategory arguments are present, and the parent category otherwise. Controller state survives
 * recreation as a cache key put in the saved bundle and looked up again in onCreate.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.analytics.StatsReporter;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.playback.service.Progress;
import uk.co.quarator.android.iplayerradiov2.ui.common.LayoutDimens;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.PlayableProgressListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TopLevelBaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.DurationFormatter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders.ProgrammeSummaryBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.AlarmSoundController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.SettingsListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.CategoryProgrammesController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ControllerStateCacheImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ErrorListView;
import uk.co.quarator.android.media.PlaybackState;

public final class CategoryListFragment extends BaseFragment {

	/**
	 * Created in onCreate and bound to the list view in onCreateView, so onCreate must run first.
	 */
	private CategoryProgrammesController listViewController;

	private String categoryId;

	private String categoryName;
	private String subCategoryName;
	private String subCategoryId;
	/**
	 * True when the pager has child pages; it adds the tab height to the list's top padding.
	 */
	private boolean subNavDisplayed;

	private ComponentController messageBus = new ComponentController(this, this);
	/**
	 * Holds the two playback listeners added in onCreate.
	 */
	private AlarmSoundController listViewHelper = new AlarmSoundController(this);
	private ConfigChangeStore stateSaver = new ConfigChangeStore(this);

	private AppSettings appState;
	/**
	 * Null until onCreate has run; setUserVisibleHint checks for that.
	 */
	private CategoriesPageTitle pageTitle;

	/**
	 * categoryId goes under "category" and title under "categoryName", matching readArguments.
	 */
	public static CategoryListFragment newInstance(String categoryId, String title, boolean subNavDisplayed) {
		CategoryListFragment f = new CategoryListFragment();
		f.setArguments(createArguments(categoryId, title, subNavDisplayed));
		return f;
	}

	/**
	 * Adding both extra keys is what makes hasSubCategory true once they are read back.
	 */
	public static CategoryListFragment newSubcategoryInstance(String categoryId, String categoryName, String subCategoryId, String subCategoryName,
			boolean subNavDisplayed) {
		CategoryListFragment f = new CategoryListFragment();
		Bundle data = createArguments(categoryId, categoryName, subNavDisplayed);
		data.putString("subCategory", subCategoryId);
		data.putString("subCategoryName", subCategoryName);
		f.setArguments(data);

		return f;
	}

	private static Bundle createArguments(String categoryId, String categoryName, boolean subNavDisplayed) {
		Bundle data = new Bundle();
		data.putString("category", categoryId);
		data.putString("categoryName", categoryName);
		data.putBoolean("subNavDisplayed", subNavDisplayed);
		return data;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		readArguments();

		Dependencies controllerUtil = createControllerUtil();

		appState = SettingsLookup.resolveSettings(getActivity());
		// Only the starting order comes from here; later changes arrive through sortOrderListener.
		SortOrder2 sortOrder = appState.getCategorySort();

		if (!hasSubCategory()) {
			pageTitle = CategoriesPageTitle.createCategoryPage(this, categoryName, categoryId);
		} else {
			pageTitle = CategoriesPageTitle.createSubcategoryPage(this, categoryName, categoryId, subCategoryName, subCategoryId);
		}

		// A subcategory page loads the child and passes the parent id as the current category; a
		// top-level page passes an empty string instead.
		final String categoryToLoad = hasSubCategory() ? subCategoryId : categoryId;
		final String currentCategory = hasSubCategory() ? categoryId : "";

		DurationFormatter formatter = new DurationFormatter(getResources());
		// CellLabels supplies the string resource ids for the popular, release and A-Z labels.
		listViewController = new CategoryProgrammesController(controllerUtil, this, categoryToLoad, sortOrder, new ProgrammeSummaryBinder(formatter),
				StatsReporter.getInstance(this.getActivity()), new CategoryProgrammesController.CellLabels() {

					@Override
					public int getPopularLabel() {
						return R.string.most_popular;
					}

					@Override
					public int getReleaseLabel() {
						return R.string.latest;
					}

					@Override
					public int getAzLabel() {
						return R.string.az;
					}
				}, categoryName, subCategoryName, currentCategory);

		// Null when there is no saved bundle, and the controller then keeps its fresh state.
		Object cacheKey = restoreSavedState(savedInstanceState);
		if (cacheKey != null) {
			listViewController.restoreState(cacheKey);
		}

		// Both listeners mark the affected programme as selected, one on progress updates and one
		// on playable changes.
		listViewHelper.addListener(new PlayableProgressListener() {

			@Override
			public void onProgressUpdated(PlayableId id, Progress progress) {
				listViewController.selectProgramme(id);
			}
		});

		listViewHelper.addListener(new TopLevelBaseFragment() {

			@Override
			public void onPlayableChanged(PlayableId playable, PlaybackState playbackState, Playable.PlayableType type) {
				listViewController.selectProgramme(playable);
			};
		});
	}

	/**
	 * Both subcategory values default to null, which hasSubCategory treats as a top-level page;
	 * subNavDisplayed defaults to false when absent.
	 */
	private void readArguments() {
		categoryId = getArguments().getString("category");
		categoryName = getArguments().getString("categoryName");
		subCategoryId = getArguments().getString("subCategory", null);
		subCategoryName = getArguments().getString("subCategoryName", null);
		subNavDisplayed = getArguments().getBoolean("subNavDisplayed");
	}

	private boolean hasSubCategory() {
		// Both values are needed; with only one of them the page is still treated as top-level.
		return subCategoryId != null && subCategoryName != null;
	}

	private Dependencies createControllerUtil() {
		return ComponentProvider.createDependencies(getActivity(), messageBus.getTaskQueue());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.category_generic_list_view, container, false);

		ErrorListView listView = (ErrorListView) rootView.findViewById(R.id.generic_list_view);
		applyListPadding(listView);

		// Bound after the padding is applied; the sort listener is registered here and removed in
		// onDestroy.
		listViewController.bindView(listView);
		appState.addSortListener(sortOrderListener);
		return rootView;
	}

	/**
	 * Sums the top bar height, in portrait only, and the station tab height, with sub navigation
	 * only. For example, portrait with sub navigation, a top bar of 56 and tabs of 48 gives 104;
	 * landscape without sub navigation gives 0.
	 */
	private void applyListPadding(ErrorListView listView) {
		LayoutDimens layoutDimens = new LayoutDimens(getActivity());

		int stationTabHeight = layoutDimens.getStationTabHeight();
		int listViewTopPadding = 0;
		if (layoutDimens.isPortrait()) {
			listViewTopPadding += layoutDimens.getTopBarHeight();
		}

		if (subNavDisplayed) {
			listViewTopPadding += stationTabHeight;
		}

		listView.setListViewTopPadding(listViewTopPadding);
	}

	/**
	 * Pushes each new sort order from settings into the controller.
	 */
	private SettingsListener sortOrderListener = new SettingsListener() {

		@Override
		public void onStateChanged(SortOrder2 sortOrder) {
			listViewController.setSortOrder(sortOrder);
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Lets the controller release its bound view, since the fragment can outlive its view.
		listViewController.onViewDestroyed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		appState.removeSortListener(sortOrderListener);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The controller state is not put in the bundle itself; ConfigChangeStore turns it into a
		// parcelable cache key, which restoreSavedState maps back to the state.
		Object state = listViewController.getState();
		outState.putParcelable("categories_search_view_controller_saved_state", stateSaver.cacheKeyOf(state));
	}

	private Object restoreSavedState(Bundle savedInstanceState) {
		Object cacheKey = null;
		if (savedInstanceState != null) {
			cacheKey = savedInstanceState.get("categories_search_view_controller_saved_state");
			cacheKey = stateSaver.lookupValue((ControllerStateCacheImpl.CacheKey) cacheKey);
		}
		return cacheKey;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The pager can set this hint before onCreate runs, hence the null check; once pageTitle
		// exists, sort options are active only while this page is visible.
		super.setUserVisibleHint(isVisibleToUser);
		if (pageTitle != null) {
			pageTitle.setSortOptionsEnabled(isVisibleToUser);
		}
	}

}
