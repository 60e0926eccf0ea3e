/*
 * Shows a vertical column of station logos and loads each logo only while its row is on screen.
 * Once both the station list and the task queue handler are set, in either order, one StationImage
 * row is built per station. On layout, inflation and every scroll, updateVisibleImages compares
 * each row's on-screen state with its visible flag, showing rows that came into view and hiding
 * rows that left. Showing takes the logo from the shared memory cache or, on a miss, queues a
 * GetStationIconTask, whose result goes into the cache and fades in if the row is still shown.
 */
package uk.co.quarator.android.iplayerradio.epg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import java.util.List;

import uk.co.quarator.android.iplayerradio.ProgrammePageTabPagerActivity;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.basefeedtask.GetStationUIImageTaskBase;
import uk.co.quarator.android.iplayerradio.model.Station;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.util.ImageCache;
import uk.co.quarator.android.iplayerradio.util.ImageCacheImpl;

/*
 * A ScrollView container class to hold station images. When it is scrolled or laid out, it attempts to work 
 * out which views are visible and displays it.
 */ 
public class StationImagesScrollView extends ScrollView { 
    /**
     * The column that holds one StationImage per station; it is this ScrollView's only direct
     * child.
     */
    LinearLayout mContainer;
    Context mContext;
    List<Station> mStations;
    ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;
    Bitmap mPlaceHolder;
    /**
     * Logo cache keyed by station id, shared by every row and filled by GetStationIconTask.
     */
    private ImageCache mMemoryCache;
    
    public StationImagesScrollView(Context context, List<Station> stations, ModelProviderBgTaskQueueHandler taskQHandler) {
        super(context);
        init(context);
    }

