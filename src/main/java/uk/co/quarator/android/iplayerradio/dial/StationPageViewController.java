/*
 * Drives one station page on the dial: it caches now/next broadcast data and episode synopses, and
 * pushes them into a recyclable set of views. nowNextLoaded fills in titles and starts a staged
 * text sequence. Each stage is run from a Handler post through attemptNextTextState. The subtitle
 * stages complete immediately, while the synopsis stages wait for EpisodeLoader to call back into
 * episodeDetailLoadedForStation. Because every value is cached in fields, setView can rebind a new
 * or recycled layout at any time and replay the current state without animation, and
 * onViewRecycled only drops the view references.
 */
package uk.co.quarator.android.iplayerradio.dial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.model.Broadcast;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.model.nownext.NowNext;
import uk.co.quarator.android.iplayerradio.util.AnimationListenerAdapter;
import uk.co.quarator.android.iplayerradio.util.FadeInAnim;
import uk.co.quarator.android.iplayerradio.util.FadeOutAnim;
import uk.co.quarator.android.iplayerradio.view.RelativeLayout2;

public class StationPageViewController implements PageViewController {

    private static final String TAG = StationPageViewController.class.getCanonicalName();

    /**
     * Callback used by the synopsis stages; the implementer is expected to answer by calling
     * episodeDetailLoadedForStation, because nothing else advances the text state past a synopsis
     * request.
     */
    public interface EpisodeLoader {
        void loadEpisodeSynopsis(String episodeId);
    }

    /**
     * Bits in mExtendedTextFlags recording which optional texts have content, so that
     * showExtendedText and setView reveal only those views.
     */
    private static final int EXTENDED_TEXT_FLAG_NOW_SUBTITLE = 1 << 0;
    private static final int EXTENDED_TEXT_FLAG_NEXT_SUBTITLE = 1 << 1;
    private static final int EXTENDED_TEXT_FLAG_NOW_SYNOPSIS = 1 << 2;
    private static final int EXTENDED_TEXT_FLAG_NEXT_SYNOPSIS = 1 << 3;

    /**
     * Posted rather than called directly, so each stage change finishes before the next stage
     * starts on the Handler's looper.
     */
    private Runnable mAttemptNextTextStateRunnable = new Runnable() {
        @Override
        public void run() {
            attemptNextTextState();
        }
    };

    /**
     * Ordered stages of the text sequence; setNowSubtitle relies on the numeric order through its
     * less-than comparison with TEXT_STATE_NOW_SUBTITLE.
     */
    private static final int TEXT_STATE_NONE = 0;
    private static final int TEXT_STATE_BASIC = 1;
    private static final int TEXT_STATE_NOW_SUBTITLE = 2;
    private static final int TEXT_STATE_NEXT_SUBTITLE = 3;
    private static final int TEXT_STATE_NOW_SYNOPSIS = 4;
    private static final int TEXT_STATE_NEXT_SYNOPSIS = 5;
    /**
     * Terminal value: attemptNextTextState does nothing once mTextState equals it.
     */
    private static final int TEXT_STATE_DONE = 5;

    /**
     * Records how far showExtendedText has revealed, so its first block runs once and a later call
     * only adds the next synopsis.
     */
    private static final int TEXT_VIS_STATE_NOTHING = 0;
    private static final int TEXT_VIS_STATE_NOW_SYNOPSIS = 1;
    private static final int TEXT_VIS_STATE_ALL = 2;

    private int mTextState = TEXT_STATE_NONE;
    /**
     * Starts true so that a posted attempt does nothing until nowNextLoaded has called
     * setTextState, which clears it; it stays true while a synopsis request is outstanding.
     */
    private boolean mTextStateChanging = true;
    private int mTextVisibilityState = TEXT_VIS_STATE_NOTHING;

    private EpisodeLoader mEpisodeLoader;
    private Drawable mNowImage;
    private String mNowTitle;
    private String mNextTitle;
    private String mNextAccessibilityTitle;
    private String mNextSynopsisText;
    private String mNowSynopsisText;
    private String mNowSubTitleText;
    private String mNextSubTitleText;
    private String mNowEpisodeId;
    private String mNextEpisodeId;
    private String mNowImageContentDesc;
    private String mStationTitleText;
    private int mExtendedTextFlags;

