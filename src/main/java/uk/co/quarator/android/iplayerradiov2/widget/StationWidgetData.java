/*
 * Mutable holder that StationWidgetLoader fills in stages and
 * WidgetPendingIntents.createStationViews reads to draw a widget. The id is set first, then the
 * name and colour from the station, then the image.
 */
package uk.co.quarator.android.iplayerradiov2.widget;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Colour;

class StationWidgetData {
    
    private BitmapHolder stationImage;
    /**
     * These defaults keep the id and colour non-null before loading; name and image stay null
     * until their stage completes.
     */
    private String stationId = "";
    private Colour colour = new Colour(0);
    private String stationName;

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }
    
    public void setColour(Colour colour) {
        this.colour  = colour;
    }
    
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationImage(BitmapHolder bitmap) {
        stationImage = bitmap;
    }
    
    public Colour getColour() {
        return colour;
    }

    public BitmapHolder getStationImage() {
        return stationImage;
    }

    public String getStationName() {
        return stationName;
    }
    
}
