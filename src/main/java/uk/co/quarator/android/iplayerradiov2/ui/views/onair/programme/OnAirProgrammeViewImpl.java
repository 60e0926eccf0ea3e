/*
 * Shows the programme currently on air for a station. The constructor inflates a layout and keeps
 * references to its text views, the live player view and the card action panel. The setters then
 * fill these in as data arrives. Text setters fade their view in after writing it, player calls
 * are forwarded to the player view, and card calls go to the action panel. setOffAir reuses
 * setTleoName and setPlayerIconState to show a message in place of a programme.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.onair.programme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards.CardActionListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.cards.CardPanelActionsImpl;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerIconState;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerOnCommandListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.favourites.FavouriteButtonView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.onair.OnAirProgrammeView;
import uk.co.quarator.android.iplayerradiov2.ui.views.LivePlayerViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public final class OnAirProgrammeViewImpl extends RelativeLayout implements OnAirProgrammeView {

    /**
     * Card action panel found in the inflated layout. Favourite button, listener and reset calls
     * are all forwarded to it.
     */
    private CardPanelActionsImpl cardActions;

    private static final String TAG = OnAirProgrammeViewImpl.class.getCanonicalName();
    private TextView titleView;
    private final TextView tleoNameView;
    private TextView synopsisView;
    private final LivePlayerViewImpl playerView;
    private final TextView startEndTimesView;
    private final TextView guidanceMessageView;

    public OnAirProgrammeViewImpl(Context applicationContext) {
        this(applicationContext, null);
    }

    public OnAirProgrammeViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OnAirProgrammeViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, the layout's children are added directly to this view, so
        // each findViewById below must run after this call.
        LayoutInflater.from(context).inflate(R.layout.m_live_programme_view, this, true);

        tleoNameView = (TextView) findViewById(R.id.tleo_name);
        titleView = (TextView) findViewById(R.id.title);        
        synopsisView = (TextView) findViewById(R.id.synopsis);
        playerView = (LivePlayerViewImpl) findViewById(R.id.live_player_view);
        startEndTimesView = (TextView) findViewById(R.id.start_end_times);
        guidanceMessageView = (TextView) findViewById(R.id.guidance_message);
        cardActions = (CardPanelActionsImpl) findViewById(R.id.card_actions);
    }

    @Override
    public void setImage(BitmapHolder image) {
        playerView.setImage(image);
    }

    @Override
    public void setTleoName(String tleoName) {
        // The panel's read-more action is hidden every time a name is set, including when
        // setOffAir calls through here.
        cardActions.hideReadMore();
        tleoNameView.setText(tleoName);
        ViewUtils.fadeIn(tleoNameView);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
        ViewUtils.fadeIn(titleView);
    }

    @Override
    public void setSynopsis(String synopsis) {
        synopsisView.setText(synopsis);
        ViewUtils.fadeIn(synopsisView);
    }

    @Override
    public void setStartEndTimes(long startDate, long endDate) {
        // One Calendar splits both times into hour and minute in the device's default time zone,
        // since Locale.UK does not change the zone. For example, a local start of 13:05 and end of
        // 14:00 give 13, 5, 14 and 0. No date is kept, so a programme crossing midnight ends with
        // a lower hour than it starts.
        Calendar cal = Calendar.getInstance(Locale.UK);
        cal.setTimeInMillis(startDate);
        int startHour = cal.get(Calendar.HOUR_OF_DAY);
        int startMinute = cal.get(Calendar.MINUTE);
        cal.setTimeInMillis(endDate);
        int endHour = cal.get(Calendar.HOUR_OF_DAY);
        int endMinute = cal.get(Calendar.MINUTE);

        // The four ints are passed as start hour, start minute, end hour and end minute, so the
        // format string's placeholders must take them in that order.
        String text = getResources().getString(R.string.carousel_start_end_time_format, startHour, startMinute, endHour, endMinute);
        startEndTimesView.setText(text);
        startEndTimesView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHasGuidance(boolean hasGuidance) {
        // The section is looked up on each call rather than cached. GONE removes it from the
        // layout so it takes no space.
        findViewById(R.id.pg_section).setVisibility(hasGuidance ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setGuidanceMessage(String message) {
        // Writes the text only; unlike the other text setters, it changes no visibility and does
        // not fade in.
        guidanceMessageView.setText(message);
    }

    @Override
    public FavouriteButtonView getFavouriteButtonView() {
        return cardActions.getFavouriteButtonView();
    }

    @Override
    public void setCardActionListener(CardActionListener cardActionListener) {
        cardActions.setCardActionListener(cardActionListener);

    }

    @Override
    public void resetCardPanel() {
        cardActions.resetCardPanel();

    }

    @Override
    public void setPlayerIconState(PlayerIconState state) {
        playerView.setPlayerIconState(state);
    }

    @Override
    public void setPlayerOnCommandListener(PlayerOnCommandListener commandListener) {
        playerView.setOnCommandListener(commandListener);
    }

    @Override
    public void setOffAir() {
        // Only the name slot and the player icon change here; the title, synopsis and times keep
        // whatever they last showed.
        setTleoName(getContext().getString(R.string.station_currently_off_air));
        setPlayerIconState(PlayerIconState.HIDDEN);
    }
}
