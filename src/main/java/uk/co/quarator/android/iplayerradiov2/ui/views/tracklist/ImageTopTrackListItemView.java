/*
 * Acts as a track list cell. It inflates the item layout into itself and exposes a
 * TrackListItemViewImpl built on that layout through getTrackListItemView. A TrackListCellHelper
 * does the extra drawing. The cell tells the helper about drawable state changes and new sizes,
 * and it draws the helper after the children, so the helper's output lies on top of them.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.tracklist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import uk.co.quarator.android.iplayerradio.R;

public final class ImageTopTrackListItemView extends RelativeLayout implements TrackListItemViewProvider {

    private TrackListItemViewImpl trackListItemView;
    private final TrackListCellHelper drawHelper;

    public ImageTopTrackListItemView(Context context) {
        this(context, null, 0);
    }
    
    public ImageTopTrackListItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTopTrackListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The children must exist in this layout before the item view and the draw helper are
        // built from it.
        LayoutInflater.from(context).inflate(R.layout.m_image_top_tracklist_item, this, true);
        trackListItemView = new TrackListItemViewImpl(this);
        drawHelper = new TrackListCellHelper(this);
    }

    @Override
    public uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.tracklist.TrackListItemView getTrackListItemView() {
        return trackListItemView;
    }
    
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        drawHelper.updateDrawableState();
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the helper's size in step with the cell's size before any draw that follows.
        drawHelper.setSize(w, h);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after super so the helper paints over the child views.
        drawHelper.draw(canvas);
    }


}
