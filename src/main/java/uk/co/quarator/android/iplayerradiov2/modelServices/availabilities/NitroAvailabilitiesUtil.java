/*
 * Converts parsed Nitro availability items into Availability objects, keeping only items that
 * refer to one of the requested pids. createAvailabilitiesListForPids does the filtering and calls
 * createAvailability for each kept item. That method copies type and status, picks the version pid
 * and sets the expiry.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.availabilities;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Availability;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

@Deprecated
public class NitroAvailabilitiesUtil {

	public static AvailabilitiesList createAvailabilitiesListForPids
	(final NitroAvailabilitiesList nitroAvailabilities, final String[] pids) {
		final List<Availability> availabilities = new ArrayList<Availability>();
		final NitroAvailabilitiesList.Nitro.Results.Item[] items = nitroAvailabilities.getAvailabilities();
		// A response with no items yields an empty list.
		if(items != null){
			for(NitroAvailabilitiesList.Nitro.Results.Item nItem : items){
				try {
					boolean isInList = false;
					// Check that at least one of the "availability_of" items has a pid which
					// is in our pids list.
					for(NitroAvailabilitiesList.Nitro.Results.Item.AvailabilityOf aOf : nItem.availability_of) {
						// With pids {"p1"}, an item whose availability_of holds pids "p2" and "p1"
						// is kept.
						if(Arrays.asList(pids).contains(aOf.pid)) {
							isInList = true;
							break;
						}
					}
					if(isInList) {
						final Availability availability = createAvailability(nItem);
						availabilities.add(availability);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					continue;
				}
			}
		}
		return new AvailabilitiesList(availabilities);
	}
	
	public static Availability createAvailability(NitroAvailabilitiesList.Nitro.Results.Item nItem) throws ParseException {
	
		final Availability availability = new Availability();

		availability.setAvailabilityType(nItem.availability_type);
		availability.setStatus(nItem.status);
		
		// Only the first entry with result_type "version" sets the version pid; if none matches,
		// it stays unset.
		for(NitroAvailabilitiesList.Nitro.Results.Item.AvailabilityOf aOf : nItem.availability_of) {
			if(aOf.result_type.equals("version")){
				availability.setVersionPid(aOf.pid);
				break;
			}
		}
		
		// A missing end time marks the availability as never expiring, which puts it first in
		// AvailabilitiesList.sortByExpiryDate.
		if(nItem.scheduled_time.end != null){
			availability.setExpiryDate(NitroUtils.nitroDate(nItem.scheduled_time.end));
		} else {
			availability.setWillNeverExpire();
		}
		
		return availability;
	}
}
