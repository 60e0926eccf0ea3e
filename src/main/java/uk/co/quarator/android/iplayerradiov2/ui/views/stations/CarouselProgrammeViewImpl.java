/*
 * Carousel card for one station's programme that fills in the title, times, subtitle and station
 * name, fading each field in as it is set. The hidden flag records whether the fields were last
 * cleared: every setter and showEmpty mark the card visible, while fadeOutAll and hideAll mark it
 * hidden. fadeOutAll does nothing when the card is already hidden, so repeated calls do not
 * restart the fades. showLoading and showEmpty show or hide the on-air badge and the play button
 * at once, without fading.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.stations;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.ProgrammeView;

public final class CarouselProgrammeViewImpl extends RelativeLayout implements ProgrammeView {
    private final TextView titleText;
    private final TextView timeText;
    private final TextView subTitleText;
    private final View onAirBadge;
    /**
     * Hours and minutes on the 24-hour clock, in the default time zone.
     */
    private final SimpleDateFormat  timeFormat;
    private final TextView stationLabel;
    private final View playButtonLayout;
    /**
     * True after hideAll or fadeOutAll, until a setter or showEmpty shows content again.
     */
    private boolean hidden = false;

    public CarouselProgrammeViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselProgrammeViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.station_carousel_programme_view, this);

        this.titleText = (TextView) findViewById(R.id.programme_title);
        this.timeText = (TextView) findViewById(R.id.programme_time);
        this.subTitleText = (TextView) findViewById(R.id.programme_sub_title);
        this.onAirBadge = findViewById(R.id.on_air_badge);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        this.stationLabel = (TextView) findViewById(R.id.station_label_text);
        this.playButtonLayout = findViewById(R.id.on_air_play_button_layout);
    }

    @Override
    public void setProgress(long startMillis, long endMillis){
        // For a programme running from 13:30 to 15:00 local time, the two strings are 13:30 and
        // 15:00, placed into the resource's time pattern.
        String startTime = timeFormat.format(startMillis);
        String endTime = timeFormat.format(endMillis);
        String timeString = getContext().getResources().getString(R.string.all_stations_programme_time, startTime, endTime);
        timeText.setText(timeString);
        fadeIn(timeText);
        markVisible();
    }

    @Override
    public void setProgrammeTitle(String title) {
        titleText.setText(title);
        fadeIn(titleText);
        markVisible();
    }

    @Override
    public void setProgrammeSubTitle(String subTitle) {
        // The subtitle view may be absent from the layout; in that case the call is ignored and
        // the card is not marked visible.
        if (this.hasSubTitle()) {
            subTitleText.setText(subTitle);
            fadeIn(subTitleText);
            markVisible();
        }
    }

    @Override
    public void setStationTitle(String stationTitle) {
        stationLabel.setText(stationTitle);
        fadeIn(stationLabel);
        markVisible();
    }

    @Override
    public void showLoading() {
        // Stops any running fade of the play button, so it cannot keep changing alpha after
        // setVisible makes it opaque.
        playButtonLayout.animate().cancel();
        setVisible(onAirBadge);
        setVisible(playButtonLayout);
    }

    @Override
    public void showEmpty() {
        // Off air: the badge and play button vanish at once and the title shows the off-air text.
        setInvisible(playButtonLayout);
        setInvisible(onAirBadge);
        titleText.setText(getContext().getString(R.string.station_currently_off_air));
        fadeIn(titleText);
        markVisible();
    }

    public void setOnPlayClickListener(OnClickListener onClickListener){
        if (playButtonLayout != null) {
            playButtonLayout.setOnClickListener(onClickListener);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    private boolean hasSubTitle() {
        return subTitleText != null;
    }

    private void markVisible(){
        hidden = false;
    }

    private void markHidden(){
        hidden = true;
    }

    /* package */ void fadeOutAll(){
        // Guarded so that a second call while hidden does not cancel the fades and restart them
        // from full opacity.
        if (!hidden) {
            markHidden();
            fadeOutInvisible(playButtonLayout);
            fadeOutInvisible(titleText);
            fadeOutInvisible(timeText);
            fadeOutInvisible(stationLabel);
            // The subtitle ends gone rather than invisible, so it gives up its space; the on-air
            // badge is left as it is.
            fadeOutGone(subTitleText);
        }
    }


    private void fadeOutGone(View view){
        if (view != null) {
            fadeOut(view, View.GONE);
        }
    }

    private void fadeOutInvisible(View view){
        fadeOut(view, View.INVISIBLE);
    }

    /* package */ void hideAll(){
        // Same end state as fadeOutAll but without animation, with alpha also set to 0 on the
        // invisible views.
        setInvisible(playButtonLayout);
        setInvisible(titleText);
        setInvisible(timeText);
        setInvisible(stationLabel);
        setGone(subTitleText);
        markHidden();
    }

    private void setGone(View view){
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    private void setInvisible(View view){
        view.setAlpha(0);
        view.setVisibility(View.INVISIBLE);
    }

    private void setVisible(View view){
        // Restores the alpha that setInvisible zeroed; setting visibility alone would leave the
        // view transparent.
        view.setAlpha(1);
        view.setVisibility(View.VISIBLE);
    }

    private void fadeIn(View view) {
        // Cancelling comes before setVisibility because a cancelled fade-out can still run its end
        // listener and set its end visibility, which the next line then overrides.
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // Starting from alpha 0 makes every update fade in from nothing, even if the view was
        // already showing.
        view.setAlpha(0);

        view
                .animate()
                .alpha(1)
                .setDuration(500)
                .setListener(new FadeInListener(view))
                .start();
    }

    private void fadeOut(View view, int visibility) {
        view.animate().cancel();
        // Fade-outs always start from full opacity, so a view caught partway through a fade-in
        // jumps to opaque first.
        view.setAlpha(1);

        view
                .animate()
                .alpha(0)
                .setDuration(500)
                .setListener(new FadeOutListener(view, visibility))
                .start();
    }

    private static class FadeInListener extends AnimatorListenerAdapter {
        private final View view;
        FadeInListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Pins alpha at 1 once the fade-in ends.
            view.setAlpha(1);
        }
    }

    private static class FadeOutListener extends AnimatorListenerAdapter {
        private final View view;
        private final int endVisibility;

        FadeOutListener(View view, int endVisibility) {
            this.view = view;
            this.endVisibility = endVisibility;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Applies INVISIBLE or GONE only after the fade finishes, so the view keeps its place
            // in the layout while it fades.
            view.setVisibility(endVisibility);
        }
    }

}
