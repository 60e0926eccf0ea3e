/*
 * Shows an icon and a label for adding to My Radio in one tappable layout that starts invisible
 * and fades in the first time a state is set. showPromo sets the add icon and text, and hidePromo
 * sets the success icon and "added" text. Both fade the view in only while it is not shown. Taps
 * anywhere on the layout go to the TapListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.myradio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.promo.PromoActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class AddToMyRadioButtonViewImpl extends RelativeLayout implements PromoActions {

	private final ImageView imageView;

	private final TextView textView;

	public AddToMyRadioButtonViewImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AddToMyRadioButtonViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Starts INVISIBLE so that the first showPromo or hidePromo call reveals it with a fade.
		setVisibility(View.INVISIBLE);
		LayoutInflater.from(context).inflate(R.layout.add_to_my_radio_button, this, true);
		imageView = (ImageView) findViewById(R.id.add_to_my_radio_button_image);
		textView = (TextView) findViewById(R.id.add_to_my_radio_button_text);
	}

	@Override
	public void setButtonClickListener(final TapListener tapListener) {
		// The listener sits on the whole layout, so a tap on the icon or the text counts, and each
		// call replaces the one before.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(@SuppressWarnings("unused") View v) {
				tapListener.onTap();
			}
		});
	}

	@Override
	public void showPromo() {
		imageView.setImageResource(R.drawable.ic_vector_favourite_add);
		textView.setText(R.string.add_to_my_radio);
		// isShown is false while this view or any ancestor is not visible, so the fade runs only
		// then; later calls just swap the icon and text.
		if (!isShown()) {
			ViewUtils.fadeIn(this);
		}
	}

	@Override
	public void hidePromo() {
		imageView.setImageResource(R.drawable.ic_vector_success);
		textView.setText(R.string.added_to_my_radio);		
		if (!isShown()) {
			ViewUtils.fadeIn(this);
		}
	}

}
