/*
 * Maps an object with count, modified and items keys. The keyname of each item is read into a
 * nested ShortName. getShortNames flattens these into plain strings in the same order.
 */
package uk.co.quarator.android.iplayerradio.model.podcasts;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Featured {
    private Integer count;
    private String modified;
    @SerializedName("items")
    private List<ShortName> shortNames;
    
    public Integer getCount() {
        return count;
    }

    public String getModified() {
        return modified;
    }
    
    /**
     * Builds a new list on each call, so changing the result does not alter the parsed items.
     */
    public List<String> getShortNames() {
    	List<String> names = new ArrayList<String>();
    	for(ShortName shortName: shortNames){
    		names.add(shortName.getShortName());
    	}
		return names;
	}

    public static class ShortName {
        @SerializedName("keyname")
        private String shortName;

        public String getShortName() {
			return shortName;
		}
    }
}
