/*
 * Narrows a station list to what the user should see. National and regional stations are always
 * kept; any other station is kept only when its ID is among the local station IDs saved in
 * preferences. Input order is preserved and a new list is returned.
 */
package uk.co.quarator.android.iplayerradio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.StationType;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;

public class StationsFilter{
    private final Context mContext;
        
    public StationsFilter(Context context)
    {
        mContext = context;
    }
    
    public List<Station> filter(List<Station> stations){
        // Preferences are read on every call, so a changed local-station choice applies the next
        // time filter runs.
        Prefs prefs = new Prefs(mContext);
        List<String> localStations = prefs.getLocalStationsIds();
        
        List<Station> filteredStations = new ArrayList<Station>();
        
        for(Station s : stations){
            if(s.getStationType() == StationType.National || s.getStationType() == StationType.Regonal){
                filteredStations.add(s);
            }
            else{
                if (localStations.contains(s.getId())){
                    filteredStations.add(s);
                }
            }
        }
        
        return filteredStations;
    }
}
