/*
 * Shows featured promotions as a vertical stack of inflated cards and reports a tapped promotion's
 * episode to a listener. Promotions arrive through onFeaturedReceived, which stores them and
 * builds the cards at once. Every seventh item gets a big card, and the rest are laid out two per
 * row. Each card fetches its image through a queued task, and its view's tag holds its promotion,
 * which both the click handler and the image task's validity check read. Each tap is counted with
 * the stats manager before the listener is called.
 */
package uk.co.quarator.android.iplayerradio.ondemand;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.DurationHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.ModelProvider;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.Promotion;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FeedSupportCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.ServiceAccessorCompat;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.modelServices.programme.ProgrammeServicesCompat;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FragmentAliveHelper;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.OnModelLoadedListener;
import uk.co.quarator.android.iplayerradiov2.dataaccess.backgroundtask.ValidityChecker;
import uk.co.quarator.android.iplayerradiov2.dataaccess.feed.ModelLoaderTask;
import uk.co.quarator.android.iplayerradiov2.dataaccess.util.BitmapHolder;

public class FeaturedFragment extends FragmentBase implements View.OnClickListener {

    private static final String TAG = FeaturedFragment.class.getName();

	/**
	 * Must be set through setOnEpisodeSelectedListener before any card is tapped, because onClick
	 * calls it without a null check.
	 */
	private OnDemandEpisodeSelectedListener mOnEpisodeSelectedListener;
    public ModelProvider mModelProvider;
    FeedSupportCompat mFeedSupportCompat;
    
    /* Used for model loading */
    private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
	/**
	 * Image tasks ask this helper whether the fragment is still alive before their result counts.
	 */
	private FragmentAliveHelper mAliveHelper = new FragmentAliveHelper(this);

	private StatsManager mStatsManager;

	/**
	 * Stays null until onFeaturedReceived runs; null and empty are both rendered as the none-found
	 * message.
	 */
	private List<Promotion> mPromotions;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mFeedSupportCompat = ServiceAccessorCompat.fromContext(getActivity());
		mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	final Context context = getActivity().getApplicationContext();
		mStatsManager = StatsManager.getInstance(context);
    	
