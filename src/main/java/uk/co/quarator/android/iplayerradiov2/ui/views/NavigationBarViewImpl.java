/*
 * A pull-down navigation drawer holding menu items, a station picker, a category picker and
 * search, settings and info buttons. Each tap closes the drawer with animation and stores a
 * Runnable in closeAction. When the drawer reports that it has closed, notifyClosed hides the view
 * and posts that Runnable, so the navigation callback runs only after the close. The open flag
 * backs isExpanded; it is set when opening and cleared when a close completes. Menu items get
 * their click listeners only from setFeatureSwitches.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.modelServices.categories.Categories;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.CategoriesView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.categories.CategorySelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.DrawerListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.NavigationBarView;
import uk.co.quarator.android.iplayerradiov2.ui.e.stationpicker.StationPickerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.FeatureSwitches;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;
import uk.co.quarator.android.iplayerradiov2.ui.views.menu.MenuItemImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.verticaldrawer.TopAlignedVerticalDrawer;

public final class NavigationBarViewImpl extends TopAlignedVerticalDrawer implements NavigationBarView {

    private static final String TAG = "NavigationBarViewImpl";
    private ViewGroup contentView;
    private View stationPickerContainer;
    private StationPickerView stationPicker;
    private View categoryContainer;
    private CategoriesView categoryPicker;
    private MenuItemImpl homeItem;
    private MenuItemImpl secondItem;
    private MenuItemImpl thirdItem;
    private MenuItemImpl fourthItem;
    private MenuItemImpl fifthItem;
    private MenuItemImpl sixthItem;
    private ImageView searchButton;
    private ImageView handle;

    /**
     * The action to post after the next completed close. Another tap before that close finishes
     * replaces it.
     */
    private Runnable closeAction = null;
    private NavigationListener navigationListener;
    private boolean open;
    private Runnable pendingCloseAction = null;
    /**
     * Holds the slots menu_item_1 to menu_item_6 in order, so the alarm-icon and selection loops
     * can scan them. It is filled in createDragBarContainer.
     */
    private MenuItemImpl[] menuItems;

    public NavigationBarViewImpl(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public NavigationBarViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        RelativeLayout layout = new RelativeLayout(context);
        getContainer().addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // contentView is assigned only in getContentView, so this line relies on that method
        // having run already. The drawer content then sits inside the new layout, which fills the
        // container.
        layout.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected View getContentView() {
        // Creates the content once and returns the same layout on later calls.
        if (contentView == null) {
            contentView = createDragBarContainer(getContext());
        }
        return contentView;
    }

    /**
     * Inflates the drawer content, keeps references to its children, and wires the settings and
     * info buttons. Menu items are bound later in setupMenu, and search is wired in
     * setSearchClickedListener.
     */
    @Override
    protected ViewGroup createDragBarContainer(final Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        LayoutInflater.from(context).inflate(R.layout.m_navigation_bar_view, layout, true);
        ImageView infoButton = (ImageView) layout.findViewById(R.id.info);
        ImageView settingsButton = (ImageView) layout.findViewById(R.id.settings);
        searchButton = (ImageView) layout.findViewById(R.id.search);
        homeItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_1);
        secondItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_2);
        thirdItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_3);
        fourthItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_4);
        fifthItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_5);
        sixthItem = (MenuItemImpl) layout.findViewById(R.id.menu_item_6);
        // Index 0 is slot 1. Every element must be non-null for the loops over menuItems.
        menuItems = new MenuItemImpl[]{homeItem, secondItem, thirdItem, fourthItem, fifthItem, sixthItem};
        stationPickerContainer = layout.findViewById(R.id.station_picker_container);
        stationPicker = (StationPickerView) layout.findViewById(R.id.station_picker);
        categoryContainer = layout.findViewById(R.id.category_container);
        categoryPicker = (CategoriesView) layout.findViewById(R.id.category_picker);

        // Settings taps end in onAboutClicked and info taps in onFavouritesClicked, through the
        // handlers below.
        settingsButton.setOnClickListener(onSettingsClick());
        infoButton.setOnClickListener(onInfoClick());
        ViewUtils.findImageView(layout, R.id.info);
        ViewUtils.findImageView(layout, R.id.settings);
        ViewUtils.findImageView(layout, R.id.search);
        ViewUtils.findImageView(layout, R.id.icon).setOnClickListener(clickListener);

        addChevron();
        return layout;
    }

    /**
     * Bound to the DOWNLOADS item in setupMenu. A tap reaches navigationListener.onAlarmClicked,
     * and does nothing when no listener is set.
     */
    private View.OnClickListener onDownloadsClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onAlarmClicked();
                }
            }
        });
    }

    /**
     * Bound to ALARM; a tap reaches onSettingsClicked.
     */
    private View.OnClickListener onAlarmClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onSettingsClicked();
                }
            }
        });
    }

    /**
     * Bound to SCHEDULE; a tap reaches onCategoriesClicked.
     */
    private View.OnClickListener onScheduleClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onCategoriesClicked();
                }
            }
        });
    }

    /**
     * Bound to HIGHLIGHTS; a tap reaches onScheduleClicked.
     */
    private View.OnClickListener onHighlightsClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onScheduleClicked();
                }
            }
        });
    }

    /**
     * Bound to MY_RADIO; a tap reaches onLiveClicked.
     */
    private View.OnClickListener onMyRadioClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onLiveClicked();
                }
            }
        });
    }

    private View.OnClickListener onHomeClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onHomeClicked();
                }
            }
        });
    }

    private View.OnClickListener onSettingsClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onAboutClicked();
                }
            }
        });
    }

    private View.OnClickListener onInfoClick() {
        return makeClickListener(new Runnable()
        {
            @Override public void run() {
                if (hasListener()) {
                    navigationListener.onFavouritesClicked();
                }
            }
        });
    }

    /**
     * Shared by every menu item and header button, so all navigation waits for the drawer to
     * close. A null navigationListener turns the stored action into a no-op.
     */
    private View.OnClickListener makeClickListener(final Runnable action) {
        return new View.OnClickListener()
        {
            @Override public void onClick(final View view) {
                // Every menu tap first closes the drawer, then stores the action to run once it
                // has closed.
                closeDrawer(true);
                setOnCloseEvent(action);
            }
        };
    }

    /**
     * The chevron is inflated without being attached, then added to the drag bar container at full
     * width. Its handle image gives the pressed feedback.
     */
    private void addChevron() {
        View chevron = LayoutInflater.from(getContext()).inflate(R.layout.navigation_up_chevron, this, false);
        handle = (ImageView) chevron.findViewById(R.id.handle);
        getDragBarContainer().addView(chevron, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean hasListener() {
        return navigationListener != null;
    }

    private void setOnCloseEvent(final Runnable closeAction) {
        this.closeAction = closeAction;
    }

    @Override
    public StationPickerView getStationPickerView() {
        return stationPicker;
    }

    @Override
    public void showStationPicker() {
        ViewUtils.fadeIn(stationPickerContainer);
    }

    @Override
    public void setFeatureSwitches(FeatureSwitches switches) {
        setupMenu(switches);
    }

    private void setupMenu(final FeatureSwitches switches) {
        // With My Radio enabled, all six slots are bound. Otherwise five slots are bound in a
        // different order, and sixthItem is not bound here.
        if (switches.isMyRadioEnabled()) {
            homeItem.bind(NavItem.HOME, onHomeClick());
            secondItem.bind(NavItem.MY_RADIO, onMyRadioClick());
            thirdItem.bind(NavItem.DOWNLOADS, onDownloadsClick());
            fourthItem.bind(NavItem.SCHEDULE, onScheduleClick());
            fifthItem.bind(NavItem.HIGHLIGHTS, onHighlightsClick());
            sixthItem.bind(NavItem.ALARM, onAlarmClick());
        } else {
            homeItem.bind(NavItem.HOME, onHomeClick());
            secondItem.bind(NavItem.SCHEDULE, onScheduleClick());
            thirdItem.bind(NavItem.HIGHLIGHTS, onHighlightsClick());
            fourthItem.bind(NavItem.DOWNLOADS, onDownloadsClick());
            fifthItem.bind(NavItem.ALARM, onAlarmClick());
        }
    }

    @Override
    public void showAlternateAlarmIcon() {
        // Changes every slot whose page is ALARM, wherever setupMenu placed it.
        for(MenuItemImpl item: menuItems) {
            if(item.getPage() == Section.ALARM) {
                item.showAlternateIcon();
            }
        }
    }

    @Override
    public void showDefaultAlarmIcon() {
        for(MenuItemImpl item: menuItems) {
            if(item.getPage() == Section.ALARM) {
                item.showDefaultIcon();
            }
        }
    }

    @Override
    public void setCategories(final Categories categories) {
        ViewUtils.fadeIn(categoryContainer);
        categoryPicker.setCategories(categories);
    }

    @Override
    public void setNavigationPage(final Section section) {
        // Every slot is updated, so any earlier selection is cleared.
        for(MenuItemImpl item: menuItems) {
            item.setSelected(item.getPage() == section);
        }
    }

    @Override
    public void setSelectedCategoryId(final String categoryId) {
        categoryPicker.setSelectedCategory(categoryId);
    }

    @Override
    public void setDrawerListener(DrawerListener listener) {
        this.contentListener = listener;
    }

    @Override
    public void setNavigationBarListener(NavigationListener listener) {
        this.navigationListener = listener;
    }

    @Override
    public void openDrawer(final boolean animated) {
        // Marks the drawer expanded whichever way animated is set.
        open = true;
        setVisibility(View.VISIBLE);
        if (animated) settle();
        else super.open();
    }

    /**
     * An animated close only starts a toggle. open stays true and the view stays visible until
     * notifyClosed calls hideDrawerImmediately. The immediate path clears open and hides the view
     * before calling super.close.
     */
    @Override
    public void closeDrawer(boolean animated) {
        if(animated) super.toggle();
        else hideDrawer();
    }

    private void hideDrawer() {
        open = false;
        setVisibility(INVISIBLE);
        super.close();
    }

    /**
     * Runs when the drawer reports a finished close. It resets alpha to fully opaque, hides the
     * view and posts the stored action.
     */
    private void hideDrawerImmediately() {
        open = false;
        setVisibility(INVISIBLE);
        setAlpha(1f);
        runCloseAction();
    }

    /**
     * Posting defers the action to a later turn of the message loop, after the close callbacks
     * return. Clearing the field means each stored action runs once.
     */
    private void runCloseAction() {
        if (closeAction != null) {
            post(closeAction);
            closeAction = null;
        }
    }

    /**
     * Returns the flag rather than the animation state, so it still reads true during an animated
     * close.
     */
    @Override
    public boolean isExpanded() {
        return open;
    }

    /**
     * Wraps the listener so that picking a category closes the drawer and delivers the id and name
     * only after the close.
     */
    @Override
    public void setCategorySelectedListener(CategorySelectedListener listener) {
        final CategorySelectedListener categoryListener = listener;
        categoryPicker.setCategorySelectedListener(new CategorySelectedListener()
        {
            @Override
            public void onCategorySelected(String id, String name) {
                closeAndSelectCategory(id, name, categoryListener);
            }
        });
    }

    @Override
    public void setSearchClickedListener(final SearchClickListener listener) {
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                closeAndSearch(listener);
            }
        });
    }

    /**
     * Acts as soon as it is called, not on a tap. It stores a Runnable that calls
     * onStationPickerClicked and starts an animated close, so the callback fires when that close
     * finishes, unless another action replaces it first.
     */
    @Override
    public void setStationPickerListener(final StationPickerListener listener) {
        // The action is stored before closing, unlike the menu taps, which store it after.
        setOnCloseEvent(new Runnable()
        {
            @Override
            public void run() {
                listener.onStationPickerClicked();
            }
        });
        closeDrawer(true);
    }

    /**
     * The same close-then-deliver pattern as the menu taps, used for the search button.
     */
    private void closeAndSearch(final SearchClickListener listener) {
        closeDrawer(true);
        setOnCloseEvent(new Runnable()
        {
            @Override
            public void run() {
                listener.onSearchClicked();
            }
        });
    }

    private void closeAndSelectCategory(final String id, final String name, final CategorySelectedListener listener) {
        closeDrawer(true);
        setOnCloseEvent(new Runnable()
        {
          @Override
          public void run() {
              listener.onCategorySelected(id, name);
          }
        });
    }

    /**
     * Lets the base class finish its own close handling first. Only then is the view hidden and
     * the deferred action posted.
     */
    @Override
    protected void notifyClosed() {
        super.notifyClosed();
        hideDrawerImmediately();
    }

    @Override
    protected void notifyOpened() {
        super.notifyOpened();
        runPendingCloseAction();
    }

    private void runPendingCloseAction() {
        if (pendingCloseAction != null) {
            post(pendingCloseAction);
            pendingCloseAction = null;
        }
    }

    /**
     * The pressed state on the handle image gives touch feedback while the chevron is held.
     */
    @Override
    protected void onChevronPressed() {
        handle.setPressed(true);
    }

    @Override
    protected void onChevronReleased() {
        handle.setPressed(false);
    }
}
