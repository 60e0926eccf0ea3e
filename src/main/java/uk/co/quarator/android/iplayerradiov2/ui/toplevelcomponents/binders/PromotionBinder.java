/*
 * Fills a list cell for a promotion, which may be a programme, a web link or a collection. The
 * icon comes from the promotion's kind and the synopsis length from the screen size. The fourth
 * heading follows the same playable and station rules as ProgrammeViewBinder, applied to the
 * promotion's programme.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.promotion.Promotion;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.ScreenInfo;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class PromotionBinder implements ComponentBinder<Promotion> {
	/**
	 * When set, the station name is added to or used as H4 for programme promotions.
	 */
	private boolean showStation;
    private DurationFormatter durationFormatter;
    private ScreenInfo displaySettings;
    
    public PromotionBinder(boolean showStation, ScreenInfo displaySettings, DurationFormatter durationFormatter) {
    	this.showStation = showStation;
    	this.displaySettings = displaySettings;
        this.durationFormatter = durationFormatter;
    }
    
	@Override
	public void bind(ListScreenView view, Promotion promotion) {
        
		// A programme promotion gets the stack icon only when it is a brand or series. A web link
		// gets the web-link icon and a collection gets the stack icon. Any other kind gets no icon
		// call.
		if (promotion.isProgramme())  {
			if (promotion.isBrand() || promotion.isSeries())  {
				view.showImageStackIcon();
			}
		} else if (promotion.isWebLink())  {
			view.showImageWebLinkIcon();
		} else if (promotion.isCollection()) {
			view.showImageStackIcon();
		}
        
		view.setH1(promotion.getTitle());
        
        // Large screens get the synopsis sized from the screen info; other screens get the short
        // synopsis.
        if (displaySettings.isLargeScreen()) {
            view.setH3(promotion.getSynopsis(displaySettings));
        }  else {
            view.setH3(promotion.getShortSynopsis());
        }
        
        // The programme is fetched before the checks but only dereferenced in branches where the
        // promotion is a playable programme or a programme.
        Programme programme = promotion.getProgramme();
        if (promotion.isPlayableProgramme()) {
        	view.showEmpty();
        	if (showStation) {
	        	view.setH4(durationFormatter.formatDurationLabel(programme.getPlayVersionDuration(), programme.getStationName()));
	        } else {
	        	view.setH4(durationFormatter.formatDuration(promotion.getProgramme().getPlayVersionDuration()));
	        }
        } else if (promotion.isProgramme() && showStation) {
        	view.setH4(TextPair.of(programme.getStationName()));
        }
     }	
}
