/*
 * Compound card action bar that inflates its own layout. It wires the favourite button through a
 * FavouriteButtonController, and attaches click listeners that receive this view to the read-more
 * and share buttons. The read-more button can be faded in or removed from layout, and callers can
 * register one CardActionListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.controls.FavouriteButtonController;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class CardPanelActionsImpl extends LinearLayout implements CardPanelActions {

	private final FavouriteButtonController favouriteButtonController;
	private View readMoreButton;

	/**
	 * Package-private and null until setCardActionListener is called; a later call replaces the
	 * listener.
	 */
	CardActionListener cardActionButtonsListener;

	public CardPanelActionsImpl(Context context) {
		this(context, null);
	}

	public CardPanelActionsImpl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardPanelActionsImpl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// attachToRoot true makes the inflated views children of this layout, so the findViewById
		// calls below search them.
		LayoutInflater.from(context).inflate(R.layout.m_card_actions, this, true);
		favouriteButtonController = new FavouriteButtonController((ViewGroup) findViewById(R.id.favourite_button_with_text));
		readMoreButton = findViewById(R.id.read_more);
		readMoreButton.setOnClickListener(new ReadMoreClickListener(this));

		findViewById(R.id.share_button).setOnClickListener(new ShareClickListener(this));
	}

	@Override
	public void setCardActionListener(CardActionListener cardActionButtonsListener) {
		this.cardActionButtonsListener = cardActionButtonsListener;
	}

	@Override
	public void revealReadMore() {
		ViewUtils.fadeIn(readMoreButton);
	}

	@Override
	public FavouriteButtonView getFavouriteButtonView() {
		return favouriteButtonController;
	}

	public void hideReadMore() {
		hideReadMoreButton();
	}

	private void hideReadMoreButton() {
		// GONE frees the button's layout space, unlike INVISIBLE.
		readMoreButton.setVisibility(GONE);
	}
}
