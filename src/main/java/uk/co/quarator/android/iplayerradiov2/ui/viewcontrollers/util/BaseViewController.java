/*
 * Base for view controllers: keeps the view from onViewInflated until onViewDestroyed, so hasView
 * is false before and after, while getState gives null and restoreState does nothing.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util;

public class BaseViewController<VIEWINTERFACE> implements StatefulViewController<VIEWINTERFACE>{

    private VIEWINTERFACE view;

    /**
     * The Dependencies argument is ignored.
     */
    public BaseViewController(Dependencies services) {
    }

    public BaseViewController() {
    }


    public void onViewInflated(VIEWINTERFACE view) {
        this.view = view;
    }

    @Override public void onViewDestroyed() {
        this.view = null;
    }

    protected VIEWINTERFACE getView() {
        return view;
    }

    protected boolean hasView() {
        return view != null;
    }

    @Override
    public Object getState() {
        return null;
    }

    @Override
    public void restoreState(Object data) {
    }

}
