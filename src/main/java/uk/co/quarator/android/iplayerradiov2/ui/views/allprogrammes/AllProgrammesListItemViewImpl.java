/*
 * A programme cell showing titles, a date or station label, duration, an image, playback progress
 * and a stack icon. Child views are found in onFinishInflate, so the cell must be inflated from
 * XML before any setter runs. When the theme's card attribute is true, a TrackListCellHelper is
 * created and receives size, drawable-state and draw events; otherwise those hooks only call
 * super. reset returns the cell to its default look, and the controller field is an opaque object
 * that the content view reads back when pushing progress.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.allprogrammes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.AllProgrammesListItemView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.allprogrammes.ProgrammeSelectionListener;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.views.tracklist.TrackListCellHelper;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.ViewUtils;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;
import uk.co.quarator.android.styles.Styleable;

public final class AllProgrammesListItemViewImpl extends RelativeLayout implements AllProgrammesListItemView {
    private ProgrammeCellTextViews textViews;
    private PlaybackProgressView listenedToIndicator;
    private TrackListCellHelper trackList;
    private ImageView imageView;
    private View stackIcon;
    private Object controller;

    public AllProgrammesListItemViewImpl(Context context) {
        this(context, null);
    }

    public AllProgrammesListItemViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllProgrammesListItemViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only card-styled cells get the helper. Every hook below null-checks it for that reason.
        if (hasCardStyle(context, attrs, defStyle)) {
            trackList = new TrackListCellHelper(this);
        }
    }

    /**
     * Reads index 0 of the Styleable.CardView attribute set as a boolean, defaulting to false when
     * absent.
     */
    private boolean hasCardStyle(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, Styleable.CardView, defStyle, 0);
        return typedArray.getBoolean(0, false);
    }

    /**
     * Children declared in XML are added after the constructor runs, so they are looked up here. A
     * setter called before this point would hit null fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.image);
        listenedToIndicator = (PlaybackProgressView) findViewById(R.id.listened_to_indicator);
        textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);
        stackIcon = findViewById(R.id.stack_icon);
    }

    /**
     * The helper draws after super, so its output sits on top of the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.trackList != null) {
            this.trackList.draw(canvas);
        }
    }
    /**
     * Keeps the helper's geometry in step with every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (this.trackList != null) {
            this.trackList.onSizeChanged(w, h);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (this.trackList != null) {
            this.trackList.onDrawableStateChanged();
        }
    }

    /**
     * A null date gives an empty label. Otherwise the date is formatted as two-digit day, English
     * short month name and four-digit year, and Locale.ENGLISH keeps the month name English on any
     * device locale. setStationName writes the same label, so whichever is called last wins.
     */
    @Override
    public void setBroadcastDate(Date date) {
        String broadcastDateString = date != null ? new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(date) : "";
        textViews.setLabel(broadcastDateString);
    }

    @Override
    public void setDuration(long durationMillis) {
        textViews.setDuration(durationMillis);
    }

    @Override
    public void setLineOne(String text) {
        textViews.setDisplayTitle(text);
    }

    @Override
    public void setLineTwo(String text) {
        textViews.setDisplaySubTitle(text);
    }

    @Override
    public void setLineThree(String text) {
        textViews.setSynopsis(text);
    }

    @Override
    public void setVideoMediaType() {
        textViews.setMediaType(getContext().getString(R.string.video_label));
    }

    @Override
    public void setOnSelectedListener(ProgrammeSelectionListener programmeSelectionListener) {
        // Replaces any earlier click listener. The selection listener is wrapped together with
        // this cell.
        setOnClickListener(new ProgrammeClickListener(this, programmeSelectionListener));
    }

    @Override
    public void setPlaybackProgress(float playbackProgress) {
        listenedToIndicator.setPlaybackProgress(playbackProgress);
    }

    @Override
    public void setStationName(String stationName) {
        textViews.setLabel(stationName);
    }

    @Override
    public void showStackIcon() {
        stackIcon.setVisibility(VISIBLE);
    }

    /**
     * A null bitmap hides the image but keeps its space in the layout, because it uses INVISIBLE
     * rather than GONE.
     */
    @Override
    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);

        if (bitmap == null) {
            imageView.setVisibility(INVISIBLE);
        } else {
            imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * Takes the bitmap out of the holder and animates it in through ViewUtils.fadeIn, without
     * changing the visibility set by setImage.
     */
    @Override
    public void setImageWithFade(BitmapHolder programmeImage) {
        imageView.setImageBitmap(programmeImage.getBitmap());
        ViewUtils.fadeIn(imageView);
    }

    /**
     * Prepares a reused cell. Restoring alpha to 1 undoes any state left by a fade, progress goes
     * back to 0, and the stack icon becomes GONE so it takes no layout space until showStackIcon
     * is called.
     */
    @Override
    public void reset() {
        textViews.showContent();
        textViews.reset();
        imageView.setImageBitmap(null);
        imageView.setAlpha(1.0f);
        listenedToIndicator.setPlaybackProgress(0);
        stackIcon.setVisibility(GONE);
    }

    /**
     * Whatever object was last passed to setController, or null. AllProgrammesContentViewImpl
     * casts it only after an instanceof check.
     */
    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(Object controller) {
        this.controller = controller;
    }
}
