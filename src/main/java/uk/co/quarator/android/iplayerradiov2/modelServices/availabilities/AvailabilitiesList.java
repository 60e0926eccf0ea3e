/*
 * Holds a list of availabilities and picks the one to use for on-demand playback.
 * findAppropriateOnDemandAvailability keeps only entries whose type is "ondemand" in any letter
 * case. It then sorts a copy so that never-expiring entries come first and the rest run from
 * latest to earliest expiry, and takes the head.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Availability;

@Deprecated
public class AvailabilitiesList implements Iterable<Availability>
{
	private final List<Availability> mAvailabilities;
		
	public AvailabilitiesList() {
		mAvailabilities = new ArrayList<Availability>();
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show here.
	 */
	public AvailabilitiesList(final List<Availability> availabilities) {
		mAvailabilities = availabilities;
	}

	/**
	 * Shares the other instance's list rather than copying it, so adds through either one are seen
	 * by both.
	 */
	public AvailabilitiesList(final AvailabilitiesList availabilities) {
		mAvailabilities = availabilities.mAvailabilities;
	}
	
	public void add(Availability availability) {
		mAvailabilities.add(availability);
	}

	public int size() {
		return mAvailabilities.size();
	}
	
	@Override
	public Iterator<Availability> iterator() {
		return mAvailabilities.iterator();
	}

	public Availability getAt(int index) {
		return mAvailabilities.get(index);
	}
	
	public Availability findAppropriateOnDemandAvailability() {
		
		final AvailabilitiesList onDemandOnly = filterByOnDemandOnly();
		final AvailabilitiesList onDemandOnlySorted = onDemandOnly.sortByExpiryDate();
		// With no on-demand entries, the placeholder from Availability.UnknownAvailability() is
		// returned instead of null.
		return (onDemandOnlySorted.size() > 0) ? onDemandOnlySorted.getAt(0) : Availability.UnknownAvailability();
	}
	
	public AvailabilitiesList filterByOnDemandOnly() {

		final AvailabilitiesList onDemandOnly = new AvailabilitiesList(new ArrayList<Availability>());
		for(final Availability availability : mAvailabilities) {
			final boolean onDemand = availability.getAvailabilityType().equalsIgnoreCase("ondemand");
			if(onDemand) {
				onDemandOnly.add(availability);
			}
		}
		
		return onDemandOnly;
	}

	public AvailabilitiesList sortByExpiryDate(){
		
		final List<Availability> log = new ArrayList<Availability>();
		for(int i = 0; i < mAvailabilities.size(); ++i){
			log.add(mAvailabilities.get(i));
		}

		// Returning 1 when rhs never expires puts rhs first; one never-expiring entry and entries
		// expiring at times 10 and 20 sort as never, 20, 10.
		Collections.sort(log, new Comparator<Availability>() {
			@Override
			public int compare(Availability lhs, Availability rhs) {
				if(rhs.getWillNeverExpire()){
					return 1;
				} else if(lhs.getWillNeverExpire()){
					return -1;
				} else {
					return rhs.getExpiryDate().compareTo(lhs.getExpiryDate());
				}
			}
		});
		
		return new AvailabilitiesList(log);
	}
}
