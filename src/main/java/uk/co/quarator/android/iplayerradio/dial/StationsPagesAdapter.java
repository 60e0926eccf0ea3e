/*
 * Supplies the pages of a horizontally wrapping station dial: one page per station, then a
 * find-local page, then an optional promotion page. The list hands back recycled views, and each
 * position owns a PageViewController cached in an array; a recycled view is unbound from its old
 * controller before a controller is bound to it. Building a station page for the first time starts
 * a now/next load on the v2 background task queue, which chains into programme image and episode
 * detail loads that update the controller at that index. The find-local page asks a handler to
 * search. Once setLocalRadioStation supplies an id, the station is looked up from the feed, either
 * directly or through a queued task, and onStationsLoadedForFindLocal fills in the page and may
 * offer adding the station to the dial, which is saved in Prefs.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationsTaskBase;
import uk.co.quarator.android.iplayerradio.dataaccess.feeds.StationsFeed;
import uk.co.quarator.android.iplayerradio.dataaccess.requests.Request;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.broadcasts.BroadcastServicesCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.preferences.Prefs;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.view.OfflineWarningView;
import uk.co.quarator.android.iplayerradiov2.backgroundtask.BackgroundTaskQueue;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnErrorListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ModelProviderException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

/**
 * Positions run 0..n-1 for the n stations, then n for find-local, then n+1 for the promotion if
 * there is one. For example, with 5 stations and a promo the count is 7, find-local is 4+1=5 and
 * the promo is 6.
 */
public class StationsPagesAdapter implements HorizontalWrappedListView.Adapter {

	/**
	 * Returned by getViewType so the list only recycles views between pages of the same kind;
	 * getViewTypeCount reports all three.
	 */
	private final static int VIEW_TYPE_STATION = 0;
	private final static int VIEW_TYPE_FIND_LOCAL = 1;
	private final static int VIEW_TYPE_PROMO = 2;
    private final static int VIEW_TYPE_COUNT = 3;
	
	private final Activity mActivity;
	private final List<Station> mStations;
	private final static String TAG = StationsPagesAdapter.class.getCanonicalName();
	/**
	 * One lazily created controller per position, indexed like the pages; clearCache empties it.
	 */
	private PageViewController[] mPageViewControllers;
	private int mNumViews;
	private ModelProviderBgTaskQueueHandler mAsyncTaskHandler;
	/**
	 * Always find-local index plus one, even without a promo; in that case it equals getCount and
	 * so is never a real position.
	 */
	private int mPromoIndex;
    private int mFindLocalIndex;
    /**
     * Padding taken off each side of the page width before sizing the image container.
     */
    private float mBorder;
	/**
	 * Width divided by height of the station image dimensions; it sets the image container height
	 * from its width.
	 */
	private float mImageAspectRatio;
    private BackgroundTaskQueue mV2TaskQueue;
    private FeedSupportCompat mFeedSupportCompat;
    private ModelProvider mModelProvider;
    
    //set when in the finding state
    private WeakReference<View> mLocalRadioView;
    //set when we have a station
    private String mLocalStationId;
    /**
     * Only onRequestLocalRadioSearch and localRadioStationAdded are called by this adapter.
     */
    private OnLocalRadioSearchRequestHandler mLocalRadioRequestHandler;
    
    /**
     * Handle returned by the offline warning's show, kept so setLocalRadioStation can hide that
     * same warning before retrying.
     */
    private long mStationsLoadFailedHandle;
    private Prefs mPrefs;

    private Promotion mPromo;

    private OnStationClickedListener mOnStationClickedListener;

    /**
     * The listener receives the page position of the tapped image frame, not a station id.
     */
    public void setOnStationClickedListener(OnStationClickedListener onStationClickedListener) {
        mOnStationClickedListener = onStationClickedListener;
    }

    private OfflineWarningView mOfflineWarningView;
    

