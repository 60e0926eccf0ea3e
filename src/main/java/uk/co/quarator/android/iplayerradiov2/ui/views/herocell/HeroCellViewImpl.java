/*
 * A hero cell for a programme: a large image with a play button, headline texts, timing details, a
 * collapsible synopsis, and optional panels for parental guidance, clip source, unavailable and
 * off-air messages. It inflates its layout once, keeps the child views, and each interface method
 * shows, hides or fills one part, mostly by fading content in. Image and play-button work goes to
 * the embedded image player view, and synopsis text goes to a SynopsisExpander; both keep their
 * own state. One method empties the cell for reuse, so a recycled cell is filled by calling the
 * setters again after it.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.herocell;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.accessibility.AccessibilityHelper;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.ExpandableSynopsisEntity;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.AvailabilityView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.PlayerView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.herocell.SynopsisView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.programme.actions.ProgrammeListeners;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.ViewFactory;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.ondemand.clips.ClipsFromViewImpl;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.DurationText;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;

public class HeroCellViewImpl extends RelativeLayout implements SynopsisView {
    private static final String TAG = HeroCellViewImpl.class.getSimpleName();

    private final HeroImagePlayerViewImpl heroImagePlayer;

    private final TextView h1Text;
    private final TextView h2Text;

    private final TextView startEndTimes;
    private final TextView duration;
    private final TextView firstBroadcastDate;

    private final ViewGroup actionableViewContainer;

    private final View unavailableMessageContainer;

    private final SynopsisExpander synopsisExpander;

    private final View detailContainer;

    private final View pgSection;
    private final TextView guidanceMessage;
    private final ClipsFromViewImpl clipsFromView;
    private final TextView listenLive;
    private final AvailabilityView metadata;
    private final View offAirText;
    private final View divider;

    private final View liveStartEndContainer;
    private final View offAirMessageContainer;

    public HeroCellViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeroCellViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater.from(context).inflate(R.layout.m_hero_cell_view, this, true);

        heroImagePlayer = (HeroImagePlayerViewImpl) findViewById(R.id.hero_cell_player_view);
        unavailableMessageContainer = findViewById(R.id.unavailable_message_container);
        detailContainer= findViewById(R.id.hero_cell_detail_container);
        offAirText = findViewById(R.id.off_air_text);
        guidanceMessage= (TextView) findViewById(R.id.guidance_message);
        pgSection = findViewById(R.id.pg_section);
        listenLive = (TextView) findViewById(R.id.listen_live);
        actionableViewContainer = (ViewGroup) findViewById(R.id.hero_cell_actionable_view_container);
        startEndTimes = (TextView) findViewById(R.id.start_end_times);
        duration = (TextView) findViewById(R.id.duration);
        metadata = (AvailabilityView) findViewById(R.id.metadata);
        firstBroadcastDate = (TextView) findViewById(R.id.first_broadcast_date);
        clipsFromView = (ClipsFromViewImpl) findViewById(R.id.this_clip_is_from);
        divider= findViewById(R.id.divider);
        liveStartEndContainer = findViewById(R.id.live_start_end_container);
        offAirMessageContainer = findViewById(R.id.off_air_message_container);
        // The synopsis container is passed to the expander, which finds the synopsis text, the
        // read-more text and the container itself inside it.
        View synopsisContainer = findViewById(R.id.synopsis_read_more_container);
        synopsisExpander = new SynopsisExpander(getContext(), synopsisContainer);

        // The layout holds two sets of headline texts. Only the set matching the orientation at
        // construction is bound, and this class never fills the other set.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            h1Text = (TextView) findViewById(R.id.hero_cell_h1_text_portrait);
            h2Text = (TextView) findViewById(R.id.hero_cell_h2_text_portrait);
        } else {
            h1Text = (TextView) findViewById(R.id.hero_cell_h1_text_landscape);
            h2Text = (TextView) findViewById(R.id.hero_cell_h2_text_landscape);
        }

    }

    @Override
    public void setExpiryDate(Date availabilityDate) {
        // A null date is ignored, leaving any availability already shown in place.
        if (availabilityDate != null) {
            metadata.setAvailability(availabilityDate);
        }
    }

    @Override
    public void hideReadMore() {
        // This clears the availability on the metadata view; the synopsis read-more state is not
        // touched here.
        metadata.clearAvailability();
    }

    @Override
    public void setBroadcastDate(Date availabilityDate) {
        if (availabilityDate != null) {
            // The format is a two-digit day, short month name and four-digit year. The English
            // locale keeps the month name the same whatever the device language is.
            String formattedDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(availabilityDate);
            firstBroadcastDate.setText(getContext().getResources().getString(R.string.first_broadcast, formattedDate));
            firstBroadcastDate.setVisibility(VISIBLE);
            ViewUtils.fadeIn(firstBroadcastDate);
        }
    }

    @Override
    public void setPublishedDate(Date availabilityDate) {
        // This shares the first-broadcast text view with setBroadcastDate, so whichever of the two
        // runs last decides the text.
        if (availabilityDate != null) {
            String formattedDate = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(availabilityDate);
            firstBroadcastDate.setText(getContext().getResources().getString(R.string.published, formattedDate));
            firstBroadcastDate.setVisibility(VISIBLE);
            ViewUtils.fadeIn(firstBroadcastDate);
        }
    }

    @Override
    public void setSynopsisAction(ViewFactory viewFactory) {
        // Each call appends another view. The container is emptied only by the reset method, so
        // two calls without a reset show two action views.
        View view = viewFactory.createView(getContext(), actionableViewContainer);
        int padding = getResources().getDimensionPixelOffset(R.dimen.hero_margin_action_padding);
        // Any padding the created view had is replaced with vertical padding only.
        view.setPadding(0, padding, 0, padding);
        actionableViewContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * This resets the cell for reuse. Pg section, clips, duration and first broadcast date are
     * not reset here.
     */
    @Override
    public void showBroadcastDate() {
        // Only the rectangular image's bitmap is cleared; the visibility of both image views and
        // the square image's bitmap are left as they are.
        heroImagePlayer.clearRectangularImage();
        // setH1 and setH2 fade their views in, so the headlines stay visible but empty after
        // reset.
        setH1("");
        setH2("");
        // Hiding the play button also removes its click listeners, so a recycled cell cannot
        // trigger play until an icon state is set again.
        setPlayerIconState(PlayerView.PlayerIcon.HIDDEN);
        synopsisExpander.reset();

        // This removes the action views added by setSynopsisAction so they do not pile up across
        // reuse.
        actionableViewContainer.removeAllViews();

        startEndTimes.setText("");
        liveStartEndContainer.setVisibility(GONE);
        unavailableMessageContainer.setVisibility(GONE);
        offAirText.setVisibility(GONE);
        offAirMessageContainer.setVisibility(GONE);
        // The detail container is shown again because showReadMore may have hidden it.
        detailContainer.setVisibility(VISIBLE);

    }

    @Override
    public void showExpiry() {
        // This method and showPublished only change the live label text; its visibility is set by
        // setDurationAndProgress.
        listenLive.setText(getResources().getString(R.string.hero_on_air_text));
    }

    @Override
    public void showPublished() {
        listenLive.setText(getResources().getString(R.string.listen_live));
    }

    @Override
    public void setReadMoreListener(ReadMoreListener readMoreListener) {
        synopsisExpander.setReadMoreListener(readMoreListener);
    }

    @Override
    public void setDurationAndProgress(long startTimeMillis, long endTimeMillis) {

        // Live start and end times replace the duration, while setDuration does the reverse, so
        // the later of the two calls decides which is shown.
        duration.setVisibility(View.GONE);
        // Hours and minutes are read in the device's default time zone. For example, a start at
        // 14:05 and an end at 15:00 pass 14, 5, 15 and 0 to the format string.
        Calendar calendar = Calendar.getInstance(Locale.UK);

        calendar.setTimeInMillis(startTimeMillis);
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMin = calendar.get(Calendar.MINUTE);
        calendar.setTimeInMillis(endTimeMillis);
        int endHour = calendar.get(Calendar.HOUR_OF_DAY);
        int endMin = calendar.get(Calendar.MINUTE);

        String startEndTimeString = getResources().getString(R.string.carousel_start_end_time_format, startHour, startMin, endHour, endMin);
        startEndTimes.setText(startEndTimeString);
        ViewUtils.fadeIn(liveStartEndContainer);
        ViewUtils.fadeIn(listenLive);
        ViewUtils.fadeIn(startEndTimes);
    }

    @Override
    public void setDuration(long durationMillis) {
        liveStartEndContainer.setVisibility(GONE);

        // The helper yields both a display text and a spoken form; the spoken form becomes the
        // content description for screen readers.
        TextPair texts = DurationText.format(getResources(), durationMillis);
        duration.setText(texts.getDisplay());
        duration.setContentDescription(texts.getSpoken());
        ViewUtils.fadeIn(duration);
    }

    @Override
    public void setRectangularImage(BitmapHolder rectangularImage) {
        heroImagePlayer.setRectangularImage(rectangularImage);
    }

    @Override
    public void setSquareImage(BitmapHolder squareImage) {
        heroImagePlayer.setSquareImage(squareImage);
    }

    @Override
    public void showSynopsis() {
        // This shows the unavailable message, stops the play area from taking clicks and announces
        // the message for accessibility. The click listener stays attached, so a later icon state
        // other than hidden makes the area clickable again.
        unavailableMessageContainer.setVisibility(VISIBLE);
        heroImagePlayer.setPlayButtonClickable(false);
        AccessibilityHelper.announce(this, getResources().getString(R.string.unavailable_episode_message));
    }

    @Override
    public void showReadMore() {
        // The detail container is swapped for the off-air message; the reset method reverses this.
        offAirMessageContainer.setVisibility(VISIBLE);
        detailContainer.setVisibility(GONE);
    }

    @Override
    public void setTitle(String title) {

        // The text goes to the guidance message and the parental-guidance section is revealed;
        // nothing in this class hides it again.
        guidanceMessage.setText(title);
        pgSection.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSynopsisDetails(String programmeTitle, Date broadcastDate, ProgrammeListeners.ProgrammeListener clipFromClickedListener) {
        clipsFromView.setOnClipFromClickedListener(clipFromClickedListener);
        clipsFromView.setProgramme(programmeTitle, broadcastDate);
        clipsFromView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setH1(String h1) {
        // The divider lookup can return null, so the divider is only faded in when present.
        if(divider != null) {
            ViewUtils.fadeIn(divider);
        }
        ViewUtils.fadeIn(h1Text);
        h1Text.setText(h1);
    }

    @Override
    public void setH2(String h2) {
        ViewUtils.fadeIn(h2Text);
        h2Text.setText(h2);
    }

    @Override
    public void setSynopsis(String synopsis) {
        // This shows a plain synopsis with no read-more toggle.
        synopsisExpander.showShortSynopsis(synopsis);
    }

    @Override
    public void setExpandableSynopsis(ExpandableSynopsisEntity entity, ScreenInfo screenInfo) {
        // The entity decides, for the given screen, whether a read-more toggle is offered.
        synopsisExpander.bindSynopsis(entity, screenInfo);
    }

    @Override
    public void setOnCommandListener(PlayerView.CommandListener callback) {
        heroImagePlayer.setOnCommandListener(callback);
    }

    @Override
    public void setPlayerIconState(PlayerView.PlayerIcon playerIcon) {
        heroImagePlayer.setPlayerIconState(playerIcon);
    }
}
