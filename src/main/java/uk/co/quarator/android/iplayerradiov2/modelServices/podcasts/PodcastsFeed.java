/*
 * Loads the full podcast catalogue from the configured top-level podcasts URL and maps it to
 * Podcast models. The constructor wraps a string provider, built with Nitro request properties, in
 * PodcastsListTransformer, which yields a RawPodcastList. getModel reads that list through the
 * transformer and copies each raw entry into a new Podcast, keeping feed order. The request URL
 * comes only from config, so FeedParams contribute nothing but storageHint.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.podcasts;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.Cachable;
import uk.co.quarator.android.iplayerradiov2.dataaccess.cache.CachableProvider;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.UnavailableDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.factory.ProviderFactory;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.AbstractModelFeed;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedContext;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.FeedRequest;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelFeed;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.RawPodcastList;
import uk.co.quarator.android.iplayerradiov2.modelServices.NitroUtils;

public final class PodcastsFeed extends AbstractModelFeed<List<Podcast>> {

	private final PodcastsListTransformer nitroTransformer;

	/**
	 * The context is kept so that prepareRequest can read the podcasts URL builder from its
	 * config.
	 */
	private FeedContext feedContext;

	public PodcastsFeed(FeedContext feedContext) {
		super(feedContext);
		this.feedContext = feedContext;
		CachableProvider<String> podcastsProvider = ProviderFactory.stringProvider(feedContext, true, NitroUtils.getNitroRequestProperties());
		this.nitroTransformer = new PodcastsListTransformer(podcastsProvider);
	}

	@Override
	public FeedRequest prepareRequest(ModelFeed.FeedParams params) throws UnavailableDataException {
		// Only storageHint is read; any other fields on params are ignored.
		return prepareRequest(params.storageHint);
	}

	public FeedRequest prepareRequest(int storageHint) throws UnavailableDataException {
		return createRequest(this.feedContext.getConfig().getPodcastsUrlBuilder().topLevelUrl(), storageHint);
	}

	@Override
	public List<Podcast> getModel(FeedRequest request) throws BaseDataException {
		// The transformer turns the fetched string into a RawPodcastList.
		Cachable<RawPodcastList> rawJsonPodcasts = nitroTransformer.getCachable(request);

		RawPodcastList rawPodcastList = rawJsonPodcasts.value;
		return createListOfPodcastsFromRawFeed(rawPodcastList);
	}

	private List<Podcast> createListOfPodcastsFromRawFeed(RawPodcastList rawPodcastList) {
		// A new list is built on each call; an empty raw list yields an empty result.
		List<Podcast> podcastsList = new ArrayList<Podcast>();
		for (RawPodcastList.RawPodcast rawPodcast : rawPodcastList.podcasts) {
			Podcast podcast = new Podcast();
			podcast.setTitle(rawPodcast.getTitle());
			podcast.setShortTitle(rawPodcast.getShortTitle());
			// The id is set to the short title, so a Podcast's id can be passed wherever a series
			// short title is expected, for example to createPodcastEpisodeListTask.
			podcast.setId(rawPodcast.getShortTitle());
			podcast.setStationId(rawPodcast.getStationId());
			podcast.setDescription(rawPodcast.getDescription());
			// The episode count is taken from the raw live-item count.
			podcast.setEpisodeCount(rawPodcast.getLiveItemEpisodeCount());
			podcast.setFeedUrl(rawPodcast.getFeedUrl());
			podcast.setImageUrl(rawPodcast.getImageURL());
			podcast.setLastPublishDate(rawPodcast.getLastPublishDate());

			podcastsList.add(podcast);
		}
		return podcastsList;
	}
}
