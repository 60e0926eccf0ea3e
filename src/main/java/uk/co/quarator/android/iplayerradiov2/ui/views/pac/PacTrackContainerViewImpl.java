/*
 * Shows a two-line track caption, made of a top line and a primary bottom line inflated from the
 * track_info layout. It right-aligns both lines when a styled attribute asks for it. A hidden flag
 * records whether the view is shown. show, hide and reset set that flag directly, and fadeIn
 * animates only while the flag says hidden, so repeated fadeIn calls fade once until the view is
 * hidden again. Calls for secondary text and extra content are accepted but have no effect.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.pac;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.pac.PacTrackContainerView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class PacTrackContainerViewImpl extends RelativeLayout implements PacTrackContainerView {
    private TextView topLineTextView;
    private TextView bottomLinePrimaryTextView;
    private boolean hidden;


    public PacTrackContainerViewImpl(Context context) {
        this(context, null);
    }

    public PacTrackContainerViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs , 0);
    }

    public PacTrackContainerViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The view starts flagged as hidden, so the first fadeIn call animates it.
        this.hidden = true;
        LayoutInflater.from(context).inflate(R.layout.track_info, this, true);
        this.topLineTextView = (TextView) findViewById(R.id.top_line_text_view);
        this.bottomLinePrimaryTextView = (TextView) findViewById(R.id.bottom_line_primary_text_view);

        // Alignment is read only here, at construction, and applies to both text lines.
        if (isRightAligned(attrs, defStyle)) {
            this.topLineTextView.setGravity(Gravity.RIGHT);
            this.bottomLinePrimaryTextView.setGravity(Gravity.RIGHT);
        }
    }

    @SuppressWarnings("ResourceType")
    private boolean isRightAligned(final AttributeSet attrs,final int defStyle) {
        // Reads the PacTitles styleable from the XML attributes, falling back to defStyle. Index 0
        // is the first attribute in that styleable array, read as a boolean that defaults to false
        // when absent.
        TypedArray attributes = getContext().getTheme().obtainStyledAttributes(attrs,
                uk.co.quarator.android.resources.Styleables.PacTitles, defStyle, 0);
        return attributes.getBoolean(0, false);
    }

    @Override
    public void setBottomTextSecondary(String text) {
        // do nothing
    }

    @Override
    public void setBottomTextPrimary(String text) {
        bottomLinePrimaryTextView.setText(text);
    }

    @Override
    public void setTopText(String text) {
        topLineTextView.setText(text);
    }

    @Override
    public void show() {
        this.hidden = false;
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        this.hidden = true;
    }

    @Override
    public void clearSecondaryText() {
        // do nothing
    }

    @Override
    public void clearExtra() {
        // do nothing
    }

    @Override
    public void reset() {
        // Empties both lines and hides the view, leaving the flag set, so the next fadeIn animates
        // the view back in.
        setTopText("");
        setBottomTextPrimary("");
        hide();
        this.hidden = true;
    }


    @Override
    public void fadeIn() {
        // Clears the flag before fading, so a second fadeIn does nothing until hide or reset runs.
        if (hidden) {
            hidden = false;
            ViewUtils.fadeIn(this);
        }
    }
}
