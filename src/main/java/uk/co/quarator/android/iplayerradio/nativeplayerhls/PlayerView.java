/*
 * A RelativeLayout playback control that inflates a layout named in its styled attributes. It
 * mirrors the state of a bound PlayerService and passes user actions on to that service and to
 * registered InteractionListeners. A caller sets a Playable with setDataSource and then calls
 * bind. Once the service connects, the view registers mPlaybackListener, and determineButtonState
 * chooses a spinner, play, pause or stop. After that, service events drive the same show methods,
 * filtered by the playable's unique identifier. A play click goes through the parental guidance
 * check and an optional data warning before play hands the source to the service, while seeking
 * and detaching store or prune positions in PlaybackPositionDataSource through mHandler.
 */
package uk.co.quarator.android.iplayerradio.nativeplayerhls;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.quarator.android.iplayerradio.DurationHelper;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.playbackposition.PlaybackPositionDataSource;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackEventListener;
import uk.co.quarator.android.iplayerradio.mediaplayer.PlaybackState;
import uk.co.quarator.android.iplayerradio.model.PlaybackPosition;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceLockInterface;
import uk.co.quarator.android.iplayerradio.parentalguidance.ParentalGuidanceSharedPreferences;
import uk.co.quarator.android.iplayerradio.util.DataWarningHelper;
import uk.co.quarator.android.iplayerradio.util.Log;
import uk.co.quarator.android.iplayerradio.view.GraphicEqualiserView;

public class PlayerView extends RelativeLayout {

    protected static final String TAG = PlayerView.class.getName();

    /**
     * Null until the binding connects in onServiceConnected, and it is not cleared again by
     * unbind.
     */
    protected PlayerService mPlaybackService;

    private GraphicEqualiserView mGraphicEqualiser;

    // view elements
    private ProgressBar mSpinner;
    /**
     * One button for every state: its icon, content description and click listener are replaced by
     * showPlay, showPause, showStop and showSpinner.
     */
    private ImageButton mPlayButton;
    private ViewGroup mSeekContainer;
    private SeekBar mSeekBar;
    private TextView mCurrentTimeText;
    private TextView mDurationText;

    // parental guidance lock
    private ParentalGuidanceSharedPreferences mParentalGuidancePrefs;
    /**
     * When this is non-null and the preference is enabled, a play click shows the lock instead of
     * playing.
     */
    private String mParentalGuidanceText;
    /**
     * Becomes true once play is called or playback is seen running, so later play clicks skip the
     * lock. determineButtonState resets it when the service is on another source.
     */
    private boolean mParentalGuidanceUnlocked;

    // data to play
    private Playable mDataSource;

    // button states icons
    private Drawable mPlayImage;
    private Drawable mPauseImage;
    private Drawable mStopImage;

    //state strings
    private String mPlayString;
    private String mPauseString;
    private String mStopString;

    private boolean mServiceBound;
    private final Context mContext;
    private DataWarningHelper mDataWarningHelper;

    /**
     * Duration in milliseconds, taken from service position updates or
     * setInitialPositionAndDuration. A value of -1 means unknown, which keeps showPlaying from
     * revealing the seek bar.
     */
    private int mDurationMs = -1;
    /**
     * Default artwork passed to the service after play, and also by setPlayerServiceDefaultBitmap
     * while playback is under way.
     */
    private Bitmap mBitmap;

    // used to post playback position store updates
    private Handler mHandler;
    
    /**
     * Handed to the service together with a new data source in play; it is not sent again when the
     * service already holds this source.
     */
    private Intent mNotificationIntent;

    /**
     * Read from the styled attributes with -1 as the default when the attribute is absent.
     */
    private int mLayoutResourceId;

    /**
     * Each callback fires before the view acts on the service, so listeners hear of every play,
     * pause, stop and seek even when no service is bound.
     */
    public interface InteractionListener {

        void onPlayClicked();
        void onSeekTo(int seek, int duration);
        void onStopClicked();
        void onPauseClicked();

    }

    /**
     * True from the start to the end of a drag; onPositionUpdate leaves the seek bar alone
     * meanwhile so the thumb is not moved under the finger.
     */
    private boolean mSeekBarTrackingTouch = false;

    /**
     * Created in the constructor; the add, remove and clear methods rely on that.
     */
    private List<InteractionListener> mInteractionListeners = null;

    public void addInteractionListener(final InteractionListener interactionListener) {

        mInteractionListeners.add(interactionListener);

    }

