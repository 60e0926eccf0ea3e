/*
 * A page asset on top of AssetBase, with an action name and included and excluded manufacturers
 * held as comma-separated strings, which the list getters split into separate names.
 */
package uk.co.quarator.android.iplayerradio.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.quarator.android.iplayerradio.model.config.AssetBase;

public class Page extends AssetBase  {

	private String actionName;
	private String includedManufacturers;
	private String excludedManufacturers;

	public String getActionName() {
		return actionName;
	}

	public String getIncludedManufacturers() {
		return includedManufacturers;
	}
	
	public String getExcludedManufacturers() {
		return excludedManufacturers;
	}
	
	public void setIncludedManufacturers(String manufacturers) {
		includedManufacturers = manufacturers;
	}
	
	public void setExcludedManufacturers(String manufacturers) {
		excludedManufacturers = manufacturers;
	}

	/**
	 * A null string gives an empty ArrayList; otherwise Arrays.asList over the split parts gives a
	 * fixed-size list. Spaces are kept, so "a,b" gives "a" and "b", but "a, b" gives "a" and " b".
	 */
	public List<String> getExcludedManufacturersList() {
		List<String> excludedManufacturers = new ArrayList<String>();
		if (this.excludedManufacturers != null) {
			String[] splitString = this.excludedManufacturers.split(",");
			excludedManufacturers = Arrays.asList(splitString);
		}
		return excludedManufacturers;
	} 
	
	public List<String> getIncludedManufacturersList() {
		List<String> includedManufacturers = new ArrayList<String>();
		if (this.includedManufacturers != null) {
			String[] splitString = this.includedManufacturers.split(",");
			includedManufacturers = Arrays.asList(splitString);
		}
		return includedManufacturers;
	}
}