    private ViewReferences mViewRefs;

    /**
     * Holds the looked-up child views of one bound layout; a new instance is built on every
     * setView.
     */
    private static class ViewReferences {
        public ViewGroup mViewGroup;
        public ProgressBar mLoadingIndicator;
        public TextView mNowTitle;
        public TextView mStationTitle;
        public ImageView mLiveBadge;
        public TextView mOffAirLabel;
        public TextView mNextTitle;
        public TextView mNextBadge;
        public ImageView mImageView;
        public ViewGroup mSynopsisContainer;
        public TextView mNowSynopsisView;
        public TextView mNextSynopsisView;
        public TextView mNowSubTitle;
        public TextView mNextSubTitle;
        public View mSeparator;
        public RelativeLayout2 mTextContainer;

        public TextView mLowestView;

        public ViewReferences(ViewGroup root) {
            mViewGroup = root;
            mLoadingIndicator = (ProgressBar) mViewGroup.findViewById(R.id.image_loading_indicator);
            mStationTitle = (TextView) mViewGroup.findViewById(R.id.station_title);
            mNowTitle = (TextView) mViewGroup.findViewById(R.id.now_brand_title);
            mLiveBadge = (ImageView) mViewGroup.findViewById(R.id.live_image);
            mOffAirLabel = (TextView) mViewGroup.findViewById(R.id.station_offair);
            mNextTitle = (TextView) mViewGroup.findViewById(R.id.next_title);
            mNextBadge = (TextView) mViewGroup.findViewById(R.id.next_label);
            mImageView = (ImageView) mViewGroup.findViewById(R.id.image_view);
            mSynopsisContainer = (ViewGroup) mViewGroup.findViewById(R.id.synposis_container);
            // The now synopsis and now subtitle are looked up inside the synopsis container, so
            // that container's visibility also governs both of them.
            mNowSynopsisView = (TextView) mSynopsisContainer.findViewById(R.id.now_synposis);
            mNowSubTitle = (TextView) mSynopsisContainer.findViewById(R.id.now_episode_title);
            mNextSubTitle = (TextView) mViewGroup.findViewById(R.id.next_sub_title);
            mTextContainer = (RelativeLayout2) mViewGroup.findViewById(R.id.text_container);
            mNextSynopsisView = (TextView) mViewGroup.findViewById(R.id.next_synposis);
            mSeparator = mViewGroup.findViewById(R.id.separator);
        }

        /**
         * Returns every text view to hidden and cancels any running fade, so a recycled layout
         * carries no state from an earlier page before the cached data is replayed.
         */
        public void setLoadingState() {

            mLoadingIndicator.setVisibility(View.VISIBLE);

            mOffAirLabel.setVisibility(View.INVISIBLE);
            mOffAirLabel.clearAnimation();

            mLiveBadge.setVisibility(View.INVISIBLE);
            mLiveBadge.clearAnimation();

            mNowTitle.setVisibility(View.INVISIBLE);
            mNowTitle.clearAnimation();

            mSynopsisContainer.setVisibility(View.GONE);
            mSynopsisContainer.clearAnimation();

            mNowSynopsisView.setVisibility(View.GONE);
            mNowSynopsisView.clearAnimation();

            mNowSubTitle.setVisibility(View.GONE);
            mNowSubTitle.clearAnimation();

            mNextBadge.setVisibility(View.INVISIBLE);
            mNextBadge.clearAnimation();

            mNextTitle.setVisibility(View.INVISIBLE);
            mNextTitle.clearAnimation();

            mNextSubTitle.setVisibility(View.GONE);
            mNextSubTitle.clearAnimation();

            mNextSynopsisView.setVisibility(View.GONE);
            mNextSynopsisView.clearAnimation();

            mSeparator.setVisibility(View.INVISIBLE);
            mSeparator.clearAnimation();

            mLowestView = mNextTitle;
        }
    }

