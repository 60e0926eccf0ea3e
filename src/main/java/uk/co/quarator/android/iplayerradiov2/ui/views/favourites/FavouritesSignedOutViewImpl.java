/*
 * Shown when the user is signed out, offering sign-in and register buttons. The click listeners
 * are attached in show, not in the constructor, and each show call replaces them with new ones.
 * The call-to-action listener is stored through setBBCIdCTAListener. Both click listener objects
 * receive this view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouritesSignedOutView;

public final class FavouritesSignedOutViewImpl extends RelativeLayout implements FavouritesSignedOutView {
    private Context context;
    View signInButton;
    View registerButton;
    /**
     * Package-private, like the button fields, so other classes in this package can read it; null
     * until setBBCIdCTAListener is called.
     */
    FavouritesActions.FavouritesActionListener ctaListener;

    public FavouritesSignedOutViewImpl(Context context) {
        this(context, null);
    }

    public FavouritesSignedOutViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouritesSignedOutViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.m_favourites_signed_out_view, this, true);

        signInButton = findViewById(R.id.favourites_sign_in_btn);
        registerButton = findViewById(R.id.favourites_register_btn);
    }

    /**
     * Called only from show, so the buttons do nothing until the view has been shown once.
     */
    private void attachListeners() {
        signInButton.setOnClickListener(new SignInClickListener(this));
        registerButton.setOnClickListener(new RegisterClickListener(this));
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void setBBCIdCTAListener(FavouritesActions.FavouritesActionListener ctaListener) {
        this.ctaListener = ctaListener;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
        // Runs after the view is made visible, replacing the listeners on every show.
        attachListeners();
    }
}