    public void removeInteractionListener(final InteractionListener interactionListener) {

        mInteractionListeners.remove(interactionListener);

    }

    public void clearInteractionListeners() {

        mInteractionListeners.clear();

    }

    /**
     * Reading this consumes the from-notification flag, resetting it to false on every call, so
     * setting it skips the lock for the next check only.
     */
    private boolean shouldShowParentalGuidance() {

        boolean shouldShow = mParentalGuidanceText!=null && mParentalGuidancePrefs.isEnabled() &&
                             !mParentalGuidanceUnlocked && !mFromNotification;

        setFromNotification(false);

        return shouldShow;

    }

    /**
     * Inflates the configured layout into this view, then finds the children by id, which requires
     * the inflate to have added them first. An InflateException is only logged, and the attributes
     * are recycled in either case.
     */
    public PlayerView(final Context context,
                      final AttributeSet attrs) {

        super(context, attrs);

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PlayerView, 0, 0);
        try {
            mLayoutResourceId = attributes.getResourceId(3, -1);
            mPlayImage  = attributes.getDrawable(1);
            mPauseImage = attributes.getDrawable(0);
            mStopImage  = attributes.getDrawable(2);
            final LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(mLayoutResourceId, this, true);
        } catch (InflateException e) {
            Log.e(TAG,"Can't inflate provided layout for PlayerView", e);
        } finally {
            attributes.recycle();
        }

        mContext = context;
        mDataWarningHelper = new DataWarningHelper(mContext);
        mParentalGuidancePrefs = new ParentalGuidanceSharedPreferences(mContext);
        mParentalGuidanceUnlocked = false;
        // Started as well as bound, so the service keeps running after this view unbinds.
        mContext.startService(getServiceIntent());

        // Bound to the looper of the constructing thread; the position store work posted in seekTo
        // and onDetachedFromWindow runs there.
        mHandler = new Handler();

        mSpinner = (ProgressBar)  findViewById(R.id.spinner);
        mPlayButton = (ImageButton)  findViewById(R.id.play_button);
        mSeekContainer = (ViewGroup) findViewById(R.id.seek_bar_container);
        mSeekBar = (SeekBar)  findViewById(R.id.seek_bar);
        mCurrentTimeText = (TextView) findViewById(R.id.current_time_text);
        mDurationText = (TextView) findViewById(R.id.duration_text);

        mPauseString = context.getString(R.string.pause);
        mPlayString = context.getString(R.string.play);
        mStopString = context.getString(R.string.stop);

        mInteractionListeners = new ArrayList<InteractionListener>();

