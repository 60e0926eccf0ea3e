/*
 * Root layout of the main screen: it inflates the top bar, navigation bar, bottom drawer, a
 * content pane and a modal pane, and hands them out through the MainView getters. setContentView
 * swaps the single current content view. Two drawer listeners hide the panes behind an open drawer
 * while touch exploration is on and restore them when the drawer closes. Each listener keeps a
 * flag so that a close restores only what its own open hid. showContent and showError attach the
 * content blocker to the top bar or detach it, depending on orientation.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.DrawerListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.MainView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.NavigationBarView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerControlsView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.ProgrammeDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.TopBarView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacExpandedActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacView;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.BottomBarDrawerImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.pac.PacExpandedViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.topbar.TopBarImpl;

public final class RootViewImpl extends RelativeLayout implements MainView {

    private static final String TAG = RootViewImpl.class.getSimpleName();

    private final BottomBarDrawerImpl bottomBarDrawer;
    private final NavigationBarView navigationBar;
    private final ViewGroup modalPane;
    private final PlayerControlsView bottomBar;
    private final TopBarImpl topBar;
    private final PacExpandedViewImpl expandedPac;
    private final View contentTopBlocker;
    private View contentView;
    private ViewGroup contentPane;
    private AccessibilityHelper featureFlags;

    public RootViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RootViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflation must come first because every lookup below finds children of the inflated
        // layout; expandedPac is taken from the drawer, so the drawer has to be found before it.
        LayoutInflater.from(context).inflate(R.layout.m_root_view, this, true);
        contentPane = (ViewGroup)findViewById(R.id.root_content_pane);
        modalPane = (ViewGroup)findViewById(R.id.modal_content_pane);
        topBar = (TopBarImpl)findViewById(R.id.top_bar);
        navigationBar = (NavigationBarView)findViewById(R.id.navigation_bar);
        navigationBar.setDrawerListener(new NavDrawerListener());
        bottomBarDrawer = (BottomBarDrawerImpl)findViewById(R.id.bottom_bar_drawer);
        bottomBarDrawer.setDrawerListener(new BottomDrawerListener());
        // Wraps the drawer so that callers using PlayerControlsView reach the drawer's bar
        // methods.
        bottomBar = new BottomBarAdapter(bottomBarDrawer);
        expandedPac = bottomBarDrawer.getPacExpandedViewImpl();
        contentTopBlocker = findViewById(R.id.content_pane_top_blocker);
        featureFlags = AccessibilityHelper.getInstance(getContext());
    }

    @Override
    public TopBarView getTopBar() {
        return topBar;
    }

    @Override
    public PlayerControlsView getBottomBar() {
        return bottomBar;
    }

    @Override
    public NavigationBarView getNavigationBar() {
        return navigationBar;
    }

    @Override
    public PacView getBottomBarDrawer() {
        return bottomBarDrawer;
    }

    @Override
    public PacExpandedActions getExpandedPac() {
        return expandedPac;
    }

    /**
     * The previous view is removed before the new one is added, so the content pane holds at most
     * one view set through here; passing the same view again removes it and adds it back.
     */
    public void setContentView(View rootContent) {
        removeCurrentContent();

        contentView = rootContent;
        contentPane.addView(contentView);
    }

    private void removeCurrentContent() {
        if (contentView != null) {
            contentPane.removeView(contentView);
        }
    }

    @Override
    public void showContent() {
        getTopBar().setDarkTheme();

        // findViewById returns null when the inflated layout has no blocker, and the rule change
        // is then skipped.
        if (contentTopBlocker != null) {
            RelativeLayout.LayoutParams topBlockerLayoutParams =
                    (LayoutParams)contentTopBlocker.getLayoutParams();
            // Lines up the blocker's bottom edge with the top bar's bottom edge.
            topBlockerLayoutParams.addRule(ALIGN_BOTTOM, R.id.top_bar);
            contentTopBlocker.setLayoutParams(topBlockerLayoutParams);
        }
    }

    private void clearBlockerAnchor() {
        if (contentTopBlocker != null) {
            RelativeLayout.LayoutParams topBlockerLayoutParams =
                    (LayoutParams)contentTopBlocker.getLayoutParams();
            // An anchor of 0 turns the rule off in RelativeLayout, which undoes the alignment set
            // in showContent.
            topBlockerLayoutParams.addRule(ALIGN_BOTTOM, 0);
            contentTopBlocker.setLayoutParams(topBlockerLayoutParams);
        }
    }

    @Override
    public void showError() {
        // Portrait keeps the dark theme and the anchored blocker, as for content; landscape
        // switches to the light theme and detaches the blocker.
        if (isPortrait()) {
            getTopBar().setDarkTheme();
            showContent();
        } else {
            getTopBar().setLightTheme();
            clearBlockerAnchor();
        }
    }

    public Point toBottomDrawerPoint(Point point) {
        return bottomBarDrawer.toCastButtonPoint(point);
    }

    public Point toTopBarPoint(Point point) {
        return topBar.mapToCastButton(point);
    }

    public void setBottomDrawerEnabled(boolean enabled) {
        bottomBarDrawer.setCastAvailable(enabled);
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Reads touch exploration from the AccessibilityHelper on each call, so every drawer open sees
     * the current setting.
     */
    private boolean isFeatureEnabled() {
        return featureFlags.isTouchExplorationEnabled();
    }

    private void showWithDrawer() {
        contentPane.setVisibility(VISIBLE);
        modalPane.setVisibility(VISIBLE);
        bottomBarDrawer.allowShowing();
        topBar.show();
    }

    /**
     * Unlike hideContentOnly, this also forces the bottom drawer hidden, and showWithDrawer allows
     * it to show again.
     */
    private void hideWithDrawer() {
        contentPane.setVisibility(INVISIBLE);
        modalPane.setVisibility(INVISIBLE);
        bottomBarDrawer.forceHide();
        topBar.hide();
    }

    private void showContentOnly() {
        contentPane.setVisibility(VISIBLE);
        modalPane.setVisibility(VISIBLE);
        topBar.show();
    }

    private void hideContentOnly() {
        contentPane.setVisibility(INVISIBLE);
        modalPane.setVisibility(INVISIBLE);
        topBar.hide();
    }

    /**
     * These return the same ids the constructor looks up, so outside code can place views into
     * these panes.
     */
    public static int getContentViewContainerId() {
        return R.id.root_content_pane;
    }

    public static int getModalViewContainerId() {
        return R.id.modal_content_pane;
    }

    // Hides the content behind the open bottom drawer while the helper is enabled
    private class BottomDrawerListener implements DrawerListener{

        boolean opened = false;

        @Override
        public void onDrawerOpened() {
            if (isFeatureEnabled()) {
                hideContentOnly();
                opened = true;
            }
        }

        @Override
        public void onDrawerClosed() {
            // Content is restored only if the matching open hid it, so a close after an open with
            // touch exploration off changes nothing; if the setting is turned off while the drawer
            // is open, the close still restores the content.
            if (opened) {
                showContentOnly();
                opened = false;
            }
        }
    }

    // Hides the content and bottom drawer behind the open navigation drawer while the helper is enabled
    private class NavDrawerListener implements DrawerListener{

        boolean hidden = false;

        @Override
        public void onDrawerOpened() {
            if (isFeatureEnabled()) {
                hideWithDrawer();
                hidden = true;
            }
        }

        @Override
        public void onDrawerClosed() {
            // Follows the same flag rule as the bottom drawer listener, but restoring also lets
            // the bottom drawer show again.
            if (hidden) {
                showWithDrawer();
                hidden = false;
            }
        }
    }

    /**
     * Exposes the bottom drawer as a PlayerControlsView; both calls show the drawer's bar.
     */
    private static class BottomBarAdapter implements PlayerControlsView {
        private final PacView drawer;

        public BottomBarAdapter(PacView drawer) {
            this.drawer = drawer;
        }

        @Override
        public ProgrammeDetailView getPACView() {
            return drawer.getPACView();
        }

        @Override
        public void setIsLive(boolean live) {
            drawer.setIsLive(live);
        }

        @Override
        public void show() {
            drawer.showBar();
        }

        @Override
        public void showAnimated() {
            drawer.showBarAnimated();
        }
    }
}
