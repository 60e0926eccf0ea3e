/*
 * Runs a podcast search and a free-text programme search for one query and delivers a single
 * CombinedSearchResult once both have reported. Each enqueue call first rebuilds both subtasks in
 * setupTasks and clears the two loaded flags. It then hands the podcast task to the request and
 * starts the free-text task. Whichever completion callback runs second finds the other flag
 * already set and passes the builder's result to the model-loaded listener. The listeners and the
 * validity checker should be set before enqueue, because setupTasks passes them to the podcast
 * subtask at that point.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.search;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.b.e;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.f;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.g;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a.i;
import uk.co.quarator.android.iplayerradiov2.dataaccess.a_2;
import uk.co.quarator.android.iplayerradiov2.dataaccess.e.o;
import uk.co.quarator.android.iplayerradiov2.dataaccess.f.h;
import uk.co.quarator.android.iplayerradiov2.g.s;
import uk.co.quarator.android.iplayerradiov2.model.ProgrammeList;
import uk.co.quarator.android.iplayerradiov2.model.podcasts.Podcast;
import uk.co.quarator.android.iplayerradiov2.model.search.CombinedSearchResult;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask$Condition;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask$OnException;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask$WhenFinished;

public class CombinedSearchTask implements h<CombinedSearchResult> {

	private PodcastSearchTask mPodcastSearchTask;
	private FreeTextSearchSuggestTask mFreeTextSearchSuggestTask;

	private a_2 mFeedManager;
	private String mQuery;
	
	/**
	 * These flags are set by the two completion callbacks. The callback that finds the other flag
	 * already true is the one that delivers.
	 */
	boolean mPodcastsLoaded = false;
	boolean mProgrammeListLoaded = false;
	
	/**
	 * The builder is created once and shared by both callbacks across every enqueue. A later run
	 * therefore keeps the previous run's lists until its own results replace them.
	 */
	final CombinedSearchTask$CombinedSearchResultBuilder mCombinedSearchResultBuilder;
	
	g<CombinedSearchResult> mOnModelLoadedListener;
	f mOnErrorListener;
	i mValidityChecker;
	
	static final String TAG = CombinedSearchTask.class.getSimpleName();
	
	public CombinedSearchTask(a_2 aFeedManager, String aQuery) {
		mFeedManager = aFeedManager;
		mQuery = aQuery;
		mCombinedSearchResultBuilder = new CombinedSearchTask$CombinedSearchResultBuilder(this);
	}
	
	private void setupTasks(e aRequest) {
		// Reset so that a re-run waits for both new searches instead of delivering as soon as one
		// of them finishes.
		mPodcastsLoaded = false;
		mProgrammeListLoaded = false;
		mPodcastSearchTask = new PodcastSearchTask(mFeedManager, mQuery);
		mPodcastSearchTask.setValidityChecker(mValidityChecker);
		mPodcastSearchTask.setOnErrorListener(mOnErrorListener);
		mPodcastSearchTask.setOnModelLoadedListener(new g<List<Podcast>>() {
			@Override
			public void onModelLoaded(List<Podcast> aModel) {
				mCombinedSearchResultBuilder.setPodcastList(aModel);
				mPodcastsLoaded = true;
				// With no model-loaded listener the podcast list is still stored, but nothing is
				// delivered.
				if (mProgrammeListLoaded && mOnModelLoadedListener != null) {
					mOnModelLoadedListener.onModelLoaded(mCombinedSearchResultBuilder.build());
				}
			}
		});
		mFreeTextSearchSuggestTask = new FreeTextSearchSuggestTask(mQuery, mFeedManager, aRequest);
		mFreeTextSearchSuggestTask
			.doWhile(new ServiceTask$Condition() {
				@Override
				public boolean isTrue() {
					// Read on every check, so a non-null checker must be set before enqueue.
					return mValidityChecker.isValid();
				}
			})
			.onException(new ServiceTask$OnException() {
				@Override
				public void onException(Exception aException) {
					// Only exceptions of type o reach the error listener. Any other exception goes
					// to s.a with TAG.
					if (aException instanceof o) {
						mOnErrorListener.onError((o) aException);
					} else {
						s.a(TAG, "Non ModelProviderException thrown during free text search", aException);
					}
				}
			})
			.whenFinished(new ServiceTask$WhenFinished<ProgrammeList>() {
				@Override
				public void whenFinished(ProgrammeList aResult) {
					// Mirrors the podcast callback: store the list, mark it loaded, and deliver
					// only if the podcasts are already in.
					mCombinedSearchResultBuilder.setProgrammeList(aResult);
					mProgrammeListLoaded = true;
					if (mPodcastsLoaded && mOnModelLoadedListener != null) {
						mOnModelLoadedListener.onModelLoaded(mCombinedSearchResultBuilder.build());
					}
				}
			});
	}
	
	@Override
	public void setOnModelLoadedListener(g<CombinedSearchResult> aModelLoadedListener) {
		mOnModelLoadedListener = aModelLoadedListener;
	}

	@Override
	public void setOnErrorListener(f aErrorListener) {
		mOnErrorListener = aErrorListener;
	}

	@Override
	public void setValidityChecker(i aValidityChecker) {
		mValidityChecker = aValidityChecker;
	}

	@Override
	public void enqueueAtFront(e aRequest) {
		setupTasks(aRequest);
		// setupTasks must run first because it creates both subtasks. The podcast task is placed
		// at the front of the request, while the free-text task is started directly.
		mPodcastSearchTask.enqueueAtFront(aRequest);
		mFreeTextSearchSuggestTask.start();
	}

	@Override
	public void enqueue(e aRequest) {
		setupTasks(aRequest);
		// Same as enqueueAtFront except that the podcast task is added normally rather than at the
		// front.
		mPodcastSearchTask.enqueue(aRequest);
		mFreeTextSearchSuggestTask.start();
	}

}