    /**
     * We add extra page offsets, one for the find local view and, if there is a promo, one for the promo.
     */
	public StationsPagesAdapter(Activity activity, List<Station> stations, ModelProvider modelProvider,
								ModelProviderBgTaskQueueHandler taskHandler, Promotion promo, BackgroundTaskQueue v2TaskQueue) {
		mActivity = activity;
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(mActivity);
		mV2TaskQueue = v2TaskQueue;
		// Kept as a private list because onStationsLoadedForFindLocal appends or replaces the
		// local station at the find-local index.
		mStations = new ArrayList<>(stations);
		// Taken from the original station count, so it stays fixed even after mStations grows by
		// the local station.
		mFindLocalIndex = stations.size();
        mPromoIndex = mFindLocalIndex + 1;
		mModelProvider = modelProvider;
        mPromo = promo;
        int i = mPromo == null ? 0 : 1;
		// Stations plus the find-local page plus one more when a promo exists; for example, 5
		// stations and no promo give 6 pages.
		mNumViews = stations.size() + 1 + i;
		mPageViewControllers = new PageViewController[mNumViews];
		mAsyncTaskHandler = taskHandler;
        mBorder = activity.getResources().getDimension(R.dimen.std_padding);
        float imgW = activity.getResources().getDimension(R.dimen.station_image_width);
        float imgH = activity.getResources().getDimension(R.dimen.station_image_height);
        mImageAspectRatio = imgW/imgH;
		// Built on the application context so the preferences object does not hold the activity.
		mPrefs = new Prefs(mActivity.getApplicationContext());
        mOfflineWarningView = OfflineWarningView.fromActivity(activity);
	}

	@Override
	public int getCount() {
		return mNumViews;
	}
	
	/**
	 * Each call resets the page to its finding state. It hides the image, binds a fresh
	 * controller, clears the known local id and asks the handler to search again, so showing this
	 * page again starts a new search.
	 */
	private View getFindLocalView(View view, int width) {
		RelativeLayout ret = (RelativeLayout) view;
		if(view == null) {
            ret = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.station_page_view, null);
            // Sized only when inflated; a recycled view keeps the size it was given when it was
            // first created.
            updateImageContainerSize(ret, width);
		}
        ImageView imageView = (ImageView) ret.findViewById(R.id.image_view);
        imageView.setClickable(false);
        imageView.clearAnimation();
        // Kept invisible while finding; the page only shows a title and loading state until a
        // station is found.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setContentDescription("");

        String stationTitle = mActivity.getResources().getString(R.string.finding_local_station_message);
        // clear is true, so any cached find-local controller is replaced rather than reused.
        this.setStationPageViewController(mFindLocalIndex, ret, stationTitle, true);
        // Clearing the id lets setLocalRadioStation accept the next result, because it ignores
        // calls while an id is already held.
        mLocalStationId = null;
        if(mLocalRadioRequestHandler != null) mLocalRadioRequestHandler.onRequestLocalRadioSearch();
        // Held weakly so a later search result can update this view without keeping a discarded
        // view alive; onStationsLoadedForFindLocal checks whether it was collected.
        mLocalRadioView = new WeakReference<View>(ret);
		