    /**
     * The four display switches are read from boolean resources once here; each gates one stage of
     * the text sequence, and a false switch ends the sequence at that stage.
     */
    public StationPageViewController(boolean listSmallLogos, EpisodeLoader episodeLoader, String stationTitle, Context context) {

        mEpisodeLoader = episodeLoader;
        mStationTitleText = stationTitle;
        mContext = context;
        mExtendedTextFlags = 0;
        // Captured once at construction; subtitles equal to this day string, in the form
        // dd/MM/yyyy, are dropped by setNowSubtitle and setNextSubtitle.
        mDateString = getDateString();

        mNowSubTitle = getBool(R.bool.dial_screen_show_now_subtitle);
        mNextSubTitle = getBool(R.bool.dial_screen_show_next_subtitle);
        mNowSynopsis = getBool(R.bool.dial_screen_show_now_synopsis);
        mNextSynopsis = getBool(R.bool.dial_screen_show_next_synopsis);
    }

    boolean getBool(int boolId) {
        return mContext.getResources().getBoolean(boolId);
    }

    /**
     * Runs a 250 ms fade, and the listener forces the view to VISIBLE when it ends.
     */
    private void fadeIn(final View view) {
        // Kick off the fade in animation
        FadeInAnim anim = new FadeInAnim(250L);
        anim.setAnimationListener(new SetVisOnEndAnimListener(view));
        view.startAnimation(anim);
    }

    /**
     * Binds a layout and replays cached data with async false, so no fades run. Views first go to
     * the loading state, and the visibility state resets to nothing so that showExtendedText
     * re-reveals everything.
     */
    @Override
    public void setView(RelativeLayout contentView) {

        mViewRefs = new ViewReferences(contentView);
        mViewRefs.mStationTitle.setText(mStationTitleText.toUpperCase());
        mViewRefs.setLoadingState();
        mTextVisibilityState = TEXT_VIS_STATE_NOTHING;

        if (mNowImage != null) {
            setNowImage(mNowImage, mNowImageContentDesc, false);
        }

        // The now title is shown only when a now episode id is known. With no id, but after a
        // now/next load has moved the state past NONE, the off-air badge is shown instead.
        if (mNowEpisodeId != null) {
            if (mNowTitle != null && hasView()) {
                updateNowTitleUi(false);
            }
        } else if (mTextState != TEXT_STATE_NONE) {
            setOffAir(false);
        }

        if (mNextEpisodeId != null) {
            setNextTitle(mNextTitle, mNextAccessibilityTitle, false);
        }

        // Optional texts are replayed only when their flag bit was set, so empty or filtered texts
        // stay hidden.
        if (mNowSubTitleText != null && (mExtendedTextFlags & EXTENDED_TEXT_FLAG_NOW_SUBTITLE) != 0) {
            setNowSubtitle(mNowSubTitleText, false);
        }

        if (mNextSubTitleText != null && (mExtendedTextFlags & EXTENDED_TEXT_FLAG_NEXT_SUBTITLE) != 0) {
            setNextSubtitle(mNextSubTitleText, false);
        }

        if (mNowSynopsisText != null && (mExtendedTextFlags & EXTENDED_TEXT_FLAG_NOW_SYNOPSIS) != 0) {
            setNowSynopsisText(mNowSynopsisText, false);
        }

        if (mNextSynopsisText != null && (mExtendedTextFlags & EXTENDED_TEXT_FLAG_NEXT_SYNOPSIS) != 0) {
            setNextSynopsisText(mNextSynopsisText, false);
        }

        // When the sequence has already finished, this reveals the next title, badge, separator
        // and flagged extras in a single pass.
        if (mTextState == TEXT_STATE_DONE) {
            showExtendedText(false);
        }

    }

    @Override
    public View getView() {
        // Null between onViewRecycled and the next setView.
        return mViewRefs != null ? mViewRefs.mViewGroup : null;
    }

