/*
 * Hosts a category screen whose content pager is built by a CategoryController once it has a
 * Category. onAttach creates the controller and the SortOrderTracker, so both exist before
 * onCreate gives the controller its id and registers the sort and index message handlers. Each
 * sort message first changes the stored category sort in AppSettings and then reports the
 * resulting order for analytics. When the controller asks its factory for a pager adapter, the
 * fragment wires the sliding tabs to a ViewEventRouter, which shows the tab strip on drags, tab
 * selections and index messages.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.application.AppSettings;
import uk.co.quarator.android.iplayerradiov2.lookup.SettingsLookup;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Category;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageBus;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.IndexSelectedMsg;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByAzMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByPopularityMessage;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.SortByReleaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ComponentProvider;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ControllerBinder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ViewEventRouter;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ConfigChangeStore;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.CategoryController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.category.SortOrder2;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.views.slidingtabs.SlidingTabLayout;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategoriesListView;

public final class CategoriesFragment extends BaseFragment implements MessageHandler {

	@SuppressWarnings("unused")
	private static final String TAG = "a";

	/**
	 * Built in onAttach, where getActivity() is already available to createControllerUtil;
	 * onCreate relies on it existing before it calls setCategoryId.
	 */
	private CategoryController controller;
	/**
	 * Supplies the task queue that is handed to the controller's dependencies.
	 */
	private ComponentController messageBus = new ComponentController(this, this);

	private final ConfigChangeStore saveStateController = new ConfigChangeStore(this);

	private SortOrderTracker sortOrderTracker;

	private AppSettings appState;

	private View rootView;

	/**
	 * Gets its anchor view in setupSlidingTabs and is driven by drag starts, tab selections and
	 * IndexSelectedMsg.
	 */
	private ViewEventRouter tabsVisibilityHelper = new ViewEventRouter();

	/**
	 * Stores title under "category" and id under "categoryName"; getCategoryId reads "category",
	 * so the controller's category id comes from the first parameter. No "subcategoryName" is set,
	 * so createViewController falls back to an empty page title.
	 */
	public static CategoriesFragment newInstance(String title, final String id) {
		CategoriesFragment f = new CategoriesFragment();

		Bundle data = new Bundle();
		data.putString("category", title);
		data.putString("categoryName", id);
		f.setArguments(data);

		return f;
	}

	/**
	 * Same arguments as newInstance plus "subcategoryName", which createViewController passes to
	 * the controller as its page title.
	 */
	public static CategoriesFragment newSubcategoryInstance(String title, String id, String subTitle) {
		CategoriesFragment f = new CategoriesFragment();

		Bundle data = new Bundle();
		data.putString("category", title);
		data.putString("categoryName", id);
		data.putString("subcategoryName", subTitle);
		f.setArguments(data);

		return f;
	}

	private Dependencies createControllerUtil() {
		return ComponentProvider.createDependencies(getActivity(), messageBus.getTaskQueue());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Must run before onCreate, which calls setCategoryId on this controller.
		controller = createViewController();
		// Its constructor registers the SortOrderMessage handler on this fragment.
		sortOrderTracker = new SortOrderTracker(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved before the handlers below, which all read or change it.
		appState = SettingsLookup.resolveSettings(getActivity());

		controller.setCategoryId(getCategoryId());

		// Each sort handler writes the new order to AppSettings first, so refreshSortOrder reads
		// back the order just chosen.
		registerHandler(SortByAzMessage.class, new MessageBus.Handler2<SortByAzMessage>() {
			@Override
			public void handle(SortByAzMessage message) {
				appState.sortCategoriesAZ();
				refreshSortOrder();
			}
		});
		registerHandler(SortByReleaseMessage.class, new MessageBus.Handler2<SortByReleaseMessage>() {
			@Override
			public void handle(SortByReleaseMessage message) {
				appState.sortCategoriesByRelease();
				refreshSortOrder();
			}
		});
		registerHandler(SortByPopularityMessage.class, new MessageBus.Handler2<SortByPopularityMessage>() {
			@Override
			public void handle(SortByPopularityMessage message) {
				appState.sortCategoriesByPopularity();
				refreshSortOrder();
			}
		});
		// Scrolls the tab container through the router by the message's index.
		registerHandler(IndexSelectedMsg.class, new MessageBus.Handler2<IndexSelectedMsg>() {
			@Override
			public void handle(IndexSelectedMsg message) {
				tabsVisibilityHelper.scrollBy(message.index);
			}
		});
	}

	/**
	 * Reads the current category sort from settings and reports it as a click action through
	 * SortOrderTracker.
	 */
	private void refreshSortOrder() {
		SortOrder2 sortState = getSortState();
		sortOrderTracker.trackSortOrder(sortState);
	}

	private SortOrder2 getSortState() {
		return appState.getCategorySort();
	}

	private String getCategoryId() {
		return getArguments().getString("category");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.categories_fragment_view, container, false);

		return rootView;

	}

	/**
	 * Does nothing when the category has no children, and the router then gets no anchor view.
	 * Only the start of a drag, not its end, and every tab selection make the tab container
	 * visible again.
	 */
	private void setupSlidingTabs(View rootView, final boolean subCategoriesAvailable) {
		if (subCategoriesAvailable) {
			SlidingTabLayout slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.view_pager_sliding_tabs);

			slidingTabs.addScrollStateListener(new SlidingTabLayout.ScrollStateListener() {

				@Override
				public void onDraggingChanged(boolean isDragging) {
					if (isDragging) {
						tabsVisibilityHelper.show();
					}
				}
			});

			slidingTabs.addPageSelectedListener(new SlidingTabLayout.TabSelectedListener() {

				@Override
				public void onTabSelected(int index) {
					tabsVisibilityHelper.show();
				}
			});

			final View view = rootView.findViewById(R.id.view_pager_sliding_tabs_container);
			tabsVisibilityHelper.setAnchorView(view);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * The factory callback runs later, when the controller has a Category, and uses rootView, so
	 * it depends on onCreateView having inflated the layout. A category with one or more children
	 * gets sliding tabs, and page 0 is titled with the formatted super-category title.
	 */
	private CategoryController createViewController() {
		final CategoryController controller = new CategoryController(createControllerUtil(), new CategoryPagerAdapterFactory() {

			@Override
			public PagerAdapter createPagerAdapter(Category category) {
				setupSlidingTabs(rootView, category.getChildCategories().getCount() > 0);
				String title = buildSuperCategoryTitle(category);
				return new CategoryPagerAdapter(getChildFragmentManager(), category, title);
			}

		}, this);

		// Resolves the list view from the fragment's current view on each call, so it only gives a
		// usable view once that view exists.
		ControllerBinder.ViewProvider viewProvider = new ControllerBinder.ViewProvider() {

			@Override
			public Object getView() {
				return getCategoriesListView();
			};

			public CategoriesListView getCategoriesListView() {
				return getCategoriesView();
			}
		};
		// The binder saves and restores controller state through saveStateController under this
		// key.
		new ControllerBinder<>(this, controller, viewProvider).configure(saveStateController, "categories_view_controller_saved_state");

		// Empty string when the fragment was made by newInstance.
		final String subCategoryName = getArguments().getString("subcategoryName", "");
		controller.setPageTitle(subCategoryName);
		return controller;
	}

	private String buildSuperCategoryTitle(Category category) {
		return getResources().getString(R.string.categories_super_category_title, category.getTitle());
	}

	/**
	 * Requires the fragment's view to exist, so it is usable only between onCreateView and
	 * onDestroyView.
	 */
	private CategoriesListView getCategoriesView() {
		return (CategoriesListView) getView().findViewById(R.id.categories_view);
	}
}
