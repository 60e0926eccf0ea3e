/*
 * Inflates the signed-out layout and passes its two button clicks to a FavouritesActionListener.
 * The sign-in button calls onEditClicked and the register button calls onDoneClicked. The listener
 * is read on every click, so it can be set after construction, and clicks are dropped while it is
 * null.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesActions;

public final class MyRadioSignedOutViewImpl extends RelativeLayout implements FavouritesActions {

    private FavouritesActionListener listener;
    View signInButton;
    View registerButton;

    public MyRadioSignedOutViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioSignedOutViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.m_my_radio_signed_out_view, this, true);
        signInButton = findViewById(R.id.sign_in_btn);
        registerButton = findViewById(R.id.register_btn);
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qualified this reaches the view's own listener field from inside the
                // anonymous handler.
                if (MyRadioSignedOutViewImpl.this.listener != null) {
                    MyRadioSignedOutViewImpl.this.listener.onEditClicked();
                }
            }
        });

        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyRadioSignedOutViewImpl.this.listener != null) {
                    // The register button reports itself as onDoneClicked.
                    MyRadioSignedOutViewImpl.this.listener.onDoneClicked();
                }
            }
        });

    }

    /**
     * Replaces any earlier listener; passing null stops both buttons from passing on clicks.
     */
    public void setBBCIdCTAListener(FavouritesActionListener listener) {
        this.listener = listener;
    }

}
