/*
 * Shows one tappable line naming the programme a clip comes from, with a formatted broadcast date
 * added after the title when one is given. The view inflates its own layout. A tap anywhere on it
 * is passed to the listener set through setOnClipFromClickedListener, and nothing happens until
 * one is set.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners;

public final class ClipsFromViewImpl extends RelativeLayout implements ProgrammeListeners {

    private final TextView programmeInfoView;
    private ProgrammeListeners.ProgrammeListener clickListener;
    /**
     * Suffix added after the title; it starts empty, so a title given without a date appears on
     * its own.
     */
    private String broadcastDate = "";

    public ClipsFromViewImpl(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ClipsFromViewImpl(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_clips_from_view, this, true);

        programmeInfoView = (TextView) findViewById(R.id.programme_info);
        // The listener field is read at click time, so it can be set or replaced after
        // construction.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (clickListener != null) {
                    clickListener.onProgrammeAction();
                }
            }
        });
    }

    public void setProgramme(String programmeTitle, Date broadcastDate) {
        // A null date keeps the suffix from the last non-null date, or the empty string if none
        // was ever given.
        if (broadcastDate != null) {
            // The English locale keeps the month abbreviation the same on every device; for
            // example, 5 March 2014 becomes "05 Mar 2014" before it goes into the broadcast_date
            // resource string.
            final String tempDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(broadcastDate);
            this.broadcastDate = getContext().getResources().getString(R.string.broadcast_date, tempDate);
        }
        programmeInfoView.setText(programmeTitle + this.broadcastDate);
    }

    public void setOnClipFromClickedListener(final ProgrammeListener listener) {
        this.clickListener = listener;
    }

}
