package uk.co.quarator.smpan.ui.topbar;

/**
 * The bar across the top of the playout window.
 */
public interface TopBarView {
}
