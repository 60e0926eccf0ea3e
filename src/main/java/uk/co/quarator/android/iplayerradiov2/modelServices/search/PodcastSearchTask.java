/*
 * Searches podcast titles by running two loads side by side, all podcasts and the stations list,
 * and delivering one combined result once both have arrived. The podcasts callback keeps podcasts
 * that have available episodes and whose title passes ae.a with the query, and stores them in the
 * shared builder. The stations callback stores the stations list there. Whichever callback runs
 * second builds the result, sorted A to Z with station titles filled in. The listener must be set
 * before the second load finishes, or no result is delivered.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.b.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.j;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.k;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.m;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a_2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.c;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.h;
import uk.co.quarator.android.iplayerradiov2.h.ae;
import uk.co.quarator.android.iplayerradiov2.model.PodcastStationTitles;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.modelServices.podcasts.PodcastsFeed;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsFeed;

/**
 * PodcastSearchTask searches through all available podcasts with available episodes for titles that match the input string. Results are returned as a list sorted A to Z.
 */
public final class PodcastSearchTask implements h<List<Podcast>>
{
	private a_2 feedManager;
	private h<List<Podcast>> podcastSearchTask;
	private h<StationsList> stationListTask;
	/**
	 * Each flag is set by its own callback, so the second callback to run sees both flags true and
	 * delivers.
	 */
	boolean podcastsLoaded = false, stationsListLoaded = false;
	k<List<Podcast>> onModelLoadedListener;
	PodcastSearchBuilder podcastSearchBuilder;

	public PodcastSearchTask(a_2 feedManager, final String podcastTitleSearchTerm)
	{
		this.feedManager = feedManager;
		setupTasks(podcastTitleSearchTerm);
		// The callbacks read this field when they run, not when they are created, so the builder
		// only has to exist before either load completes.
		podcastSearchBuilder = new PodcastSearchBuilder();
	}

	@SuppressWarnings("unchecked")
	private h<List<Podcast>> createAllPodcastsTask()
	{
		final PodcastsFeed podcastsFeed = (PodcastsFeed) feedManager.a(PodcastsFeed.class);
		final g podcastsParams = new g();
		return (h<List<Podcast>>) new c<List<Podcast>>(podcastsFeed, podcastsParams, feedManager);
	}

	private h<StationsList> createStationListTask()
	{
		final StationsFeed stationsFeed = (StationsFeed) feedManager.a(StationsFeed.class);
		final g stationsParams = new g();
		return new c<StationsList>(stationsFeed, stationsParams, feedManager);
	}

	private void setupTasks(final String query)
	{
		podcastSearchTask = createAllPodcastsTask();
		podcastSearchTask.setOnModelLoadedListener(new k<List<Podcast>>()
		{
			@Override
			public void onModelLoaded(List<Podcast> podcasts)
			{
				// The match ignores case, so a query of "podcasts" or "PODCAST" keeps every
				// podcast that has available episodes, whatever its title.
				boolean isUniversalStringSearchTerm = (query.equalsIgnoreCase("Podcast") || query.equalsIgnoreCase("Podcasts")) ? true : false;

				final List<Podcast> matchingPodcasts = new ArrayList<Podcast>();
				for(Podcast podcast : podcasts)
				{
					// Podcasts without available episodes are always dropped, even when the query
					// is one of the two universal terms.
					if(podcast.hasAvailableEpisodes() && (isUniversalStringSearchTerm || ae.a(podcast.getTitle(), query)))
					{
						matchingPodcasts.add(podcast);
					}
				}

				podcastSearchBuilder.setMatchingPodcasts(matchingPodcasts);
				podcastsLoaded = true;
				// If the stations list has not arrived yet, delivery is left to the stations
				// callback.
				if(stationsListLoaded && onModelLoadedListener != null)
				{
					onModelLoadedListener.onModelLoaded(podcastSearchBuilder.build());
				}
			}
		});

		stationListTask = createStationListTask();
		stationListTask.setOnModelLoadedListener(new k<StationsList>()
		{
			@Override
			public void onModelLoaded(StationsList stationsList)
			{
				podcastSearchBuilder.setStationsList(stationsList);
				stationsListLoaded = true;
				// The result is built only here or in the podcasts callback, whichever runs later,
				// so a listener set in time receives it once.
				if(podcastsLoaded && onModelLoadedListener != null)
				{
					onModelLoadedListener.onModelLoaded(podcastSearchBuilder.build());
				}
			}
		});
	}

	@Override
	public void setOnModelLoadedListener(k<List<Podcast>> onModelLoadedListener)
	{
		this.onModelLoadedListener = onModelLoadedListener;
	}

	@Override
	public void setOnErrorListener(j onErrorListener)
	{
		podcastSearchTask.setOnErrorListener(onErrorListener);
		stationListTask.setOnErrorListener(onErrorListener);
	}

	@Override
	public void setValidityChecker(m validityChecker)
	{
		podcastSearchTask.setValidityChecker(validityChecker);
		stationListTask.setValidityChecker(validityChecker);
	}

	@Override
	public void enqueueAtFront(e requestedBy)
	{
		podcastSearchTask.enqueueAtFront(requestedBy);
		stationListTask.enqueueAtFront(requestedBy);
	}

	@Override
	public void enqueue(e requestedBy)
	{
		podcastSearchTask.enqueue(requestedBy);
		stationListTask.enqueue(requestedBy);
	}

	class PodcastSearchBuilder
	{
		List<Podcast> mMatchingPodcasts;
		StationsList mStationsList;

		PodcastSearchBuilder()
		{
			mMatchingPodcasts = new ArrayList<Podcast>();
			// The stations list starts as null so that build can skip setting station titles when
			// no stations list has been stored.
			mStationsList = null;
		}

		public PodcastSearchBuilder setMatchingPodcasts(final List<Podcast> podcasts)
		{
			mMatchingPodcasts = podcasts;
			return this;
		}

		public PodcastSearchBuilder setStationsList(final StationsList stationsList)
		{
			mStationsList = stationsList;
			return this;
		}

		public List<Podcast> build()
		{
			// The sort is done in place on the list stored by setMatchingPodcasts, so that same
			// list is what the caller receives.
			Collections.sort(mMatchingPodcasts, new Podcast.AToZComparator());

			// Station titles are applied only when a stations list has been stored; otherwise
			// podcasts are returned sorted but without them.
			if(mStationsList != null)
			{
				PodcastStationTitles.safeSetStationTitlesOnPodcastss(mMatchingPodcasts, mStationsList);
			}

			return mMatchingPodcasts;
		}
	}
}