        // Only the end of a drag is acted on: onProgressChanged records the user's progress and
        // onStopTrackingTouch passes it to seekTo.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last progress set by the user; progress set by code does not change it, so seekTo
            // receives the user's target.
            private int mSeek;

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {

                seekTo(mSeek);
                mSeekBarTrackingTouch = false;

            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {

                mSeekBarTrackingTouch = true;

            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {

                if (fromUser) {
                    mSeek = progress;
                }

                // The time label follows both user and code progress, but is skipped while the max
                // is 0, before any duration has been set.
                final int seekBarMax = seekBar.getMax();
                if (seekBarMax > 0) {
                    final String progressString = DurationHelper.getSimpleTime(progress, mDurationMs);
                    mCurrentTimeText.setText(progressString);
                }

            }

        });

    }

    public Playable getDataSource() {

        return mDataSource;

    }

    /**
     * Returns false when no data source is set; otherwise compares the given id with the data
     * source's identifier, so the id must not be null then.
     */
    private boolean matchPlayableId(final String playableId) {

        return mDataSource!=null ? playableId.equals(mDataSource.getUniqueIdentifier()) : false;

    }

    /**
     * For on-demand items, a stored position with a positive duration is shown on the seek bar,
     * with the database opened and closed around one read. The button is then refreshed, but
     * determineButtonState does nothing until the service has connected.
     */
    public void setDataSource(final Playable dataSource) {

        mDataSource = dataSource;

        if (mDataSource != null && mDataSource.getMetaData().isOnDemand()) {

            final PlaybackPositionDataSource playbackPositionDataSource = new PlaybackPositionDataSource(getContext());
            playbackPositionDataSource.open();

            final PlaybackPosition playbackPosition =
                    playbackPositionDataSource.getPlaybackPosition(mDataSource.getUniqueIdentifier());

            playbackPositionDataSource.close();

            if (playbackPosition!=null) {

                final int duration = playbackPosition.getDuration();
                final int position = playbackPosition.getPosition();

                if (duration>0) {

                    showSeekBarForRecordedAttributes(position, duration);

                }

            }

        }

        showButton();
        determineButtonState();

    }

    /**
     * Always stores the bitmap for the next play. It pushes the bitmap to the service at once only
     * when the button is visible and shows pause or stop.
     */
    public void setPlayerServiceDefaultBitmap(final Bitmap bitmap) {

        mBitmap = bitmap;

        if (mPlaybackService!=null && mPlayButton!=null &&
                mPlayButton.getVisibility()==View.VISIBLE) {
            // Drawables are compared by reference with the instances set by showPause and
            // showStop.
            if(mPlayButton.getDrawable() == mPauseImage || mPlayButton.getDrawable() == mStopImage) {
                mPlaybackService.setDefaultBitmap(mBitmap);
            }
        }

    }

    private Intent getServiceIntent() {

        return new Intent(mContext, PlayerService.class);

    }

    public void setNotificationIntent(final Intent notificationIntent) {

        this.mNotificationIntent = notificationIntent;

    }

    /**
     * The flag is set when the bind is requested, before onServiceConnected runs, so repeated
     * calls make only one binding.
     */
    public void bind() {

        if (!mServiceBound) {

            mContext.bindService(getServiceIntent(), mServiceConnection, Context.BIND_AUTO_CREATE);
            mServiceBound = true;

        }

    }

    /**
     * The playback listener is removed before unbinding so service events stop updating this view.
     */
    public void unbind() {

        if (mPlaybackService!=null) {

            mPlaybackService.removePlaybackListener(mPlaybackListener);

        }

        if (mServiceBound) {

            mContext.unbindService(mServiceConnection);
            mServiceBound = false;

        }

    }

    public boolean isMediaPlaying() {
        return mPlaybackService != null ? mPlaybackService.isPlaying() : false;
    }

    /**
     * The play state also stops the equaliser animation, which showPlaying starts again.
     */
    private void showPlay() {

        hideSpinner();
        showButton();

        mPlayButton.setContentDescription(mPlayString);
        mPlayButton.setImageDrawable(mPlayImage);
        // A fresh listener per state lets the same button send play, pause or stop, depending on
        // which show method ran last.
        mPlayButton.setOnClickListener(new OnPlayClickListener());

        if (mGraphicEqualiser!=null) {
            mGraphicEqualiser.stop();
        }

    }

    private void showPause() {

        hideSpinner();
        showButton();

        mPlayButton.setContentDescription(mPauseString);
        mPlayButton.setImageDrawable(mPauseImage);
        mPlayButton.setOnClickListener(new OnPauseClickListener());

    }

    protected void showStop() {

        hideSpinner();
        showButton();

        mPlayButton.setContentDescription(mStopString);
        mPlayButton.setImageDrawable(mStopImage);
        mPlayButton.setOnClickListener(new OnStopClickListener());

    }

    /**
     * Clears the icon but keeps the button clickable: on-demand items get the pause listener and
     * live items the stop listener, so a tap while buffering cancels the start. With no data
     * source the previous listener stays.
     */
    private void showSpinner() {

        mSpinner.setVisibility(View.VISIBLE);

        mPlayButton.setImageDrawable(null);

        if (mDataSource!=null) {
            if (mDataSource.getMetaData().isOnDemand()) {
                mPlayButton.setOnClickListener(new OnPauseClickListener());
            } else {
                mPlayButton.setOnClickListener(new OnStopClickListener());
            }
        }

    }

    public void hideSpinner() {

        mSpinner.setVisibility(View.INVISIBLE);

    }

    /**
     * Make the playback button visible...
     */
    private void showButton() {

        mPlayButton.setVisibility(View.VISIBLE);

    }

    private void hideButton() {

        mPlayButton.setVisibility(View.INVISIBLE);

    }

    /**
     * If the playback service is available, check the currently assigned
     * data source and determine the state of the playback button accordingly.
     */
    private void determineButtonState() {

        if (mPlaybackService!=null) {

            // No source means nothing to play, so the button is hidden.
            if (mDataSource == null) {

                hideButton();

            }

            else if (isDataSourceIdSameAsPlayerService()) { //play service may be playing the same source.

                // The seek bar syncs only when the service holds this same id; updateSeekBar
                // ignores a duration of 0 or less.
                updateSeekBar(mPlaybackService.getCurrentPosition(), mPlaybackService.getDuration());
                final PlaybackState playbackState = mPlaybackService.getPlayerState();

                switch (playbackState) {
                    case BUFFERING:
                        showSpinner();
                        break;
                    case PLAYING:
                        showPlaying();
                        break;
                    case IDLE:
                        showPlay();
                        break;
                    // Other states leave the button as it was.
                    default:
                        break;
                }
            }

            else { // playback service is playing another data source

                // Another source is active, so the lock must be passed again before this one
                // plays.
                mParentalGuidanceUnlocked = false;
                showPlay();

            }

        }

    }

    private boolean isOnDemand() {

        return mDataSource!=null && mDataSource.getMetaData().isOnDemand();

    }

    public void hideSeekBar() {

        mSeekContainer.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mCurrentTimeText.setVisibility(View.GONE);
        mDurationText.setVisibility(View.GONE);

    }

    public void showSeekBar() {

        mSeekContainer.setVisibility(View.VISIBLE);
        mCurrentTimeText.setVisibility(View.VISIBLE);
        mDurationText.setVisibility(View.VISIBLE);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setEnabled(true);

    }

    /**
     * Shows a stored resume point: position 60000 of duration 120000 sets max 120000 and progress
     * 60000, putting the thumb halfway. Dragging is enabled only when the service is currently on
     * this id.
     */
    private void showSeekBarForRecordedAttributes(final int position, final int duration) {

        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrentTimeText.setText(DurationHelper.getSimpleTime(position, duration));
        mDurationText.setText(DurationHelper.getSimpleTime(duration));

        showSeekBar();
        mSeekBar.setEnabled(isDataSourceIdSameAsPlayerService()); // force false if not current

    }

    /**
     * Only a positive duration updates the bar and records mDurationMs. The current-time label
     * follows through onProgressChanged, which setProgress triggers when the value changes.
     */
    private void updateSeekBar(final int position, final int duration) {

        if (duration>0) {

            mSeekBar.setMax(duration);
            mSeekBar.setProgress(position);

            if (mSeekBar.getVisibility()!=View.VISIBLE) {

                showSeekBar();

            }

            mDurationText.setText(DurationHelper.getSimpleTime(duration));
            mDurationMs = duration;

        }

    }

    /**
     * Matches by unique identifier, so separate Playable objects for the same item count as the
     * same. isDataSourceSameAsPlayerService uses equals instead.
     */
    private boolean isDataSourceIdSameAsPlayerService() {

        if (mPlaybackService!=null) {

            final Playable currentPlayable = mPlaybackService.getDataSource();
            if (currentPlayable!=null) {

                return matchPlayableId(currentPlayable.getUniqueIdentifier());

            }

        }

        return false;

    }

    /**
     * Used by play and seekTo to decide whether the service already holds this source, through
     * Playable.equals.
     */
    private boolean isDataSourceSameAsPlayerService() {

        return (mDataSource!=null&&mPlaybackService!=null)
             ? mDataSource.equals(mPlaybackService.getDataSource())
             : false;

    }

    /**
     * If the playback has started, show either the pause button (for on demand
     * assets) or the stop button (for live streams).
     */
    private void showPlaying() {

        // Playback under way means the lock was passed, so later play clicks skip it.
        mParentalGuidanceUnlocked = true;

        if (isOnDemand()) {

            showPause();

            // The seek bar appears only once a positive duration is known.
            if (mDurationMs>0) {

                showSeekBar();

            }

        }

        else {

            showStop();

        }

        if (mGraphicEqualiser!=null) {
            mGraphicEqualiser.start();
        }

    }

    /**
     * Runs on completion: the thumb and the time label return to 0, while the duration label is
     * kept.
     */
    private void resetToBeginning() {

        mSeekBar.setProgress(0);
        mCurrentTimeText.setText(DurationHelper.getSimpleTime(0, mDurationMs));

    }

    /**
     * Listeners get the target and the seek bar max. If the service holds this source it seeks in
     * place; otherwise the target is saved as this id's position with the current date and
     * mDurationMs, so setDataSource can show it later.
     */
    private void seekTo(final int seek) {

        Log.d(TAG, "seeking to: " + seek);

        for (final InteractionListener interactionListener : mInteractionListeners) {

            interactionListener.onSeekTo(seek, mSeekBar.getMax());

        }

        if (isDataSourceSameAsPlayerService()) {

            mPlaybackService.seekTo(seek);

        }

        else if (mDataSource!=null) {

            final String id = mDataSource.getUniqueIdentifier();
            // The id is captured before posting, so the saved record belongs to the source shown
            // when the seek happened even if the source changes first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    final PlaybackPositionDataSource playbackPositionDataSource =
                                                                        new PlaybackPositionDataSource(getContext());
                                playbackPositionDataSource.open();
                                playbackPositionDataSource.setPlaybackPosition(
                                        new PlaybackPosition(id, new Date(), seek, mDurationMs));
                                playbackPositionDataSource.close();
                            }

            });

        }
    }

    /**
     * The delegate from setParentalGuidanceLockInterface is called without a null check, so it
     * must be set before a locked play click.
     */
    private void showParentalGuidanceLock() {

        mParentalGuidanceLockInterface.showParentalGuidanceLock(0);

    }

    /**
     * A positive answer records acceptance with the helper and then plays; declining or cancelling
     * only dismisses the dialog.
     */
    private void showDataWarningDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.data_warning_title);
        builder.setMessage(R.string.data_warning_message_radio);
        builder.setCancelable(true);

        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    mDataWarningHelper.acceptedRadioWarning();
                    play();
                    break;
                default:
                    dialog.cancel();
                    break;
                }
            }
        };

        builder.setNegativeButton(R.string.data_warning_decline, clickListener);
        builder.setPositiveButton(R.string.data_warning_ok, clickListener);

        builder.show();

    }

    /**
     * Stops the service outright and shows the spinner until an IDLE state for this id brings back
     * the play button through onStop.
     */
    protected final class OnStopClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {

            for (final InteractionListener interactionListener : mInteractionListeners) {

                interactionListener.onStopClicked();

            }

            if (mPlaybackService!=null) {
                showSpinner();
                mPlaybackService.stopPlaybackAndForegroundedService();
            }

        }
    }

    /**
     * Checking the lock consumes the from-notification flag; a check that passes continues to the
     * data warning step.
     */
    protected final class OnPlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            if (shouldShowParentalGuidance()) showParentalGuidanceLock();
            else playWithDataWarningCheck();
        }
    }

    /**
     * Pause makes the same service call as stop and differs only in the listener callback it
     * fires.
     */
    private final class OnPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {

            for (final InteractionListener interactionListener : mInteractionListeners) {

                interactionListener.onPauseClicked();

            }

            if (mPlaybackService!=null) {

                showSpinner();
                mPlaybackService.stopPlaybackAndForegroundedService();

            }

        }
    }

    // delegate for parental guidance locks
    private ParentalGuidanceLockInterface mParentalGuidanceLockInterface;

    public void setParentalGuidanceText(final String parentalGuidanceText) {

        mParentalGuidanceText = parentalGuidanceText;

    }

    public void setParentalGuidanceLockInterface(
                                        final ParentalGuidanceLockInterface parentalGuidanceLockInterface) {

        mParentalGuidanceLockInterface = parentalGuidanceLockInterface;

    }

    /**
     * When the helper asks for a warning, the data source reports asynchronously whether it uses
     * the network, and only network use raises the dialog. A data source must be set whenever the
     * warning applies.
     */
    public void playWithDataWarningCheck() {
        if (mDataWarningHelper.showRadioWarning()) {
            mDataSource.requestNetworkUsageInfo(new Playable.NetworkUsageInfoReceiver() {
                @Override
                public void onNetworkUsageInfoReceived(final boolean usesNetwork) {
                    if (usesNetwork) {
                        showDataWarningDialog();
                    } else {
                        play();
                    }
                }
            });
        } else {
            play();
        }
    }

    /**
     * Marks the lock as passed and notifies listeners. Then, only if the service holds a different
     * source, it hands over the source and notification intent, so the same source is not set
     * again before play.
     */
    private void play() {

        mParentalGuidanceUnlocked = true;

        for (final InteractionListener interactionListener : mInteractionListeners) {

            interactionListener.onPlayClicked();

        }

        if (mPlaybackService !=null) {

            showSpinner();

            if (!isDataSourceSameAsPlayerService()) {

                mPlaybackService.setDataSource(mDataSource);
                mPlaybackService.setNotificationIntent(mNotificationIntent);

            }

            mPlaybackService.play();

            // The default bitmap is applied after play has been requested.
            if (mBitmap!=null) {

                mPlaybackService.setDefaultBitmap(mBitmap);

            }

          }
    }

    public void hide() {

        setVisibility(View.GONE);

    }

    public void show() {

        setVisibility(View.VISIBLE);

    }

    public void setGraphicEqualiser(final GraphicEqualiserView graphicEqualiser) {

        this.mGraphicEqualiser = graphicEqualiser;

    }

    /**
     * When the view leaves the window, a stored position below the minStoredPlaybackPositionMillis
     * resource is deleted, so an item that was barely started keeps no resume point. The id is
     * captured before posting.
     */
    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();

        Log.d(TAG, "on detached from window");

        if (mDataSource!=null) {

            final String id = mDataSource.getUniqueIdentifier();
            mHandler.post(new Runnable() {

                @Override
                public void run() {

                    final PlaybackPositionDataSource playbackPositionDataSource =
                                                                new PlaybackPositionDataSource(getContext());
                    playbackPositionDataSource.open();
                    final PlaybackPosition playbackPosition =
                                                playbackPositionDataSource.getPlaybackPosition(id);
                    final int minStoredPlaybackPositionMillis =
                                    getResources().getInteger(R.integer.minStoredPlaybackPositionMillis);

                    // Positions at or above the threshold are kept, and a missing record is left
                    // alone.
                    if (playbackPosition != null && playbackPosition.getPosition() < minStoredPlaybackPositionMillis) {

                        Log.d(TAG, "found stored playback position for this asset within first 30s, deleting");
                        playbackPositionDataSource.deletePlaybackPosition(id);

                    }

                    playbackPositionDataSource.close();

                }

            });

        }

    }

    public void setFromNotification(final boolean fromNotification) {

        this.mFromNotification = fromNotification;

    }

    private boolean mFromNotification;

    /**
     * Seeds the seek bar before the service reports positions. A non-positive duration still
     * becomes mDurationMs and the bar container is shown, though updateSeekBar leaves the bar
     * untouched.
     */
    public void setInitialPositionAndDuration(final int currentMs,
                                              final int durationMs) {

        Log.d(TAG, "duration: " + durationMs);
        mDurationMs = durationMs;
        updateSeekBar(currentMs, mDurationMs);

        if (mSeekBar.getVisibility()!=View.VISIBLE) {
            showSeekBar();
        }

    }

    /**
     * On connect, the binder yields the service, the listener is registered and the button is
     * synced to whatever the service is doing.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {

            Log.d(TAG, "Service successfully connected.");

            // The cast requires the binder to be PlayerService's own PlayerServiceBinder.
            mPlaybackService = ((PlayerService.PlayerServiceBinder) service).getService();

            mPlaybackService.addPlaybackListener(mPlaybackListener);

            determineButtonState();

        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {

            mPlaybackService.removePlaybackListener(mPlaybackListener);

            Log.d(TAG, "Service successfully disconnected.");

        }

    };

    /**
     * Handlers check the event's id against this view's source. onPlaying also resets a
     * non-matching view to play, because the service has moved to another item.
     */
    PlaybackEventListener mPlaybackListener = new PlaybackEventListener() {

        public void onStop(final String playableId) {

            if(matchPlayableId(playableId)) {
                showPlay();
            }

        }

        public void onPlaying(final String playableId) {

            if (matchPlayableId(playableId)) {
                showPlaying();
            }

            else {
                showPlay(); //we have a new data source now. reset button.
            }

        }

        public void onStarting(final String playableId) {

            if(matchPlayableId(playableId)) {
                showSpinner();
            }

        }

        @Override
        public void onPlaybackError(final String playableId) {

        }

        @Override
        public void onPlayerStateUpdated(final String dataSourceId, final PlaybackState newState, final PlaybackState oldState) {
            // Routing state changes through the same handlers applies the same id filtering as the
            // direct events.
            switch(newState) {
                case BUFFERING:
                    onStarting(dataSourceId);
                    break;
                case PLAYING:
                    onPlaying(dataSourceId);
                    break;
                case IDLE:
                    onStop(dataSourceId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPositionUpdate(final String dataSourceId, final int currentPosition, final int maxPosition) {

            // Skipped during a drag, and for events about other items.
            if(!mSeekBarTrackingTouch) {
                if (matchPlayableId(dataSourceId)) {
                    updateSeekBar(currentPosition, maxPosition);
                }
            }
        }

        @Override
        public void onPlaybackComplete(final String playableId) {
            if (matchPlayableId(playableId)) {
                Log.i(TAG, "Event: onPlaybackComplete");
                resetToBeginning();
            }

        }

    };

}