		return ret;
	}

    /**
     * The promotion page is rebuilt with a new controller each time it is shown, and its image is
     * requested again each time.
     */
    private View getWhatsNewView(int position, Promotion promotion, View view, int width) {
        RelativeLayout ret = (RelativeLayout) view;
        if(view == null) {
            ret = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.whats_new_page_view, null);
            updateImageContainerSize(ret, width);
        }
        ImageView imageView = (ImageView) ret.findViewById(R.id.image_view);
        imageView.setClickable(false);
        imageView.clearAnimation();
        imageView.setVisibility(View.INVISIBLE);
        imageView.setContentDescription("");

        final View clickableFrame = ret.findViewById(R.id.image_frame);
        clickableFrame.setOnClickListener(new OnStationImageClickListener(position));

        this.setWhatsNewViewController(position, ret, promotion, true);

        // The result reaches the controller at mPromoIndex through imageLoadedForWhatsNew, not
        // through this position argument.
        this.loadImage(promotion.getImageUrl());

        return ret;
    }

    /**
     * Loads the promotion image on the v2 queue and passes the bitmap on with isImage false; no
     * error listener is set.
     */
    private void loadImage(String nitroImageBaseUrl) {
        ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
        ModelLoaderTask<BitmapHolder> promotionImageTask = programmeServices.createProgrammeImageTask(nitroImageBaseUrl);
        promotionImageTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
            public void onModelLoaded(BitmapHolder model) {
                imageLoadedForWhatsNew(model.getBitmap(), false);
            }
        });
        promotionImageTask.enqueue(mV2TaskQueue);

    }

    /**
     * A station page reuses the cached controller for its position when one exists. Only a newly
     * made controller starts a now/next load, so scrolling back to a page does not fetch again.
     */
    private View getStationView(int position, View view, int width) {
        RelativeLayout ret = (RelativeLayout) view;
		if(view == null) {
			ret = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.station_page_view, null);
            updateImageContainerSize(ret, width);
		}
        ImageView imageView = (ImageView) ret.findViewById(R.id.image_view);
		imageView.clearAnimation();
        imageView.setVisibility(View.INVISIBLE);
        imageView.setContentDescription("");

        final View clickableFrame = ret.findViewById(R.id.image_frame);
        clickableFrame.setOnClickListener(new OnStationImageClickListener(position));

        final String stationTitle = mStations.get(position).getTitle();
		boolean haveController = this.setStationPageViewController(position, ret, stationTitle, false);
		if(!haveController) {
            this.loadNowNextForStationIndex(position);
		}
		
		return ret;
	}

    /**
     * Sets the image container from the page width. For example, a width of 400, a border of 16
     * and a ratio of 1.5 give a size of 368, so the width is 368 and the height is 368/1.5 =
     * 245.33, truncated to 245.
     */
    private void updateImageContainerSize(RelativeLayout ret, int width) {
        final RelativeLayout imageViewContainer = (RelativeLayout) ret.findViewById(R.id.image_view_container);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageViewContainer.getLayoutParams();
        final float size = width-mBorder*2.0f;
        lp.width = (int) (size);
        lp.height = (int) (size/mImageAspectRatio);
        ret.updateViewLayout(imageViewContainer, lp);
    }

    /**
	 * @return true if existing controller found
	 */
    private boolean setStationPageViewController(final int position, final RelativeLayout ret, final String stationTitle, boolean clear) {
		//bind the view to the controller
		recycleExistingController(ret);
		// With clear set, the cached controller is ignored and overwritten; otherwise the cached
		// one is bound to the new view and true is returned.
		PageViewController stationView;
		boolean ret2 = true;
		if(clear) {
			stationView = null;
		}
		else {
			stationView = mPageViewControllers[position];
		}
		if(stationView == null) {
			ret2 = false;
			// The controller is flagged as find-local when the position matches, and it gets an
			// episode loader bound to this position so synopsis requests route back here.
			stationView = new StationPageViewController(position == mFindLocalIndex, new EpisodeLoaderImpl(position), stationTitle, mActivity);
			mPageViewControllers[position] = stationView;
		}
		stationView.setView(ret);
		return ret2;
	}

    /**
     * Follows the same binding rules as setStationPageViewController, but builds a promotion
     * controller from the upper-cased title and the synopsis.
     */
    private boolean setWhatsNewViewController(final int position, final RelativeLayout ret, Promotion promo, boolean clear) {
        //bind the view to the controller
        recycleExistingController(ret);
        PageViewController stationView;
        boolean ret2 = true;
        if(clear) {
            stationView = null;
        }
        else {
            stationView = mPageViewControllers[position];
        }
        if(stationView == null) {
            ret2 = false;
            String title = promo.getTitle().toUpperCase();
            String synopsis = promo.getSynopsis();
            stationView = new WhatsNewPageViewController(title, synopsis, mActivity);
            mPageViewControllers[position] = stationView;
        }
        stationView.setView(ret);
        return ret2;
    }

    /**
     * Tells the controller currently bound to this container that its view is being reused, so two
     * controllers do not both treat the same view as theirs.
     */
    public void recycleExistingController(RelativeLayout container) {
        PageViewController oldController = this.getStationPageViewControllerWithView(container);
        if(oldController != null) oldController.onViewRecycled();
    }

	/**
	 * Picks the page kind by position, testing find-local before promo; every other index is
	 * treated as a station.
	 */
	@Override
	public View getView(int index, View recycled, int width) {
		View ret;
		if(index == mFindLocalIndex) {
			ret = getFindLocalView(recycled, width);
		}
        else if(index == mPromoIndex) {
            ret = getWhatsNewView(index, mPromo, recycled, width);
        }
		else {
			ret = getStationView(index, recycled, width);
		}
		return ret;
	}
	
	/**
	 * Linear scan comparing by identity; the first controller holding this exact view wins, and
	 * null means none.
	 */
	private PageViewController getStationPageViewControllerWithView(View view) {
		PageViewController ret = null;
		for(PageViewController con: mPageViewControllers) {
			if(con != null && con.getView() == view) {
				ret = con;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * A null result is ignored, and only station controllers take now/next data. When there is a
	 * current broadcast, its programme image is requested next.
	 */
	private void nowNextLoadedForStation(int stationIndex, NowNext nowNext, boolean track) {
		if(nowNext != null) {
			PageViewController con = mPageViewControllers[stationIndex];
			if(con != null && con instanceof StationPageViewController) {
				final StationPageViewController stationPageViewController = (StationPageViewController) con;
				stationPageViewController.nowNextLoaded(nowNext, track);
				
				//load the image of the current broadcast
				Broadcast broadcast = nowNext.getNow();
				if(broadcast != null) {
                    ProgrammeImageTaskLoadHelper programmeImageTaskLoadHelper = new ProgrammeImageTaskLoadHelper(stationIndex, broadcast);
                    programmeImageTaskLoadHelper.loadProgrammeImage();
				}
			}
		}
	}
	
	/**
	 * Wraps the programme image and passes it to the page's controller together with the station
	 * title. At the find-local index the title comes from the station that
	 * onStationsLoadedForFindLocal stored before starting this chain.
	 */
	private void nowImageLoadedForStation(int stationIndex, Bitmap backgroundImage, boolean isImage) {
		final Drawable image = new BitmapDrawable(mActivity.getResources(), backgroundImage);
		PageViewController con = mPageViewControllers[stationIndex];
		if(con != null) {
            final String stationTitle = mStations.get(stationIndex).getTitle();
            con.onImageLoaded(image, stationTitle, isImage);
		}
	}

    /**
     * The length check stops a lookup when there is no promo. For example, with 5 stations and no
     * promo the array has 6 slots and mPromoIndex is 6.
     */
    private void imageLoadedForWhatsNew(Bitmap backgroundImage, boolean isImage) {
        final Drawable image = new BitmapDrawable(mActivity.getResources(), backgroundImage);
        if(mPageViewControllers.length > mPromoIndex) {
            PageViewController con = mPageViewControllers[mPromoIndex];
            if(con != null) {
                con.onImageLoaded(image, "", isImage);
            }
        }
    }

    /**
     * Fetches full episode details on the v2 queue when a station controller asks for a synopsis;
     * the result goes to the controller at the same index.
     */
    private void loadEpisodeDetailForStation(final int index, final String nowEpisodeId) {
        ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
        ModelLoaderTask<Episode> episodeTask = programmeServices.createEpisodeTask(nowEpisodeId);
        episodeTask.setOnModelLoadedListener(new OnModelLoadedListener<Episode>() {
            public void onModelLoaded(Episode episode) {
                episodeDetailLoadedForStation(index, episode, true);
            }
        });
        episodeTask.enqueue(mV2TaskQueue);
    }

    /**
     * Results for an index whose controller was cleared or replaced by a non-station controller
     * are dropped.
     */
    private void episodeDetailLoadedForStation(int stationIndex, Episode episode, boolean track) {
        PageViewController con = mPageViewControllers[stationIndex];
        if(con != null && con instanceof StationPageViewController) {
            ((StationPageViewController)con).episodeDetailLoadedForStation(episode, track);
        }
    }
	
	/**
	 * The station id is read from mStations, so for the find-local index this only works once the
	 * local station has been stored there. Errors are routed to onGetNowNextTaskFail.
	 */
	private void loadNowNextForStationIndex(final int stationIndex) {
		//load the now and next broadcasts for the station
		final String stationId = mStations.get(stationIndex).getId();
        BroadcastServicesCompat broadcastServices = mFeedSupportCompat.getModelServices().getBroadcastServices();
        ModelLoaderTask<NowNext> nowNextTask = broadcastServices.createNowNextTask(stationId);
        nowNextTask.setOnModelLoadedListener(new OnModelLoadedListener<NowNext>() {
            public void onModelLoaded(NowNext nowNext) {
                nowNextLoadedForStation(stationIndex, nowNext, true);
            }
        });

        nowNextTask.setOnErrorListener(new OnErrorListener() {
            public void onError(ModelProviderException e) {
                onGetNowNextTaskFail(stationIndex);
            }
        });

        nowNextTask.enqueue(mV2TaskQueue);
	}

	/**
	 * Called when a now/next load fails; it does nothing, so the page keeps whatever it already
	 * showed.
	 */
	public void onGetNowNextTaskFail(int stationIndex) {
		// NO OP
	}
	
    /**
     * Replaces all cached controllers with empty slots of the same count without notifying the old
     * ones. The next getView for each position then builds a new controller, and station pages
     * load their data again.
     */
    public void clearCache() {
        int length = mPageViewControllers.length;
        mPageViewControllers = new PageViewController[length];
    }

    /**
     * Captures the position when the listener is made, so a recycled view gets a new listener
     * carrying its new position.
     */
    private class OnStationImageClickListener implements View.OnClickListener {

        private final int mStationIndex;

        OnStationImageClickListener(int stationIndex){
            mStationIndex = stationIndex;
        }

        @Override
        public void onClick(final View v) {
            if (null != mOnStationClickedListener) {
                mOnStationClickedListener.onStationClicked(mStationIndex);
            }
        }
    }


    /**
     * Keeps the station index and broadcast for the asynchronous image callback and its validity
     * check.
     */
    private class ProgrammeImageTaskLoadHelper {
        private int mStationIndex;
        private Broadcast mBroadcast;

        public ProgrammeImageTaskLoadHelper(int stationIndex, Broadcast broadcast) {
            mStationIndex = stationIndex;
            mBroadcast = broadcast;
        }

        public void loadProgrammeImage() {
            ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
            ModelLoaderTask<BitmapHolder> programmeImageTask = programmeServices.createProgrammeImageTask(mBroadcast.getNitroImageBaseUrl());
            programmeImageTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
                public void onModelLoaded(BitmapHolder model) {
                    nowImageLoadedForStation(mStationIndex, model.getBitmap(), true);
                }
            });

            programmeImageTask.setValidityChecker(new ValidityChecker() {
                public boolean isValid() {
                    return mBroadcast != null;
                }
            });
            programmeImageTask.enqueue(mV2TaskQueue);
        }
    }
	
	/**
	 * Background fallback used when the stations feed cannot give a list directly. It reports to
	 * the find-local handlers with the id it was built with, not the adapter's current id.
	 */
	public class GetStationsTaskImpl extends GetStationsTaskBase {
		
		private String mLocalStationId;
		
		protected GetStationsTaskImpl(String localStationId) {
			super(0);
			mLocalStationId = localStationId;
		}

		@Override
		public void onFail(uk.co.quarator.android.iplayerradio.exception.ModelProviderException exception) {
			onStationsNotLoadedForFindLocal();
		}

		@Override
		protected void onStationsReceived(List<Station> stations) {
			// A null list is handled like a failure and shows the offline warning.
			if(stations == null) onStationsNotLoadedForFindLocal();
			else{
				Station station = getStationById(stations, mLocalStationId);
				onStationsLoadedForFindLocal(station);
			}
		}
	}
	
	/**
	 * Binds a station page's synopsis requests to its position so loaded episodes reach the right
	 * controller.
	 */
	private final class EpisodeLoaderImpl implements StationPageViewController.EpisodeLoader {
		private final int index;

		private EpisodeLoaderImpl(int index) {
			this.index = index;
		}

		@Override
		public void loadEpisodeSynopsis(final String nowEpisodeId) {
			loadEpisodeDetailForStation(index, nowEpisodeId);
		}
	}
	
	/**
	 * Shows the offline warning and keeps its handle so a later setLocalRadioStation call can hide
	 * it.
	 */
	public void onStationsNotLoadedForFindLocal() {
		mStationsLoadFailedHandle = mOfflineWarningView.show();
	}
	
	/**
	 * Nothing happens if no find-local view was ever shown, if that view was collected, or if the
	 * station is null.
	 */
	public void onStationsLoadedForFindLocal(Station station) {
		
		if(mLocalRadioView != null) {
			View radioView = mLocalRadioView.get();
			if(radioView != null && station != null) {
				//now set the station
				if(mStations.size() < (mFindLocalIndex+1)) {
					mStations.add(station);
				}
				else {
					mStations.set(mFindLocalIndex, station);
				}
                //set click listener
                final View clickableFrame = radioView.findViewById(R.id.image_frame);
                clickableFrame.setOnClickListener(new OnStationImageClickListener(mFindLocalIndex));
				//set name
                TextView tv = (TextView)radioView.findViewById(R.id.station_title);
                String title = station.getTitle();
                tv.setText(title.toUpperCase());
                
                //hide loading indicator
                ProgressBar loadingIndicator = (ProgressBar) radioView.findViewById(R.id.image_loading_indicator);
                loadingIndicator.setVisibility(View.GONE);
				//cue nowNext if we can
				loadNowNextForStationIndex(mFindLocalIndex);
		

                // The dial has room while fewer than three local station ids are stored in Prefs.
                boolean isSpaceInDial = mPrefs.getLocalStationsIds().size() < 3;
                boolean isStationAlreadyInDial = isStationAlreadyInDial(station);
                // The add-to-dial control is only made visible when the station is new to the dial
                // and there is room.
                if(!isStationAlreadyInDial && isSpaceInDial) {
                    //make the add to dial visible
                    TextView tv2 = (TextView)radioView.findViewById(R.id.station_add_to_dial);
                    tv2.setVisibility(View.VISIBLE);
                    tv2.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            Context cont = mActivity.getApplicationContext();
    	            		// Tracks the tap as a user action before the station is added.
    	            		StatsManager.getInstance(cont).trackUserAction(cont.getString(R.string.radio_page), 
    	            				cont.getString(R.string.action_click), 
    	            				cont.getString(R.string.click_local_station_add_to_dial));
                            localStationAddedToDial(station);
                        }
                    });
                }
			}
		}
	}

    /**
     * Compares against the stored local station ids by station id.
     */
    private boolean isStationAlreadyInDial(Station station) {
        List<String> stations = new ArrayList<String>(mPrefs.getLocalStationsIds());
        return stations.contains(station.getId());
    }
	
	/**
	 * Notifies the handler first, then merges the id into the stored set. The HashSet means adding
	 * a station that is already stored leaves the set unchanged.
	 */
	protected void localStationAddedToDial(Station station) {
		if(mLocalRadioRequestHandler != null) mLocalRadioRequestHandler.localRadioStationAdded(station.getId(), station.getTitle(), station.getOutletId());
		
		Collection<String> localStations = new HashSet<String>(mPrefs.getLocalStationsIds());
		localStations.add(station.getId());
		
		Prefs.PrefsEditor editor = mPrefs.edit();
		//edit to all stations set
		editor.setLocalStationIds(localStations);
		editor.commit();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Returns the type matching getView's choice for the same position, testing find-local before
	 * promo.
	 */
	@Override
	public int getViewType(int position) {
		int ret = VIEW_TYPE_STATION;
		if(position == mFindLocalIndex) ret = VIEW_TYPE_FIND_LOCAL;
		else if(position == mPromoIndex) ret = VIEW_TYPE_PROMO;
		return ret;
	}
	
	public void setLocalRadioManager(OnLocalRadioSearchRequestHandler localRadioRequestHandler) {
		mLocalRadioRequestHandler = localRadioRequestHandler;
	}
	
	/**
	 * This will receive the local station id once found
	 */
	public void setLocalRadioStation(String localStationId) throws uk.co.quarator.android.iplayerradio.exception.ModelProviderException {
		// While an id is held, later calls are ignored until getFindLocalView clears it. The feed
		// is read directly first; if it yields no request or no list, any earlier offline warning
		// is hidden and a background fetch is queued.
		if(mLocalStationId == null) {
			mLocalStationId = localStationId;
			StationsFeed feed = (StationsFeed) mModelProvider.getModelFeed(StationsFeed.class);
			Request request = feed.prepareRequest(1);
			List<Station> stations = null;
			if(request != null) {
				stations = feed.getModel(request);
			}
			if(stations == null) {
				mOfflineWarningView.hide(mStationsLoadFailedHandle);
				GetStationsTaskImpl task = new GetStationsTaskImpl(localStationId);
				// Added at the front of the queue so the local station lookup runs ahead of other
				// queued tasks.
				mAsyncTaskHandler.addTaskAtFront(task);
			}
			else {
				// If the id is not in the feed's list the station is null, and
				// onStationsLoadedForFindLocal leaves the page as it is.
				Station localStation = getStationById(stations, mLocalStationId);
				onStationsLoadedForFindLocal(localStation);
			}
		}
	}
	
	public String getLocalRadioStation() {
		return mLocalStationId;
	}
	
	/**
	 * Linear search returning the first station whose id equals the given one, or null if none
	 * does or the list is empty.
	 */
	private static Station getStationById(List<Station> stations, String id) {
		Station ret = null;
		for(Station station: stations) {
			String stationId = station.getId();
			if(stationId.equals(id)) {
				ret = station;
				break;
			}
		}
		return ret;
	}
	
	public interface OnLocalRadioSearchRequestHandler {
		public void onRequestLocalRadioSearch();
		public void onCancelLocalRadioStationSearch();
        public void localRadioStationAdded(String stationId, String title, String outletId);
        public void onLocalRadioFound();
	}

	/**
	 * Equals the original station count given to the constructor.
	 */
	public int getFindLocalIndex() {
		return mFindLocalIndex;
	}

    /**
     * Returned even when there is no promo, in which case it equals getCount.
     */
    public int getPromoIndex() {
        return mPromoIndex;
    }

	@Override
	public int getEnableWhenVisibleId() {
		return R.id.station_title;
	}
}
