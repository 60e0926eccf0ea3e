/*
 * Shows a sign-post panel inflated from the playlister_sign_post layout, with buttons found by the
 * ids visit_web and not_now. Each button gets its own click listener built with this view. The
 * dialog listener is kept in a package-private field, so code in the same package can read it. It
 * stays null until setDialogListener is called.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.playlister;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.playlister.PlaylisterSignPostView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.playlister.SignPostDialogListener;

public final class PlaylisterSignPostViewImpl extends RelativeLayout implements PlaylisterSignPostView {

    /**
     * Package-private, and null until setDialogListener runs.
     */
    SignPostDialogListener dialogListener;

    public PlaylisterSignPostViewImpl(Context context) {
        this(context, null, 0);
    }

    public PlaylisterSignPostViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaylisterSignPostViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.playlister_sign_post, this, true);

        Button visitWeb = (Button) findViewById(R.id.visit_web);
        Button hideSignPost = (Button) findViewById(R.id.not_now);

        // The listeners are given this view, not the current dialog listener, which is still null
        // at this point in construction.
        visitWeb.setOnClickListener(new VisitWebClickListener(this));
        hideSignPost.setOnClickListener(new NotNowClickListener(this));
    }

    @Override
    public void setDialogListener(SignPostDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
}
