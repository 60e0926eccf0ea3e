/*
 * Shows a status message while a local station is being looked up, or when none could be found,
 * and fades itself in and out. Two flags drive it: messageActive says a message should be visible,
 * and shown says the view is visible or fading in. Each show method sets the text, marks the
 * message active and calls animateIn. clearMessage fades out first and then clears messageActive,
 * so a later animateIn does nothing until a show method runs again.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.Reloadable;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class LocalStationProgressView extends RelativeLayout {
    /**
     * Starts true, so the first animateOut fades the view out even if animateIn was never called.
     */
    private boolean shown = true;
    private boolean messageActive = false;
    private TextView messageView;

    public LocalStationProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_find_local_station_progress, this);

        messageView = (TextView) findViewById(R.id.find_local_station_progress_msg);
    }

    public LocalStationProgressView(Context context) {
        this(context, null);
    }

    public LocalStationProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public void showFindingStation() {
        messageActive = true;
        setFindLocalStationText(R.string.finding_local_station_dial_text);
        animateIn();
    }
    
    public void showUnableToFind() {
        messageActive = true;
        setFindLocalStationText(R.string.unable_to_find_local_station);
        animateIn();
    }
    
    public void clearMessage() {
        animateOut();
        messageActive = false;
    }

    public void animateIn() {
        
        // Fades in only while a message is set; after clearMessage this does nothing.
        if (messageActive) {
            shown = true;
            setVisibility(VISIBLE);
            ViewUtils.fadeIn(this, new AnimateInListener(this));
        }
    }

    public void animateOut() {
        
        // Skips the fade when the view is already hidden or fading out, so two fade-outs never
        // overlap.
        if (shown) {
            shown = false;
            ViewUtils.fadeOut(this, new AnimateOutListener(this));
        }
    }
    
    /**
     * The button's click handler is given both this view and the caller's listener.
     */
    public void setSeeAllLocalRadioClickListener(final Reloadable listener) {
        View seeAllLocalRadio = findViewById(R.id.see_all_local_radio_button);
        seeAllLocalRadio.setOnClickListener(new SeeAllLocalRadioButtonClickListener(this, listener));

    }

    private void setFindLocalStationText(int resId) {
        messageView.setText(resId);
    }
}
