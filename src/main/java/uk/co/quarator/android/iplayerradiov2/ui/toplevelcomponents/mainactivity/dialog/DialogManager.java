/*
 * Decides when and where the main screen's overlays appear. Queued requests go through a
 * DialogQueue: each one shows at once when no tag is recorded, and otherwise waits until every
 * recorded tag is dismissed. Overlays are added by tag to the host's child FragmentManager, as
 * floating dialogs on large screens or inside a container view. The tag of each added overlay is
 * recorded, so later queued requests wait behind it. Most members need the host fragment's
 * activity to be attached first, because the fragment manager, the screen-size flag and the
 * showcase helper are only set up then.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.tracklist.Track;
import uk.co.quarator.android.iplayerradiov2.ui.playqueue.PlayQueueFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.CastUpsellShowcase;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.NotLoggedInDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ProgrammeFavouriteSignInDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ProgrammeSignInDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TlecFollowSignInDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.TrackAddedDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmSettingsOverlayFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.ClockDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.feedback.FeedbackFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.PlayServicesErrorDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio.AddToMyRadioDialog;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.ReadMoreDialogFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.FullScreenPromotionFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.promotion.WhatsNewFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.mylocalstations.MyLocalRadioStationsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer.SleepTimerDialogFragment;
import uk.co.quarator.android.iplayerradiov2.util.SearchScheduler;

public final class DialogManager {
    public static final String TAG = "a";
    /**
     * Showcase overlay; it is not added by tag here, so restoreQueue and dismissCurrent check its
     * tag by name.
     */
    private CastUpsellShowcase showcaseDialog;
    private SearchScheduler showcaseHelper;
    /**
     * Read from the large_screen resource on attach; showDialog uses it to choose between a
     * floating dialog and an in-container fragment.
     */
    private boolean largeScreen;
    /**
     * View id that in-container overlays are added to.
     */
    private int containerId;
    /**
     * Child fragment manager of the host; it stays null until the attach listener runs, so show
     * and dismiss calls need the host attached first.
     */
    private FragmentManager fragmentManager;
    private DialogQueue queue;
    /**
     * When set, showcase and Play Services error requests are dropped, not queued.
     */
    private boolean suppressed;

    public DialogManager(final BaseFragment fragment, int containerId) {
        this.containerId = containerId;
        // Attach-time setup: everything here needs the activity or the child fragment manager,
        // which exist only once the host is attached.
        fragment.getActivityCallbacks().addAttachListener(new ActivityCallbacks.ActivityAttachListener() {
            @Override
            public void onAttach(Activity activity) {
                fragmentManager = fragment.getChildFragmentManager();
                Context applicationContext = activity.getApplicationContext();
                showcaseHelper = new SearchScheduler(fragment);
                largeScreen = applicationContext.getResources().getBoolean(R.bool.large_screen);
                showcaseDialog = new CastUpsellShowcase(activity, fragment, "showcase_view_dialog_tag");
            }
        });
        queue = new DialogQueue();
    }

    /**
     * Returns the queue's live tag list, not a copy; restoreQueue accepts the same list back.
     */
    public ArrayList<String> getQueuedTags() {
        return queue.getTags();
    }

    /**
     * Puts back a saved tag list; null keeps the current one. If the showcase was on top, it is
     * asked to show again, because no fragment is re-added for it here. This relies on
     * showcaseDialog, which is created on attach.
     */
    public void restoreQueue(ArrayList<String> queue) {
        this.queue.setTags(queue);
        if ("showcase_view_dialog_tag".equals(this.queue.getCurrentTag())) {
            showcaseDialog.showUpsellWhenReady();
        }
    }

    /**
     * Queued: shown now if no tag is recorded, otherwise held; a repeat request while
     * whats_new_tag is showing or pending is dropped.
     */
    public void showWhatsNew() {
        queue.showOrEnqueue(new DialogQueue.ShowCallback() {
            @Override
            public void show(String tag) {
                addFragment(WhatsNewFragment.newInstance(), tag);
            }
        }, "whats_new_tag");
    }

    public void showFullScreenPromotion() {
        queue.showOrEnqueue(new DialogQueue.ShowCallback() {
            @Override
            public void show(String tag) {
                addFragment(FullScreenPromotionFragment.newInstance(), tag);
            }
        }, "full_screen_promotion_tag");
    }

    public void showFeedback() {
        // The current stats page is stored now, so a queued feedback screen hands back the page
        // of request time, not of display time, when it closes.
        final long position = showcaseHelper.getStatsReporter().storePage();
        queue.showOrEnqueue(new DialogQueue.ShowCallback() {
            @Override
            public void show(String tag) {
                addFragment(FeedbackFragment.newInstance(position), tag);
            }
        }, "feedback_tag");
    }

    /**
     * The four sign-in prompts bypass the queue and record no tag, so they can appear over a
     * queued overlay; all of them use the bbc_id_cta_tag tag.
     */
    public void showTlecPrompt(TlecId tlecId) {
        TlecFollowSignInDialog.newInstance(tlecId).show(fragmentManager, "bbc_id_cta_tag");
    }

    public void showProgrammePrompt(ProgrammeId programmeId) {
        ProgrammeFavouriteSignInDialog.newInstance(programmeId).show(fragmentManager, "bbc_id_cta_tag");
    }

    public void showTitledPrompt(String title, String analyticsTitle) {
        NotLoggedInDialog.newInstance(title, analyticsTitle).show(fragmentManager, "bbc_id_cta_tag");
    }

    public void showTrackAddedSignPost() {
        TrackAddedDialog.newInstance().show(fragmentManager, "track_added_sign_post_tag");
    }

    public void showBrandPrompt(ProgrammeId programmeId) {
        ProgrammeSignInDialog.newInstance(programmeId).show(fragmentManager, "bbc_id_cta_tag");
    }

    /**
     * Shown directly, without the queue and without recording its tag.
     */
    public void showAddToMyRadio(ProgrammeId tlecId, boolean isBrand, boolean isSeries) {
        AddToMyRadioDialog.newInstance(tlecId, isBrand, isSeries)
                .show(fragmentManager, "add_to_my_radio_dialog_tag");
    }

    /**
     * Goes through showDialog, so on small screens it fills the container instead of floating.
     */
    public void showTrackReadMore(final Track track, final ProgrammeId id) {
        queue.showOrEnqueue(new DialogQueue.ShowCallback() {
            @Override
            public void show(String tag) {
                showDialog(ReadMoreDialogFragment.newInstance(track, id), tag);
            }
        }, "track_list_read_more_tag");

    }

    /**
     * Dropped while suppressed; otherwise queued like the other overlays.
     */
    public void showShowcaseView() {
        if (!suppressed) {
            queue.showOrEnqueue(new DialogQueue.ShowCallback() {
                @Override
                public void show(String tag) {
                    showcaseDialog.showUpsellWhenReady();
                }
            }, "showcase_view_dialog_tag");
        }
    }

    public void showLocalStations() {
        queue.showOrEnqueue(new DialogQueue.ShowCallback() {
            @Override
            public void show(String tag) {
                addFragment(MyLocalRadioStationsFragment.newInstance(), tag);
            }
        }, "my_local_stations_tag");
    }

    /**
     * Dropped while suppressed. checkResult is handed to the error dialog unchanged, and the
     * dialog is shown with its own show call instead of through showDialog.
     */
    public void showPlayServicesError(final int checkResult) {
        if (!suppressed) {
            queue.showOrEnqueue(new DialogQueue.ShowCallback() {
                @Override
                public void show(String tag) {
                    PlayServicesErrorDialog.newInstance(checkResult)
                            .show(fragmentManager, "play_services_error_tag");
                }
            }, "play_services_error_tag");
        }
    }

    /**
     * Adds the dialog unless a fragment with this tag already exists, for example after a repeated
     * request or a state restore. It then records the tag so queued requests wait behind it.
     */
    private void showDialog(BaseDialogFragment dialog, String tag) {
        boolean tagAlreadyExists = fragmentManager.findFragmentByTag(tag) != null;
        if (!tagAlreadyExists) {
            // Large screens get a floating dialog; other screens get the same fragment added
            // inside containerId.
            if (largeScreen) {
                dialog.show(fragmentManager, tag);
            } else {
                fragmentManager.beginTransaction()
                        .add(containerId, dialog, tag)
                        .commit();
            }
            // Recorded only when something was added; a skipped duplicate leaves the tag list
            // untouched.
            queue.addTag(tag);
        }
    }

    /**
     * Same duplicate check and tag recording as showDialog, but always adds into the container,
     * whatever the screen size.
     */
    private void addFragment(Fragment f, String tag) {
        boolean tagAlreadyExists = fragmentManager.findFragmentByTag(tag) != null;
        if (!tagAlreadyExists) {
            fragmentManager.beginTransaction()
                    .add(containerId, f, tag)
                    .commit();
            queue.addTag(tag);
        }
    }

    /**
     * Closes the top overlay, which is the last recorded tag. Returns the showcase's own result or
     * removeFragment's result, which is false when no fragment carries that tag.
     */
    public boolean dismissCurrent() {
        String currentTag = queue.getCurrentTag();
        if ("showcase_view_dialog_tag".equals(currentTag)) {
            return showcaseDialog.dismissShowcase();
        }
        return removeFragment(currentTag);
    }

    /**
     * For overlays that close themselves: forgets the tag and, when it was the last one, shows the
     * next pending request.
     */
    public void onDismissed(String tag) {
        queue.dismissTag(tag);
    }

    /**
     * The clock, alarm, sleep timer and play queue overlays bypass the queue but still record
     * their tags, so queued requests wait until these are dismissed.
     */
    public void showClockInterstitial() {
        showDialog(ClockDialogFragment.newInstance(), "clock_interstitial_tag");
    }

    public void showAlarmSettings() {
        addFragment(AlarmSettingsOverlayFragment.newInstance(), "alarm_settings_dialog_tag");
    }

    public void showSleepTimer() {
        showDialog(SleepTimerDialogFragment.newInstance(), "sleep_timer_dialog_tag");
    }

    public void showPlayQueue() {
        addFragment(PlayQueueFragment.newInstance(), "play_queue_tag");
    }

    /**
     * Removes by tag; the boolean result of removeFragment is discarded.
     */
    public void dismiss(String fragmentTag) {
        removeFragment(fragmentTag);
    }

    /**
     * Removes the tagged fragment and runs the transaction at once. Only then is the tag
     * forgotten, which may show the next pending overlay. Returns false when no fragment carries
     * the tag.
     */
    private boolean removeFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        boolean removed = false;

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
            // commit alone is asynchronous; executePendingTransactions runs the removal now and
            // returns true when it ran at least one pending transaction.
            removed = fragmentManager.executePendingTransactions();

            if (removed) {
                queue.dismissTag(tag);
            }
        }

        return removed;
    }

    /**
     * Iterates over a copy because each removal shrinks the live tag list. Pending requests are
     * not cleared: once the last copied tag is gone, dismissTag shows the next pending overlay,
     * and this loop does not remove it.
     */
    public void dismissAll() {
        for (String tag : new ArrayList<String>(queue.getTags())) {
            removeFragment(tag);
        }
    }

    /**
     * Checked only by showShowcaseView and showPlayServicesError at request time; a request that
     * is already pending still shows after suppression is turned on.
     */
    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}
