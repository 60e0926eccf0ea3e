/*
 * Detail card for a favourite that has no episodes. The constructor inflates the on-demand
 * programme layout into itself and straight away shows a fixed "unavailable" message. The title,
 * synopsis and image set later are passed on to the inflated children, and the title and synopsis
 * fade in. The favourite button comes from the card actions panel, and player sizing is forwarded
 * to the embedded player view.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.favourites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards.CardPanelActions;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteWithNoEpisodesDetailView;
import uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.OnDemandPlayerViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class FavouriteWithNoEpisodesDetailViewImpl extends RelativeLayout implements FavouriteWithNoEpisodesDetailView {

    private TextView tleoNameView;
    private TextView synopsisView;
    private final CardPanelActions cardActionsView;
    private final OnDemandPlayerViewImpl onDemandPlayerView;

    public FavouriteWithNoEpisodesDetailViewImpl(Context context) {
        this(context, null, 0);
    }

    public FavouriteWithNoEpisodesDetailViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FavouriteWithNoEpisodesDetailViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.m_on_demand_programme_view, this, true);
        tleoNameView = (TextView)findViewById(R.id.tleo_name);
        synopsisView = (TextView)findViewById(R.id.synopsis);
        onDemandPlayerView = (OnDemandPlayerViewImpl)findViewById(R.id.on_demand_player_view);
        cardActionsView = (CardPanelActions)findViewById(R.id.card_actions);

        // The message is shown whatever data follows, because this card exists only for favourites
        // with no episodes.
        showUnavailableMessage();
    }

    private void showUnavailableMessage() {
        View container = findViewById(R.id.unavailable_message_container);
        TextView messageTextView = (TextView)findViewById(R.id.unavailable_message_text);
        messageTextView.setText(R.string.no_favourites_for_tlec_message);
        container.setVisibility(VISIBLE);
        ViewUtils.fadeIn(container);
    }

    @Override
    public void setTlecImage(BitmapHolder image) {
        // The image is shown by the embedded player view rather than by this card.
        onDemandPlayerView.setImage(image);
    }

    @Override
    public void setTitle(String title) {
        tleoNameView.setText(title);
        // Made visible before the fade so that the animation can be seen.
        tleoNameView.setVisibility(View.VISIBLE);
        ViewUtils.fadeIn(tleoNameView);
    }

    @Override
    public void setSynopsis(String synopsis) {
        synopsisView.setText(synopsis);
        ViewUtils.fadeIn(synopsisView);
    }

    @Override
    public FavouriteButtonView getFavouriteButtonView() {
        return cardActionsView.getFavouriteButtonView();
    }

    /**
     * Not part of the view interface; FavouriteWithNoEpisodesViewImpl calls it in landscape.
     */
    public void setPlayerSize(int width, int height) {
        onDemandPlayerView.setPlayerSize(width, height);
    }
}