    /**
     * Always caches the values. The title becomes visible here only once the sequence is done;
     * before that, showExtendedText reveals it. A null title hides the next badge instead.
     */
    private void setNextTitle(String nextTitle, String nextAccessibilityTitle, boolean async) {

        mNextTitle = nextTitle;
        mNextAccessibilityTitle = nextAccessibilityTitle;
        if (hasView()) {
            if (mNextTitle != null) {
                mViewRefs.mNextTitle.setText(mNextTitle);
                // The accessibility title carries the spoken form of the times, which differs from
                // the displayed one.
                String description = mContext.getResources().getString(R.string.next_content_desc, mNextAccessibilityTitle);
                mViewRefs.mNextTitle.setContentDescription(description);

                if (mTextState == TEXT_STATE_DONE) {
                    mViewRefs.mNextTitle.setVisibility(View.VISIBLE);

                    if (async) {
                        fadeIn(mViewRefs.mNextTitle);
                    }
                }
            } else {
                mViewRefs.mNextBadge.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setNowTitle(String nowTitle, boolean async) {

        mNowTitle = nowTitle;

        if (hasView()) {
            updateNowTitleUi(async);
        }
    }

    /**
     * Assumes a bound view. The same live content description is applied to both the badge and the
     * title, so both read the same way to accessibility services.
     */
    private void updateNowTitleUi(boolean async) {

        mViewRefs.mLiveBadge.setImageDrawable(mContext.getResources().getDrawable(R.drawable.live_badge));
        mViewRefs.mNowTitle.setText(mNowTitle);
        mViewRefs.mNowTitle.setVisibility(View.VISIBLE);
        mViewRefs.mLiveBadge.setVisibility(View.VISIBLE);

        String description = mContext.getResources().getString(R.string.live_content_desc, mNowTitle);
        mViewRefs.mLiveBadge.setContentDescription(description);
        mViewRefs.mNowTitle.setContentDescription(description);

        if (async) {
            fadeIn(mViewRefs.mLiveBadge);
            fadeIn(mViewRefs.mNowTitle);
        }
    }

    /**
     * Swaps the badge drawable to the off-air one and hides the now title. The loading spinner is
     * also removed, because no now content will arrive to replace it.
     */
    private void setOffAir(boolean async) {

        if (hasView()) {
            mViewRefs.mLiveBadge.setImageDrawable(mContext.getResources().getDrawable(R.drawable.off_air_badge));
            mViewRefs.mLoadingIndicator.setVisibility(View.GONE);
            mViewRefs.mNowTitle.setVisibility(View.INVISIBLE);
            mViewRefs.mOffAirLabel.setVisibility(View.VISIBLE);
            mViewRefs.mLiveBadge.setVisibility(View.VISIBLE);

            if (async) {
                fadeIn(mViewRefs.mLiveBadge);
                fadeIn(mViewRefs.mOffAirLabel);
                mViewRefs.mLoadingIndicator.startAnimation(new FadeOutAnim());
            }
        }
    }

    private void postAttemptNextPhase() {
        mHandler.post(mAttemptNextTextStateRunnable);
    }

    /**
     * Created during construction, so it posts to the looper of the thread that constructed this
     * controller.
     */
    private Handler mHandler = new Handler();

    /**
     * When show is true, the views are revealed before the new state is stored. Clearing
     * mTextStateChanging and posting the runnable is what lets the next stage begin.
     */
    private void setTextState(int state, boolean show) {
        if (show && hasView()) {
            showExtendedText(true);
        }
        mTextState = state;
        mTextStateChanging = false;
        postAttemptNextPhase();
    }

    /**
     * Set in the constructor by getDateString.
     */
    private String mDateString;


    /**
     * Returns a leading-space time range, or null unless the next broadcast has both a start and
     * an end. With a start of 14:00 and an end of 15:30, the display form is " 14:00 - 15:30", and
     * the accessible form uses the 12-hour pattern joined by " to", such as " 2 00 PM to 3 30 PM".
     * Both use the default locale and time zone.
     */
    private String getNextEpisodeTimes(final NowNext nowNext, boolean a11y) {

        String pattern = a11y ? "' 'h mm a" : "' 'H:mm";
        SimpleDateFormat startEndSdf = new SimpleDateFormat(pattern);

        String st = null;
        Broadcast nextBroadcast = nowNext.getNext();

        if (nextBroadcast != null) {

            final Date startDate = nextBroadcast.getStart();
            final Date endDate = nextBroadcast.getEnd();

            boolean gotStartDate = startDate != null;
            boolean gotEndDate = endDate != null;

            if (gotStartDate && gotEndDate) {
                st = startEndSdf.format(startDate);
                if (a11y) {
                    st += " to";
                } else {
                    st += " -";
                }
                st += startEndSdf.format(endDate);
            }
        }

        return st;
    }

    // //// UI Loading INTERFACE

    @Override
    public void onImageLoaded(Drawable drawable, String contentDescription, boolean isAnimate) {

        // Cached even with no view bound, so setView can show it later.
        setNowImage(drawable, contentDescription, isAnimate);
    }

    /**
     * Entry point for fresh schedule data. Episode ids are stored first, because setOffAir, the
     * synopsis stages and isShowingNowNext all read them. The subtitles are only cached here; they
     * are displayed by later stages.
     */
    public void nowNextLoaded(final NowNext nowNext, boolean async) {

        mNowEpisodeId = nowNext.getNowEpisodeId();
        mNextEpisodeId = nowNext.getNextEpisodeId();

        final Broadcast nowBroadcast = nowNext.getNow();
        final Broadcast nextBroadcast = nowNext.getNext();

        if (nowBroadcast != null) {
            final String nowTitle = nowBroadcast.getTitle();
            setNowTitle(nowTitle, async);
            mNowSubTitleText = nowBroadcast.getSubTitle();
        } else {
            setOffAir(async);
        }

        if (nextBroadcast != null) {

            String timesFormatted = getNextEpisodeTimes(nowNext, false);
            String accessibleTimesFormatted = getNextEpisodeTimes(nowNext, true);

            String nextTitle = nextBroadcast.getTitle();
            String nextAccessibleTitle = nextTitle;

            // The times are appended only when both formatted strings exist; the null check on the
            // display form covers both, because both depend on the same start and end dates.
            if (timesFormatted != null) {
                nextTitle += timesFormatted;
                nextAccessibleTitle += accessibleTimesFormatted;
            }

            setNextTitle(nextTitle, nextAccessibleTitle, async);

            mNextSubTitleText = nextBroadcast.getSubTitle();

        }

        // Starts or restarts the sequence at BASIC without revealing anything; the posted attempt
        // then moves on to the now subtitle stage.
        setTextState(TEXT_STATE_BASIC, false);
    }

    /**
     * Handles a synopsis reply only while the matching request is outstanding. A reply for a
     * different episode id still advances the stage, just without setting text. The async flag is
     * passed through as the hidden argument, so text that arrives asynchronously is set invisibly
     * and then revealed by the following setTextState with show true.
     */
    public void episodeDetailLoadedForStation(final Episode episode, boolean async) {

        if (mTextState == TEXT_STATE_NEXT_SUBTITLE && mTextStateChanging) {
            if (episode.getId().equals(mNowEpisodeId)) {
                setNowSynopsisText(episode.getSynopsis(), async);
            }
            // Moves to the now synopsis stage and reveals the extended text, and the posted
            // attempt then requests the next synopsis.
            setTextState(TEXT_STATE_NOW_SYNOPSIS, true);

        } else if (mTextState == TEXT_STATE_NOW_SYNOPSIS && mTextStateChanging) {
            if (episode.getId().equals(mNextEpisodeId)) {
                setNextSynopsisText(episode.getSynopsis(), async);
            }
            // Ends the sequence; the reveal inside setTextState adds the next synopsis if its flag
            // is set.
            setTextStateDone();
        }

        // Runs for every reply, including one that arrives in an unexpected state, and only
        // requests a relayout.
        postExtendedTextCheck();
    }

    private Context mContext;

    // //// HELPERS

    private void setNowImage(final Drawable nowImage, final String imageContentDesc, boolean async) {

        mNowImageContentDesc = imageContentDesc;
        mNowImage = nowImage;

        // A null drawable still replaces the cached one but leaves the views untouched, so the
        // spinner keeps showing.
        if (hasView() && mNowImage != null) {

            mViewRefs.mLoadingIndicator.startAnimation(new FadeOutAnim());
            mViewRefs.mLoadingIndicator.setVisibility(View.GONE);
            mViewRefs.mImageView.setImageDrawable(mNowImage);
            mViewRefs.mImageView.setContentDescription(mNowImageContentDesc);
            mViewRefs.mImageView.setVisibility(View.VISIBLE);

            if (async) {
                fadeIn(mViewRefs.mImageView);
            }
        }
    }

    /**
     * Only non-empty text sets the flag, so an empty synopsis never gets revealed by
     * showExtendedText. The text is ellipsized at three lines.
     */
    private void setNowSynopsisText(final String synopsis, boolean hidden) {

        mNowSynopsisText = synopsis;

        if (mNowSynopsisText != null && mNowSynopsisText.length() > 0) {
            mExtendedTextFlags |= EXTENDED_TEXT_FLAG_NOW_SYNOPSIS;
        }

        if (hasView() && mNowSynopsisText != null) {

            final int maxLines = 3;

            mViewRefs.mNowSynopsisView.setEllipsize(TextUtils.TruncateAt.END);
            mViewRefs.mNowSynopsisView.setMaxLines(maxLines);
            mViewRefs.mNowSynopsisView.setText(mNowSynopsisText);

            // Showing the text also shows its container, since this view lives inside the synopsis
            // container.
            if (hidden) {
                mViewRefs.mNowSynopsisView.setVisibility(View.INVISIBLE);
            } else {
                mViewRefs.mSynopsisContainer.setVisibility(View.VISIBLE);
                mViewRefs.mNowSynopsisView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setNextSynopsisText(final String synopsis, boolean hidden) {

        mNextSynopsisText = synopsis;

        if (mNextSynopsisText != null && mNextSynopsisText.length() > 0) {
            mExtendedTextFlags |= EXTENDED_TEXT_FLAG_NEXT_SYNOPSIS;
        }

        if (hasView() && mNextSynopsisText != null) {

            final int maxLines = 3;

            mViewRefs.mNextSynopsisView.setEllipsize(TextUtils.TruncateAt.END);
            mViewRefs.mNextSynopsisView.setMaxLines(maxLines);
            mViewRefs.mNextSynopsisView.setText(mNextSynopsisText);

            if (hidden) {
                mViewRefs.mNextSynopsisView.setVisibility(View.INVISIBLE);
            } else {
                mViewRefs.mNextSynopsisView.setVisibility(View.VISIBLE);
            }

            mViewRefs.mLowestView = mViewRefs.mNextSynopsisView;

        }
    }

    /**
     * Assumes a non-null argument; callers check for null first. A subtitle equal to today's date
     * string is ignored completely, so neither the text nor the flag is set.
     */
    private void setNowSubtitle(String nowSub, boolean hidden) {
        if (!nowSub.equals(mDateString)) {
            mNowSubTitleText = nowSub;
            mExtendedTextFlags |= EXTENDED_TEXT_FLAG_NOW_SUBTITLE;
            if (hasView()) {
                mViewRefs.mNowSubTitle.setText(mNowSubTitleText);

                // The text stays hidden until the sequence has reached the now subtitle stage,
                // even when hidden is false.
                if (hidden || mTextState < TEXT_STATE_NOW_SUBTITLE) {
                    mViewRefs.mSynopsisContainer.setVisibility(View.INVISIBLE);
                    mViewRefs.mNowSubTitle.setVisibility(View.INVISIBLE);
                } else {
                    mViewRefs.mSynopsisContainer.setVisibility(View.VISIBLE);
                    mViewRefs.mNowSubTitle.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private boolean hasView() {
        return mViewRefs != null;
    }

    /**
     * Same date filter as setNowSubtitle. The text is visible only when not hidden and the
     * sequence is done; otherwise showExtendedText reveals it through the flag bit.
     */
    private void setNextSubtitle(String nextSub, boolean hidden) {
        if (!nextSub.equals(mDateString)) {
            mNextSubTitleText = nextSub;
            if (hasView()) {
                mViewRefs.mNextSubTitle.setText(mNextSubTitleText);

                if (hidden || mTextState != TEXT_STATE_DONE) {
                    mViewRefs.mNextSubTitle.setVisibility(View.INVISIBLE);
                } else {
                    mViewRefs.mNextSubTitle.setVisibility(View.VISIBLE);
                }

                mViewRefs.mLowestView = mViewRefs.mNextSubTitle;
                mExtendedTextFlags |= EXTENDED_TEXT_FLAG_NEXT_SUBTITLE;
            }
        }
    }

    /**
     * Asks the text container to lay out again so that newly set text is measured.
     */
    private void postExtendedTextCheck() {
        if (hasView()) {
            mViewRefs.mTextContainer.requestLayout();
        }
    }

    /**
     * Runs a stage only when no stage is in progress and the sequence is not done. Setting the
     * changing flag before the switch stops a duplicate post from starting the same stage twice.
     */
    protected void attemptNextTextState() {
        if (!(mTextStateChanging || mTextState == TEXT_STATE_DONE)) {
            mTextStateChanging = true;

            switch (mTextState) {
                case TEXT_STATE_BASIC:
                    attemptToAddNowSubTitle();
                    break;
                case TEXT_STATE_NOW_SUBTITLE:
                    attemptToAddNextSubTitle();
                    break;
                case TEXT_STATE_NEXT_SUBTITLE:
                    attemptToAddNowSynopsis();
                    break;
                case TEXT_STATE_NOW_SYNOPSIS:
                    attemptToAddNextSynopsis();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets the subtitle text hidden and moves to the next stage; the subtitle itself is revealed
     * later by showExtendedText. When the switch is off, the sequence jumps straight to done.
     */
    private void attemptToAddNowSubTitle() {

        if (shouldShowNowSubTitle()) {

            if (mNowSubTitleText != null) {
                setNowSubtitle(mNowSubTitleText, true);
            }
            setTextState(TEXT_STATE_NOW_SUBTITLE, false);
            postExtendedTextCheck();

        } else {
            setTextStateDone();
        }
    }

    private boolean mNowSubTitle;

    private boolean shouldShowNowSubTitle() {
        return mNowSubTitle;
    }

    /**
     * Mirrors the now subtitle stage for the next programme: either move to the synopsis stages or
     * finish.
     */
    private void attemptToAddNextSubTitle() {

        if (shouldShowNextSubTitle()) {
            if (mNextSubTitleText != null) {
                setNextSubtitle(mNextSubTitleText, true);
            }
            setTextState(TEXT_STATE_NEXT_SUBTITLE, false);
            postExtendedTextCheck();
        } else {
            setTextStateDone();
        }
    }

    private boolean shouldShowNextSubTitle() {
        return mNextSubTitle;
    }

    private boolean mNextSubTitle;

    /**
     * Leaves the state at NEXT_SUBTITLE with the changing flag still set, so progress waits for
     * the loader's reply. With no now episode id, or the switch off, the sequence finishes.
     */
    private void attemptToAddNowSynopsis() {

        if (mNowEpisodeId != null) {
            if (shouldShowNowSynopsis()) {
                mEpisodeLoader.loadEpisodeSynopsis(mNowEpisodeId);
            } else {
                setTextStateDone();
            }
        } else {
            setTextStateDone();
        }
    }

    private boolean mNowSynopsis;

    private boolean shouldShowNowSynopsis() {
        return mNowSynopsis;
    }

    /**
     * Same pattern for the next programme's synopsis; the reply arrives while the state is
     * NOW_SYNOPSIS.
     */
    private void attemptToAddNextSynopsis() {

        if (mNextEpisodeId != null) {
            if (shouldShowNextSynopsis()) {
                mEpisodeLoader.loadEpisodeSynopsis(mNextEpisodeId);
            } else {
                setTextStateDone();
            }
        } else {
            setTextStateDone();
        }
    }

    private boolean mNextSynopsis;

    private boolean shouldShowNextSynopsis() {
        return mNextSynopsis;
    }

    /**
     * Every path that ends the sequence goes through here, so finishing always triggers a reveal
     * when a view is bound.
     */
    private void setTextStateDone() {
        setTextState(TEXT_STATE_DONE, true);
    }

    /**
     * Ensures a faded-in view ends up VISIBLE even if it was set to another visibility while the
     * fade ran.
     */
    private static class SetVisOnEndAnimListener extends AnimationListenerAdapter {

        /**
         * True only on API levels 11 to 15, where the listener also resets alpha to 1 after the
         * fade.
         */
        private static final boolean SET_ALPHA = (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 16);

        private View mView;

        SetVisOnEndAnimListener(View view) {
            mView = view;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setVisibility(View.VISIBLE);
            if (SET_ALPHA) {
                mView.setAlpha(1.0f);
            }
        }
    }

    /**
     * Requires mViewRefs to be non-null; setTextState and setView check this before calling. The
     * first call reveals the next badge, title and separator along with the flagged now texts, and
     * the next subtitle.
     */
    private void showExtendedText(boolean anim) {

        if (mTextVisibilityState == TEXT_VIS_STATE_NOTHING) {
            mViewRefs.mNextBadge.setVisibility(View.VISIBLE);
            mViewRefs.mNextTitle.setVisibility(View.VISIBLE);
            mViewRefs.mSeparator.setVisibility(View.VISIBLE);
            if (anim) {
                fadeIn(mViewRefs.mNextBadge);
                fadeIn( mViewRefs.mNextTitle);
                fadeIn( mViewRefs.mSeparator);
            }

            // The container is shown only when at least one of its two children has content.
            boolean show = false;

            if ((mExtendedTextFlags & EXTENDED_TEXT_FLAG_NOW_SYNOPSIS) != 0) {
                mViewRefs.mNowSynopsisView.setVisibility(View.VISIBLE);
                show = true;
            }

            if ((mExtendedTextFlags & EXTENDED_TEXT_FLAG_NOW_SUBTITLE) != 0) {
                mViewRefs.mNowSubTitle.setVisibility(View.VISIBLE);
                show = true;
            }

            if (show) {
                mViewRefs.mSynopsisContainer.setVisibility(View.VISIBLE);
                if (anim) {
                    fadeIn(mViewRefs.mSynopsisContainer);
                }
            }

            if ((mExtendedTextFlags & EXTENDED_TEXT_FLAG_NEXT_SUBTITLE) != 0) {
                mViewRefs.mNextSubTitle.setVisibility(View.VISIBLE);
                if (anim) {
                    fadeIn( mViewRefs.mNextSubTitle);
                }
            }

            mTextVisibilityState = TEXT_VIS_STATE_NOW_SYNOPSIS;
        }

        // Runs on every call, not just the first, so a next synopsis that arrives after the first
        // reveal is still shown when the sequence reaches done.
        if ((mExtendedTextFlags & EXTENDED_TEXT_FLAG_NEXT_SYNOPSIS) != 0) {
            mViewRefs.mNextSynopsisView.setVisibility(View.VISIBLE);
            if (anim) {
                fadeIn(mViewRefs.mNextSynopsisView);
            }
            mTextVisibilityState = TEXT_VIS_STATE_ALL;
        }
    }

    /**
     * Only the view references are dropped; all cached data stays, so a later setView can restore
     * the page.
     */
    @Override
    public void onViewRecycled() {
        mViewRefs = null;
    }

    /**
     * Treats two null ids as a match. For example, ids ("a", null) match only when the stored now
     * id is "a" and the stored next id is null.
     */
    public boolean isShowingNowNext(String nowEpisodeId, String nextEpisodeId) {

        boolean matchesNowEpisode = nowEpisodeId == null ? mNowEpisodeId == null : nowEpisodeId.equals(mNowEpisodeId);
        boolean matchesNextEpisode = nextEpisodeId == null ? mNextEpisodeId == null : nextEpisodeId.equals(mNextEpisodeId);

        return matchesNowEpisode & matchesNextEpisode;
    }

    /**
     * Formats the current date in the default time zone as day/month/four-digit year.
     */
    private String getDateString() {

        Date dateNow = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return simpleDateFormat.format(dateNow);
    }

}
