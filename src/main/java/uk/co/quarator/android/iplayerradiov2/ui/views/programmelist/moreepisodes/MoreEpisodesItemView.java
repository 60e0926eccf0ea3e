/*
 * Renders one episode cell in the more-episodes lists as a RelativeLayout inflated from its own
 * layout. It meets the ClipView contract through three parts: text fields go to a
 * ProgrammeCellTextViews child, images and reset go to a ClipItemPresenter built around this view,
 * and playback progress goes to a PlaybackProgressView. It also keeps an opaque controller object
 * for whoever binds it, and turns taps into item selections through an ItemClickListener.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.moreepisodes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.ui.e.progress.PlaybackProgressView;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipItemSelectedListener;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.clips.ClipView;
import uk.co.quarator.android.iplayerradiov2.ui.views.programmelist.ClipItemPresenter;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.programmecelltextviews.ProgrammeCellTextViews;

public final class MoreEpisodesItemView extends RelativeLayout implements ClipView {

    private final ClipItemPresenter itemHelper;
    private final ProgrammeCellTextViews textViews;
    private final PlaybackProgressView listenedToIndicator;
    /**
     * Opaque to this class: it is stored and returned untouched through setController and
     * getController, and is null until set.
     */
    private Object controller;

    public MoreEpisodesItemView(final Context context) {
        this(context, null);
    }

    public MoreEpisodesItemView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here with null attributes and a zero default
     * style, so every construction path inflates the layout and looks up the same children.
     */
    public MoreEpisodesItemView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Must run before the findViewById lookups below, which search the children that this
        // inflation adds.
        LayoutInflater.from(context).inflate(R.layout.m_more_episodes_item_view, this, true);

        textViews = (ProgrammeCellTextViews) findViewById(R.id.text_views);

        // The presenter is given this view itself, so it acts on the same instance whose image and
        // reset calls are forwarded to it.
        itemHelper = new ClipItemPresenter(this);

        listenedToIndicator = (PlaybackProgressView)findViewById(R.id.listened_to_indicator);
    }

    @Override
    public void setTitle(final String title) {
        textViews.setDisplayTitle(title);
    }

    @Override
    public void setSubTitle(final String subTitle) {
        textViews.setDisplaySubTitle(subTitle);
    }

    @Override
    public void setSynopsis(final String synopsis) {
        textViews.setSynopsis(synopsis);
    }

    @Override
    public void setDuration(final long duration) {
        textViews.setDuration(duration);
    }

    @Override
    public void setImageWithFade(final BitmapHolder image) {
        itemHelper.setImageWithFade(image);
    }

    @Override
    public Object getController() {
        return controller;
    }

    @Override
    public void setController(final Object controller) {
        this.controller = controller;
    }

    @Override
    public void reset() {
        // Only the item presenter is reset; the text fields and the progress indicator keep their
        // values until they are set again.
        itemHelper.reset();
    }

    @Override
    public void setImage(final BitmapHolder image) {
        itemHelper.setImage(image);
    }

    public void onRecycle() {

    }

    @Override
    public void setVideoMediaType() {
        // The label comes from a string resource, so its text follows the device language.
        textViews.setMediaType(getContext().getString(R.string.video_label));
    }

    @Override
    public void setOnItemSelectedListener(final ClipItemSelectedListener listener) {
        // A view holds only one click listener, so each call replaces the earlier wrapper. The
        // wrapper receives both this view and the given listener.
        setOnClickListener(new ItemClickListener(this, listener));
    }

    @Override
    public void setPlaybackProgress(float progress) {
        // The float is passed through unchanged; this class neither checks nor scales its range.
        listenedToIndicator.setPlaybackProgress(progress);
    }
}
