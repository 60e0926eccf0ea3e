/*
 * Fills a list cell for a programme with title, subtitle, a second line of duration or station,
 * availability metadata and an expiry count. Text, counts and the date resolver all come from the
 * injected AvailabilityStrings, so the binder holds no resources itself.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.util.AvailabilityUtil;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class AvailabilityBinder implements ComponentBinder<Programme> {
    public interface AvailabilityStrings {
        int expiryDays();

        TextPair durationLabel(long durationMilliSeconds, String label);

        String expiryLabel();

        String unavailableText();

        AvailabilityUtil.AvailabilityResourceResolver resourceResolver();
    }

    private AvailabilityStrings strings;

    public AvailabilityBinder(AvailabilityStrings iStrings) {
        strings = iStrings;
    }

    @Override
    public void bind(ListScreenView cell, Programme model) {
        cell.setH1(model.getDisplayTitle());
        cell.setH2(model.getDisplaySubtitle());
        TextPair secondLine;
        // Only available programmes get the duration line and the action-bar availability date;
        // unavailable ones call hideImageDim and show the station name alone.
        if (model.isAvailable()) {
            // A zero or negative duration falls back to the station name alone instead of a
            // duration label.
            if (model.getPlayVersionDuration() > 0) {
                cell.showEmpty();
                secondLine = strings.durationLabel(model.getPlayVersionDuration(), model.getStationName());
            } else {
                secondLine = TextPair.of(model.getStationName());
            }
            // The date string is computed against the current clock on every bind, so the same
            // expiry date can read differently as days pass.
            Date today = new Date();
            Date expiryDate = model.getExpiryDate();
            cell.setActionBarMetadata(AvailabilityUtil.getAvailabilityDateString(today, expiryDate, strings.resourceResolver()));
        } else {
            cell.hideImageDim();
            secondLine = TextPair.of(model.getStationName());
        }
        cell.setH4(secondLine);
        cell.showCount(strings.expiryDays());
    }
}
