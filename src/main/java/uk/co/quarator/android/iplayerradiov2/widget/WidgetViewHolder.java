/*
 * Wraps the RemoteViews that RemoteViewsCache supplies for a widget's player_widget_layout and
 * applies one widget state to it. A state is made up of the click target, the play or stop icon,
 * the background colour and the station image, each with an accessibility description where one is
 * set. Callers read the result with getViews.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Colour;

class WidgetViewHolder {
    
    private final RemoteViews views;
    
    WidgetViewHolder(Context context, int appWidgetId) {
        views = RemoteViewsCache.getRemoteViews(context.getPackageName(), appWidgetId, R.layout.player_widget_layout);
    }
    
    /**
     * The whole widget_container is the tap target, so one PendingIntent covers a tap anywhere on
     * the widget.
     */
    public void setClickIntent(final PendingIntent pendingIntent) {
        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
    }

    public void setPlayState() {
        setContentDescription("Play", R.id.widget_play_pause_stop_btn);
        views.setImageViewResource(R.id.widget_play_pause_stop_btn, R.drawable.widget_play_icon);
    }

    public void setStopState() {
        setContentDescription("Stop", R.id.widget_play_pause_stop_btn);
        views.setImageViewResource(R.id.widget_play_pause_stop_btn, R.drawable.widget_stop_icon);
    }
    
    public RemoteViews getViews() {
        return views;
    }
    
    public void setBackgroundColour(Colour backgroundColour) {
        // The colour's RGBA int is handed to the container's setBackgroundColor.
        views.setInt(R.id.widget_container, "setBackgroundColor", backgroundColour.getRGBAValue());
    }
    
    public void setStationImage(BitmapHolder stationImage, String stationDescription) {
        views.setBitmap(R.id.widget_station_image, "setImageBitmap", stationImage.getBitmap());
        setContentDescription(stationDescription, R.id.widget_station_image);
    }
    
    @TargetApi(15)
    private void setContentDescription(String contentDescription, int resourceId) {
        views.setContentDescription(resourceId, contentDescription);
    }
}
