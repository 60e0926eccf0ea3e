/*
 * Reads the sign post's dialogListener field at each press, so the press goes to whatever listener
 * the view holds at that moment, or nowhere if none is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.playlister;

import android.view.View;

/**
 * Visit-web button of the Playlister sign post; the press is passed on if a listener is set.
 */
final class VisitWebClickListener implements View.OnClickListener {

    private final PlaylisterSignPostViewImpl view;

    VisitWebClickListener(PlaylisterSignPostViewImpl view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.dialogListener != null) {
            view.dialogListener.onVisitWebClicked();
        }
    }
}