        View rootView = inflater.inflate(R.layout.ondemand_featured, container, false);
    	return rootView;
    }
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Needs the fragment's view to exist, because it reads getView() without a check.
     */
    private void renderEpisodes() {
    	View rootView = getView();
		rootView.findViewById(R.id.promotions_spinner).setVisibility(View.GONE);
    	
    	if (mPromotions == null || mPromotions.size() == 0 ) {
    		rootView.findViewById(R.id.promotions_none_found).setVisibility(View.VISIBLE);
    		return;
    	}
    	rootView.findViewById(R.id.promotions_none_found).setVisibility(View.GONE);
    	
    	LinearLayout lv = (LinearLayout)rootView.findViewById(R.id.promotions_list);
    
    	LayoutInflater inflater = (LayoutInflater)rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	for(int i=0; i<mPromotions.size(); i++) {

    		// Gives the position within a block of seven: row 0 is one big card, and rows 1 to 6
    		// pair up into three double rows. For example, with 9 promotions, item 0 is big, then
    		// 1+2, 3+4 and 5+6 share double rows, 7 is big, and 8 sits alone in a double row with
    		// its right half hidden.
    		int row=i%7;
    		
    		View childView = null;
    		
    		switch (row) {
    		case 0:
    			// Every 7th item shows a big one
    			childView = inflater.inflate(R.layout.promotion_big, lv, false);
    			renderPromotion(mPromotions.get(i), childView,true,i);
    			break;

    		default:
    			childView = inflater.inflate(R.layout.promotions_double_row, lv, false);
    			renderPromotion(mPromotions.get(i), childView.findViewById(R.id.promotion_left), false,i);
    			// Takes the right-hand item here, so together with the loop's own increment each
    			// double row moves i on by two. A block of seven is one big card plus three pairs,
    			// so the next block starts again at row 0.
    			i++;
    			if (i < mPromotions.size()) {
    				renderPromotion(mPromotions.get(i), childView.findViewById(R.id.promotion_right),  false,i);
    			} else {
    				// No more data
    				childView.findViewById(R.id.promotion_right).setVisibility(View.INVISIBLE);
    			}
    			break;
    		}

    		if (childView != null) {
    			lv.addView(childView);
    		}
    		
    	}
    
    	lv.requestLayout();
    	// Stops touch events being split across child cards, so one gesture is not dispatched to
    	// two cards at once.
    	lv.setMotionEventSplittingEnabled(false);
}

	private void renderPromotion(final Promotion promotion, final View parentView, boolean big , int position) {
		// Initialise headline
		TextView episodeTitle = (TextView)parentView.findViewById(R.id.promotion_title);
		TextView episodeSubtitle = (TextView)parentView.findViewById(R.id.promotion_subtitle);

		TextView episodeLength = (TextView)parentView.findViewById(R.id.promotion_length);

		episodeTitle.setText(promotion.getTitle());
		episodeSubtitle.setText(promotion.getSynopsis());

		// The tag links the view back to its promotion; onClick and the image task's validity
		// check both read it.
		parentView.setTag(promotion);
		
		// Don't show live radio icon
		ImageView evIcon = (ImageView)parentView.findViewById(R.id.promotion_icon);
		evIcon.setVisibility(View.GONE);

		renderEpisode(promotion, episodeLength, parentView);

		parentView.setOnClickListener(this);
		
		loadProgrammeImage(promotion, parentView, big);
	}

	private void loadProgrammeImage(final Promotion promotion, final View parentView, boolean big) {
		ProgrammeServicesCompat programmeServices = mFeedSupportCompat.getModelServices().getProgrammeServices();
		ModelLoaderTask<BitmapHolder> programmeImageTask = getProgrammeImageTask(promotion.getEpisode(), big, programmeServices);
		
		programmeImageTask.setOnModelLoadedListener(new OnModelLoadedListener<BitmapHolder>() {
			@Override
			public void onModelLoaded(BitmapHolder bitmapHolder) {
				onEpisodeImageReceived(parentView, bitmapHolder.getBitmap());
			}
		});
		
		programmeImageTask.setValidityChecker(new ValidityChecker() {
			@Override
			public boolean isValid() {
				// Reports the task valid only while the fragment is alive and this view's tag is
				// still this promotion.
				return mAliveHelper.isAlive() && promotion == parentView.getTag();
			}
		});

		programmeImageTask.enqueue(mV2TaskHelper.getTaskQueue());
		
	}

	private ModelLoaderTask<BitmapHolder> getProgrammeImageTask(Episode episode, boolean big, ProgrammeServicesCompat programmeServices) {
		ModelLoaderTask<BitmapHolder> programmeImageTask;
		// Big cards request the full programme image and other cards the thumbnail, both from the
		// episode's image base URL.
		if (big) {
			programmeImageTask = programmeServices.createProgrammeImageTask(episode.getNitroImageBaseUrl());
		} else {
			programmeImageTask = programmeServices.createProgrammeThumbnailImageTask(episode.getNitroImageBaseUrl());
		}
		return programmeImageTask;
	}

	private void renderEpisode(Promotion promotion, TextView episodeLength, View parentView) {

		String playItemContentDesc = getString(R.string.promotion_play_item_content_desc, promotion.getTitle(), promotion.getSynopsis());

		// Format duration

		int episodeDuration = promotion.getEpisode().getDuration();
		// A zero or negative duration hides the length label and leaves the time out of the
		// content description. Otherwise the duration is multiplied by 1000 before it reaches
		// DurationHelper, so 90 becomes 90000. The long form is appended to the description that
		// accessibility services read.
		if (episodeDuration <=0) {
			episodeLength.setVisibility(View.GONE);
		} else {
			playItemContentDesc += " " + DurationHelper.getToLongTime(episodeDuration*1000);
			episodeLength.setText(DurationHelper.getShortTime(episodeDuration*1000));
			episodeLength.setVisibility(View.VISIBLE);
		}

		parentView.setContentDescription(playItemContentDesc);

	}

	/**
	 * Called from the image task's listener; it shows the bitmap with a fade-in and hides the
	 * card's image spinner.
	 */
	void onEpisodeImageReceived(final View view, final Bitmap episodeImage) {
		
		ImageView episodeImageView = (ImageView)view.findViewById(R.id.promotion_image);
		
		episodeImageView.setImageBitmap(episodeImage);

		episodeImageView.setVisibility(View.VISIBLE);
		episodeImageView.startAnimation(new FadeInAnim());

		// Stop the spinner
		view.findViewById(R.id.promotion_image_spinner).setVisibility(View.GONE);
	}
	
	public void setOnEpisodeSelectedListener(OnDemandEpisodeSelectedListener onPreviousEpisodeSelectedListener) {
		mOnEpisodeSelectedListener = onPreviousEpisodeSelectedListener;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		trackItemClick();
		// Each card view carries its Promotion as its tag, set in renderPromotion.
		Promotion promotion = (Promotion) v.getTag();		

		Episode episode = promotion.getEpisode();
		mOnEpisodeSelectedListener.onEpisodeSelected(episode.getMasterbrand(), episode.getId(), episode.getTitle());
	}

	
	/**
	 * Records the click using the on-demand page counter, the click action type and the featured
	 * action name, all taken from string resources.
	 */
	private void trackItemClick() {
    	String counterName = getString(R.string.radio_on_demand_page);
    	String actionType = getString(R.string.action_click);
    	String actionName = getString(R.string.an_featured_aod);
    	mStatsManager.trackUserAction(counterName, actionType, actionName);
	}

	
	/**
	 * Replaces the stored promotions and renders them at once, so the fragment's view must already
	 * exist.
	 */
	public void onFeaturedReceived(List<Promotion> promotions) {
		mPromotions = promotions;
		renderEpisodes();
		
	}
}