    public StationImagesScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StationImagesScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Builds the empty column and the cache; the stations and task handler come later through
     * their setters.
     */
    private void init(Context context) {
        mContext = context;
        mContainer = new LinearLayout(mContext);
        int width = mContext.getResources().getDimensionPixelSize(R.dimen.epg_station_image_width);
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT));
        mContainer.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView can host only one direct child, so all rows go into this column.
        addView(mContainer);
        mPlaceHolder = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_placeholder);
        
        setupImageCache();
    }
    
    public void setStations(List<Station> stations){
        mStations = stations;
        
        attemptSetup();
    }
    
    public void setTaskHandler(ModelProviderBgTaskQueueHandler backgroundTaskQueueHandler) {
        mBackgroundTaskQueueHandler = backgroundTaskQueueHandler;
        
        attemptSetup();
    }
    
    /**
     * Rows are built only when both inputs are present, so setStations and setTaskHandler can be
     * called in any order; calling either again after both are set rebuilds every row.
     */
    private void attemptSetup() {
        if ( mStations != null && mBackgroundTaskQueueHandler != null ) {
            setup();
        }
    }
    
    private void setup() {
        // The old rows are marked hidden before removal, so a fetch they queued can still fill the
        // cache but will not draw on them.
        hideAll();
        
        mContainer.removeAllViews();
        
        // New rows start with their visible flag false; updateVisibleImages on a later layout or
        // scroll shows those on screen.
        for ( Station station : mStations ) {
            StationImage image = new StationImage(mContext, station);
            mContainer.addView(image);
        }
    }
    
    private void setupImageCache() {
        mMemoryCache = new ImageCacheImpl(mContext);
    }
    
    /*
     * Goes through each view and hides the ones currently marked as visible.
     */
    public void hideAll() {
        for ( int i = 0; i < mContainer.getChildCount(); i++ ) {
            // The cast holds because setup adds nothing but StationImage rows to the column.
            StationImage image = (StationImage)mContainer.getChildAt(i);
            if ( image.isVisible() ) {
                image.hide();
            }
        }
    }
    
    /**
     * Lets callers rerun the visibility check, for example after hideAll, without waiting for a
     * scroll or layout.
     */
    public void showVisible() {
        updateVisibleImages();
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateVisibleImages();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The column already exists from the constructor, so this runs even with no rows and
        // simply finds none to check.
        updateVisibleImages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateVisibleImages();
    }
    
    private void updateVisibleImages() {
        for ( int i = 0; i < mContainer.getChildCount(); i++ ){
            StationImage image = (StationImage)mContainer.getChildAt(i);
            Rect r = new Rect();
            // getLocalVisibleRect returns true when any part of the row is on screen, so a row
            // that is only partly scrolled in counts as visible and loads its logo.
            if ( image.getLocalVisibleRect(r) ) {
                // Only changes of state act, so a row that stays on screen is not reloaded and
                // does not queue another fetch on each scroll.
                if ( !image.isVisible() ) {
                    image.show();
                }
            } else if ( image.isVisible() ) {
                image.hide();
            }
        }
    }
    
    /*
     * FrameLayout which contains the individual station icon.
     * 
     * The display of the image is synchronised with the images being fetched.
     */
    private class StationImage extends FrameLayout {

        // Current Station we're displaying.
        private Station mStation;
        /**
         * Whether the row was last shown; this flag, not the Android view visibility, decides
         * whether a loaded bitmap is displayed.
         */
        private boolean mVisible;
        private ImageView mImageView;
        private ProgressBar mProgressBar;
        Context mContext;
        public StationImage(Context context, Station station) {
            super(context);
            mContext = context;
            mStation = station;
            int width = mContext.getResources().getDimensionPixelSize(R.dimen.epg_station_image_width);
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.epg_station_row_height);
            // Fixed width and row height from resources, so each row takes the same space before
            // its logo loads.
            setLayoutParams(new FrameLayout.LayoutParams(width, height));
            View root = LayoutInflater.from(mContext).inflate(R.layout.epg_station_image, this, true);
            View imageFrame = root.findViewById(R.id.epg_station_row_frame);
            imageFrame.setOnClickListener(new OnClickListener() {
                // The station id is copied when the listener is built, so a click always opens
                // this row's station.
                String mStationId = mStation.getId();

                @Override
                public void onClick(View v) {
                    // Opens the programme page on its schedule tab for this station;
                    // FLAG_ACTIVITY_CLEAR_TOP reuses a running instance of that activity in the
                    // task and closes the activities above it.
                    Intent i = new Intent(mContext, ProgrammePageTabPagerActivity.class); 
                    i.putExtra("stationId", mStationId);
                    i.putExtra("tabId", mContext.getString(R.string.schedule));
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                    mContext.startActivity(i);
                }
            });
            
            mImageView = (ImageView)root.findViewById(R.id.epg_station_row_image);
            mProgressBar = (ProgressBar)root.findViewById(R.id.epg_station_row_spinner);
            mVisible = false; 
        }
        
        public boolean isVisible(){
            return mVisible;
        }
        
        public void show() {
            mVisible = true;
            
            // The cache is checked first, and a hit is shown at once with no fade.
            Bitmap bitmap = mMemoryCache.get(mStation.getId());

            // Stops any fade still running from an earlier show or load before the new state is
            // set.
            mImageView.clearAnimation();
            mProgressBar.clearAnimation();
            mImageView.setContentDescription(mStation.getTitle());

            if ( bitmap != null ){
                setImageBitmap(bitmap, false);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                
                // Queue up the image to be retrieved if there's no bitmap found in cache.
                GetStationIconTask task = new GetStationIconTask(mStation.getId(), this);
                // The spinner stays up until onBitmapLoaded sets the logo on this row.
                mBackgroundTaskQueueHandler.addTaskAtFront(task);
            }
        }
        
        public void hide() {
            // Clears the bitmap from the ImageView only; a later show looks it up in the cache
            // again.
            mVisible = false;
            mProgressBar.setVisibility(View.INVISIBLE);
            mImageView.setImageBitmap(null);
        }

        // Sets the bitmap, optionally fading out the spinner and fading in the image.
        public void setImageBitmap(Bitmap bitmap, boolean animated) {
            // The spinner is hidden in both modes; when animated, the fade-out is started on it
            // afterwards.
            mProgressBar.setVisibility(View.INVISIBLE);

            // Fade out spinner and fade in station icon
            if (animated)
                mProgressBar.startAnimation(new FadeOutAnim());

            mImageView.setImageBitmap(bitmap);
            
            if (animated)
                mImageView.startAnimation(new FadeInAnim());
        }
    }

    /**
     * Fetches one station's logo in the background as the "landscape-epg-logo" image and passes
     * the result to onBitmapLoaded.
     */
    private class GetStationIconTask extends GetStationUIImageTaskBase {
        // Direct reference to the image view the loaded icon is shown in.
        protected StationImage mStationImage;
        private String mStationId;

        public GetStationIconTask(String stationId, StationImage dest) {
            super(stationId, "landscape-epg-logo");

            mStationImage = dest;
            mStationId = stationId;
        }
        
        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            // A null result leaves the spinner showing; a non-null one is cached even if the row
            // is hidden by now, so scrolling back to it is a cache hit.
            if ( bitmap != null ) {
                mMemoryCache.put(mStationId, bitmap);
                // hide may have run while the logo was loading, so it is drawn, with a fade-in,
                // only if the row is still shown.
                if ( mStationImage.isVisible() ) {
                    mStationImage.setImageBitmap(bitmap, true);
                }
            }
        }
    }
 
    // Touch handling disabled; scrolling is driven externally
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here keeps the rows clickable: touches go on to each row's click
        // listener instead of being taken for scrolling.
        return false;
    }
}
