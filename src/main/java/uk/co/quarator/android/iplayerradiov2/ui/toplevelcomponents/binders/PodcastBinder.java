/*
 * Fills a podcast list cell: the title goes in the first heading and the image stack icon is shown
 * for every podcast. A count line built by the injected EpisodeCountFormatter goes in the fourth
 * heading, but only when the podcast has available episodes.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.binders;

import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListScreenView;
import uk.co.quarator.android.iplayerradiov2.ui.views.util.TextPair;

public class PodcastBinder implements ComponentBinder<Podcast> {
    
	private EpisodeCountFormatter formatter;
	
	/**
	 * Lets the caller decide how a count is worded; the binder passes only the raw number.
	 */
	public static interface EpisodeCountFormatter {
		String formatEpisodeCount(int episodeCount);
	}
	
	public PodcastBinder(EpisodeCountFormatter formatter) {
        this.formatter = formatter;
    }
    
	@Override
	public void bind(ListScreenView view, Podcast model) {
		view.setH1(model.getTitle());
		view.showImageStackIcon();
		// Without available episodes this binder sets nothing in H4.
		if (model.hasAvailableEpisodes()) {
    		int episodeCount = model.getEpisodeCount();
    		view.setH4(TextPair.of(formatter.formatEpisodeCount(episodeCount)));
    	}
	}
 }
