/*
 * Maps parsed Nitro broadcast items onto the app's Broadcast model and collects them in a
 * BroadcastsList. Feeds call createBroadcastsList, or the variant that also sets a validity date,
 * with a parsed NitroBroadcastsList. Each item goes through createBroadcast, which copies ids,
 * times, titles and the image template field by field.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;
import uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts.NitroBroadcastsList.Nitro.Results.Item;

public final class NitroBroadcastUtils {
	private static final String TAG = NitroBroadcastUtils.class.getSimpleName();

	public static BroadcastsList createBroadcastsList(final NitroBroadcastsList source) {
		// hasBroadcasts is false when the items array is missing or has zero length, which gives
		// an empty list instead of null.
		if (source.hasBroadcasts()) {
			final List<Broadcast> broadcasts = new ArrayList<Broadcast>();
			for (final Item item: source.getBroadcasts()) {
				broadcasts.add(createBroadcast(item));
			}
			return new BroadcastsList(broadcasts);
		}

		return BroadcastsList.createEmpty();
	}

	public static BroadcastsList createBroadcastsListWithValidity(final Date validFrom, final NitroBroadcastsList source) {
		final BroadcastsList broadcastsList = createBroadcastsList(source);
		// The validity date is set after conversion, so both empty and populated lists carry it.
		broadcastsList.setValidity(validFrom);
		return broadcastsList;
	}

	public static Broadcast createBroadcast(final Item item) {
		final Broadcast broadcasts = new Broadcast();

		broadcasts.setPid(item.pid);
		broadcasts.setItemType(item.item_type);

		// Duration is end minus start in milliseconds: a broadcast from 10:00 to 11:30 gives
		// 5,400,000. If only the end fails to parse, the start date is already set but end and
		// duration stay unset. The broadcast is still returned after the error is logged.
		try {
			final Date startDate = NitroUtils.nitroDate(item.published_time.start);
			broadcasts.setStartDate(startDate);
			final Date endDate = NitroUtils.nitroDate(item.published_time.end);
			broadcasts.setEndDate(endDate);
			broadcasts.setDuration(endDate.getTime() - startDate.getTime());
		} catch (ParseException e) {
			Logger.error(TAG, "Exception occurred parsing broadcast start or end dates", e);
		}

		// Each ancestor block is copied only when an ancestor of that type exists; otherwise those
		// Broadcast fields are left untouched.
		if (item.hasBrand()) {
			broadcasts.setBrandPid(item.getBrandPid());
			broadcasts.setBrandTitle(item.getBrandTitle());
		}

		if (item.hasSeries()) {
			broadcasts.setSeriesPid(item.getSeriesPid());
			broadcasts.setSeriesTitle(item.getSeriesTitle());
		}

		if (item.hasEpisode()) {
			broadcasts.setEpisodePid(item.getEpisodePid());
			broadcasts.setEpisodeTitle(item.getEpisodeTitle());
			broadcasts.setEpisodePresentationTitle(item.getEpisodePresentationTitle());
			broadcasts.setEpisodeContainerTitle(item.getEpisodeContainersTitle());
		}

		final Item.Images images = item.images;
		// Any link in images.image.template_url may be absent from the JSON, which is why each one
		// is null-checked.
		if (images != null && images.image != null && images.image.template_url != null) {
			broadcasts.setImageTemplateUrl(images.image.template_url);
		}

		return broadcasts;
	}
}
