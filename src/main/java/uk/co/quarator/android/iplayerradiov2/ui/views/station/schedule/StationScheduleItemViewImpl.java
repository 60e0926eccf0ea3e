package uk.co.quarator.android.iplayerradiov2.ui.views.station.schedule;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

/**
 * Shows one broadcast in a station schedule, with its image, title texts, start time and playback
 * progress. Child views are looked up once in onFinishInflate, so the setters work only after
 * inflation. reset returns a reused cell to its neutral look (hidden image, transparent
 * background, default text styles), and applyPlayedStyle switches to the on-air look that reset
 * undoes. The controller is held as a plain Object so the list can fetch it back and cast it, and
 * clicks go to a ScheduleItemClickListener built with this view.
 */
public final class StationScheduleItemViewImpl extends RelativeLayout implements uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.StationScheduleItemView {
    private static final String TAG = StationScheduleItemViewImpl.class.getSimpleName();
    /**
     * Package-visible rather than private, so other code in this package can reach the listener
     * set here.
     */
    uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.OnScheduleItemSelectedListener onItemSelectedListener;
    /**
     * The subtitle's colour as inflated; reset restores it after applyPlayedStyle has turned the
     * subtitle off-white.
     */
    private int defaultTextColor;
    private ProgrammeCellTextViews textViews;
    private PlaybackProgressView listenedToIndicator;
    private ImageView imageView;
    private TextView synopsisView;
    private TextView labelView;
    private TextView subtitleView;
    private Object controller;

    public StationScheduleItemViewImpl(Context context) {
        this(context, null, 0);
    }

    public StationScheduleItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StationScheduleItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The click listener is attached once here, so every cell handles taps without extra setup
        // after it is reused.
        setOnClickListener(new ScheduleItemClickListener(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
        imageView = (ImageView) findViewById(R.id.image);
        textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
        synopsisView = (TextView) findViewById(R.id.synopsis);
        labelView = (TextView) findViewById(R.id.label);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        // Read before any styling is applied, so this is the colour the layout itself gives the
        // subtitle.
        defaultTextColor = subtitleView.getTextColors().getDefaultColor();
    }

    @Override
    public void reset() {
        // INVISIBLE rather than GONE keeps the image's space, so the layout does not shift when a
        // bitmap arrives later.
        imageView.setVisibility(View.INVISIBLE);
        // Stops any fade still running and restores full opacity, so a reused cell does not keep a
        // half-faded image.
        imageView.clearAnimation();
        imageView.setAlpha(1f);
        applyTransparentBackground();
        applyTextAppearance();
        textViews.reset();
    }

    private void applyTextAppearance() {
        // findViewById returns null when a layout has no synopsis view, so the synopsis is styled
        // only when it exists.
        if (hasSynopsis()) {
            synopsisView.setTextAppearance(getContext(), R.style.copy_text);
        }
        labelView.setTextAppearance(getContext(), R.style.label);
        subtitleView.setTextColor(defaultTextColor);
    }

    private boolean hasSynopsis() {
        return synopsisView != null;
    }

    private void applyTransparentBackground() {
        setBackgroundResource(R.drawable.selector_transparent_with_dark_pink_hitstate);
    }

    @Override
    public boolean isLargeScreen() {
        return getContext().getResources().getBoolean(R.bool.large_screen);
    }

    @Override
    public void setDisplayTitle(String title) {
        textViews.setDisplayTitle(title);
    }

    @Override
    public void setDisplaySubtitle(String subtitle) {
        textViews.setDisplaySubTitle(subtitle);
    }

    @Override
    public void setSynopsisWithFade(String synopsis) {
        textViews.setSynopsisWithFade(synopsis);
    }

    public void setSynopsis(String synopsis) {
        textViews.setSynopsis(synopsis);
    }

    @Override
    public void setImageWithFadeIn(Bitmap bitmap) {
        setImage(bitmap);
        // setImage hides the view when the bitmap is null, but this line makes it visible again
        // before the fade starts.
        imageView.setVisibility(View.VISIBLE);
        imageView.clearAnimation();
        ViewUtils.fadeIn((View) imageView);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        imageView.clearAnimation();
        imageView.setAlpha(1f);
        // A null bitmap hides the image view instead of showing an empty frame.
        if (bitmap != null) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setDate(Date date) {
        // 24-hour time in English, so a start at 6:05 pm reads "18:05".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String timeLabel = formatter.format(date);
        Date now = new Date();
        // Compared with the device clock at the moment of the call, so a broadcast that starts
        // later still reads "starts at" until setDate is called again.
        String label = date.after(now) ? getContext().getString(R.string.starts_at, timeLabel) : getContext().getString(R.string.started_at, timeLabel);
        textViews.setLabelWithDescription(timeLabel, label);
    }

    @Override
    public void applyPlayedStyle() {
        textViews.showOnAirBadge();
        // Replaces the transparent background that reset applies; reset puts it back when the cell
        // is reused.
        setBackgroundResource(R.drawable.selector_raspberry_with_dark_pink_hitstate);
        if (hasSynopsis()) {
            synopsisView.setTextColor(getResources().getColor(R.color.off_white));
        }
        labelView.setTextColor(getResources().getColor(R.color.off_white));
        subtitleView.setTextColor(getResources().getColor(R.color.off_white));
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(Object controller) {
        this.controller = controller;
    }

    @Override
    public void setOnItemSelectedListener(uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.station.schedule.OnScheduleItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setPlaybackProgress(float progress) {
        listenedToIndicator.setPlaybackProgress(progress);
    }
}
