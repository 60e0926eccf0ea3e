/*
 * Controls which fragment fills one container view and keeps the name of the current screen in a
 * StateTracker. A show method either pushes a new fragment through replaceFragment or, for
 * top-level screens, returns to an existing entry through popToState. replaceFragment names each
 * back stack entry after the screen being left and then sets the new state. Most moves then post a
 * message to the MessageHandler. showHome adds the home fragment once, outside the back stack, and
 * later calls look it up by tag, so showHome has to run before them.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.ui.Message.MessageHandler;
import uk.co.quarator.android.iplayerradiov2.ui.Messages.MessageTypes;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmInterstitialFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alarm.AlarmSettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes.AllClipsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes.AllEpisodesFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allstations.HomeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.alltracks.AllTracksFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.categories.CategoriesFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.download.DownloadSettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.downloads.DownloadsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.collection.CollectionFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.BrandHighlightsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.CollectionHighlightsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.highlights.StationTabsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.infopage.InfoPageFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory.Link;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.myradio.MyRadioFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ondemand.OnDemandEntityFragmentBuilder;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.parentalguidance.ParentalGuidanceModifyFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.parentalguidance.ParentalGuidanceSettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts.PodcastAllEpisodesFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.podcasts.PodcastEpisodeFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.search.SearchFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.sleeptimer.SleepTimerChooserFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.schedule.AllStationsScheduleFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.settings.SettingsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationClipsFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.stationactivity.StationFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.util.Logger;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

/*
 * Switches the fragments shown in the main container and tracks the current navigation state.
 * Back stack entries are named after the state that was current when they were added.
 */
public final class FragmentNavigator {
        
    /**
     * Holds the current screen name. After every change it tells the optional listener whether
     * that name is STATION. A null name means the current screen was pushed without one.
     */
    private static class StateTracker {
                
        private StateListener listener;
        private String currentState = null;

        /**
         * The listener is called even when the new value equals the old one, so it can receive
         * repeated calls.
         */
        public void setCurrentState(final String currentState) {
            this.currentState = currentState;
            if (listener != null) {
                listener.onStateChanged(isStationState());
            }
        }
        
        public String getCurrentState() {
            return currentState;
        }

        /**
         * equals is called on the constant, so a null state gives false and does not throw.
         */
        private boolean isStationState() {
            return STATION.equals(currentState);
        }

        public void setListener(StateListener listener) {
            this.listener = listener;
        }
    }

    /**
     * These names serve both as the tracked state and as back stack entry names. HOME_FRAGMENT_TAG
     * is used only as the home fragment's tag, which is separate from the HOME state.
     */
    private static final String HIGHLIGHTS = "HIGHLIGHTS";
    private static final String STATION = "STATION";
    private static final String HOME_FRAGMENT_TAG = "HOME_FRAGMENT_TAG";
    private static final String SETTINGS = "SETTINGS";
    private static final String SCHEDULE = "SCHEDULE";
    private static final String MY_RADIO = "MY_RADIO";
    private static final String INFO = "INFO";
    private static final String CATEGORIES = "CATEGORIES";
    private static final String SEARCH2 = "SEARCH2";
    private static final String DOWNLOADS = "DOWNLOADS";
    private static final String DOWNLOAD_SETTINGS = "DOWNLOAD_SETTINGS";
    private static final String ALL_TRACKS_ON_DEMAND = "ALL_TRACKS_ON_DEMAND";
    private static final String CLOCK_INTERSTITIAL = "CLOCK_INTERSTITIAL";
    private static final String ALARM_SETTINGS = "ALARM_SETTINGS";
    private static final String HOME = "HOME";
    private static final String SLEEP_TIMER = "SLEEP_TIMER";

    /**
     * Called from StateTracker.setCurrentState on every state change, including pops, goBack and
     * restoreState.
     */
    public static interface StateListener {
        void onStateChanged(boolean isStation);
    }

    private final StateTracker state;
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * The id from the last showCategories or showCategoriesFor call. showCategories compares
     * against it to decide whether the existing categories screen can be reused.
     */
    private String categoryId;
    private MessageHandler eventSender;

    public FragmentNavigator(FragmentManager fragmentManager, int containerId, MessageHandler eventSender) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        this.eventSender = eventSender;
        state = new StateTracker();
    }

    public void setStateListener(StateListener listener) {
        state.setListener(listener);
    }

    /**
     * The home fragment is added under its tag without a back stack entry, so no pop removes it.
     * executePendingTransactions makes it findable by tag straight away.
     */
    public void showHome() {
        HomeFragment frag = new HomeFragment();
        fragmentManager.beginTransaction().add(containerId, frag, HOME_FRAGMENT_TAG).commit();
        fragmentManager.executePendingTransactions();
        eventSender.handle(new MessageTypes.DeleteMessage());
        state.setCurrentState(HOME);
    }

    /**
     * If the home fragment exists, it is given the selection; if it is missing, that step is
     * skipped without notice. Then every screen pushed above home is popped.
     */
    public void applyHomeState(StationSelection stationSelection) {
        Fragment fragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
        if (fragment != null) {
            ((HomeFragment)fragment).showItem(stationSelection);
        }
        popToState(HOME);
    }
    
    /**
     * Gives the link to the home fragment, if there is one, and then pops back to home. The
     * station show methods rely on this to start from home.
     */
    public void applyHomeOptions(LinkFactory.Link option) {
        Fragment fragment = fragmentManager.findFragmentByTag(HOME_FRAGMENT_TAG);
        if (fragment != null) {
            ((HomeFragment)fragment).setDeepLinkInfo(option);
        }

        popToState(HOME);
    }
    
    /**
     * Pops the back stack down to and including the entry named stateName, and posts how many
     * pages came off. For example, 5 entries before and 2 after gives a diff of 3. Nothing happens
     * if stateName is already current. If no entry has that name, the state is left as it was and
     * only a warning is logged. A null name pops only the top entry, as an inclusive pop by null
     * would empty the whole stack.
     */
    private void popToState(String stateName) {
        // This comparison handles null on either side. It skips the pop when the target equals the
        // current state, including when both are null.
        if (stateName == null ? state.getCurrentState() != null : !stateName.equals(state.getCurrentState())) {
            
            int pageCountBefore = fragmentManager.getBackStackEntryCount();
            
            // Example: entries are named HOME then HIGHLIGHTS and the state is null.
            // popToState(HOME) removes both entries, posts a diff of 2 and sets the state to HOME.
            if (fragmentManager.popBackStackImmediate(stateName, stateName == null ? 0 : FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                
                int pageCountAfter = fragmentManager.getBackStackEntryCount();
                int diff = pageCountBefore - pageCountAfter;
                eventSender.handle(new MessageTypes.PageNumberMessage(diff));
                
                // An entry is named after the state that was current when it was pushed. So after
                // an inclusive pop of stateName, that screen is showing again.
                state.setCurrentState(stateName);
            } else {
                Logger.warn("FragmentStack", "Nothing popped off the stack when going back to state: " + stateName);
            }
        }
    }

    /**
     * If highlights is already current, nothing happens. If a highlights entry is on the stack,
     * the method pops back to it. Otherwise it clears everything above home, pushes a new
     * highlights screen and posts a download message.
     */
    public void showHighlights() {
        if (!HIGHLIGHTS.equals(state.getCurrentState())) {
            if (hasBackStackEntry(HIGHLIGHTS)) {
                popToState(HIGHLIGHTS);
            } else {
                popToState(HOME);
                replaceFragment(StationTabsFragment.create(), HIGHLIGHTS);
                eventSender.handle(new MessageTypes.DownloadMessage());
            }
        }
    }

    /**
     * Works like showHighlights, but position reaches only a newly created fragment. When
     * highlights is current or already stacked, position is ignored.
     */
    public void showHighlightsAt(int position) {
        if (!HIGHLIGHTS.equals(state.getCurrentState())) {
            if (hasBackStackEntry(HIGHLIGHTS)) {
                popToState(HIGHLIGHTS);
            } else {
                popToState(HOME);
                replaceFragment(StationTabsFragment.newInstance(position), HIGHLIGHTS);
                eventSender.handle(new MessageTypes.DownloadMessage());
            }
        }
    }

    public void showCategories(String id, String title) {
        // The screen is reused only when the id matches the last one. Example: on CATEGORIES with
        // categoryId "a", a call with "b" pops to home and pushes a new screen for "b". A second
        // call with "b" then does nothing.
        if (!CATEGORIES.equals(state.getCurrentState()) || !id.equals(categoryId)) {
            if (hasBackStackEntry(CATEGORIES) && id.equals(categoryId)) {
                popToState(CATEGORIES);
            } else {
                popToState(HOME);
                replaceFragment(CategoriesFragment.newInstance(id, title), CATEGORIES);
                eventSender.handle(new MessageTypes.TitleSubtitleMessage(title, id));
            }
        }
        // Set even when nothing changed on screen, so the next call compares against this id.
        categoryId = id;
    }

    /**
     * Always pops to home and pushes a fresh subcategory screen, with no reuse check.
     */
    public void showCategoriesFor(String id, String categoryName, String categoryValue) {
        popToState(HOME);
        replaceFragment(CategoriesFragment.newSubcategoryInstance(id, categoryName, categoryValue), CATEGORIES);
        eventSender.handle(new MessageTypes.TitleSubtitleMessage(categoryName, id));
        categoryId = id;
    }

    /**
     * Unlike the other top-level screens, this does not pop to home first. A new search screen is
     * pushed on top of whatever is showing.
     */
    public void showSearch() {
        if (!SEARCH2.equals(state.getCurrentState())) {
            if (hasBackStackEntry(SEARCH2)) {
                popToState(SEARCH2);
            } else {
                replaceFragment(SearchFragment.newInstance(), SEARCH2);
                eventSender.handle(new MessageTypes.EpisodeListMessage());
            }
        }
    }
    
    /**
     * Scans every entry name from the bottom up. name is the receiver of equals, so entries with a
     * null name never match.
     */
    private boolean hasBackStackEntry(String name) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            String backStackName = fragmentManager.getBackStackEntryAt(i).getName();
            if (name.equals(backStackName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen is pushed with a null name. The tracked state becomes null, so the next entry
     * pushed from this screen is also named null.
     */
    private void showFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    private void replaceFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        // The entry takes the name of the screen being left, and popToState and goBack read that
        // name back.
        transaction.addToBackStack(state.getCurrentState());
        transaction.commit();
        // Forces the commit to run now, so entry counts and names read right after this are up to
        // date.
        fragmentManager.executePendingTransactions();
        // The state changes only after the transaction has run.
        state.setCurrentState(tag);
    }

    public void showParentalGuidanceSettings() {
        showFragment(ParentalGuidanceSettingsFragment.newInstance());
        eventSender.handle(new MessageTypes.SortMessage());
    }

    public void showParentalGuidanceModify() {
        showFragment(ParentalGuidanceModifyFragment.newInstance());
        eventSender.handle(new MessageTypes.SortMessage());
    }

    /**
     * applyHomeOptions first pops to home, so the station screen always sits directly above home.
     */
    public void showStation(StationId stationId, Link fromLink) {
        applyHomeOptions(fromLink);
        replaceFragment(StationFragment.newInstance(stationId, fromLink), STATION);
        eventSender.handle(new MessageTypes.StationOpenMessage(stationId));
    }

    /**
     * Same as showStation, but the station fragment also receives courseProgress.
     */
    public void showStationAt(StationId stationId, Link fromLink, int courseProgress) {
        applyHomeOptions(fromLink);
        replaceFragment(StationFragment.newInstance(stationId, fromLink, courseProgress), STATION);
        eventSender.handle(new MessageTypes.StationOpenMessage(stationId));
    }

    /**
     * Unlike showStation, this pushes onto the current stack without returning to home, and it
     * passes an empty link.
     */
    public void showStationDefault(StationId stationId) {
        replaceFragment(StationFragment.newInstance(stationId, LinkFactory.createEmptyLink()), STATION);
        eventSender.handle(new MessageTypes.StationOpenMessage(stationId));
    }

    public void showProgramme(ProgrammeId programmeId, Link fromLink) {
        showFragment(OnDemandEntityFragment.newInstance(programmeId, fromLink));
        eventSender.handle(new MessageTypes.ProgrammeSelectMessage(programmeId));
    }

    public void showProgrammeDetails(ProgrammeId programmeId, Link fromLink) {
        showFragment(new OnDemandEntityFragmentBuilder()
                .withProgrammeId(programmeId)
                .withReferrer(fromLink)
                .build());

        eventSender.handle(new MessageTypes.ProgrammeSelectMessage(programmeId));
    }

    public void showCollection(CollectionId collectionId, Link collectionLink) {
        showFragment(CollectionFragment.newInstance(collectionId, collectionLink));
        eventSender.handle(new MessageTypes.CollectionMessage(collectionId));
    }

    public void showCollectionByName(CollectionId collectionId, String title) {
        showFragment(CollectionHighlightsFragment.newInstance(title, collectionId, true));
        eventSender.handle(new MessageTypes.CollectionMessage(collectionId));
    }

    public void showBrand(BrandId brandId, String title) {
        showFragment(BrandHighlightsFragment.newInstance(brandId, title, true));
        // The collection message is built from the brand id's string value.
        eventSender.handle(new MessageTypes.CollectionMessage(new CollectionId(brandId.stringValue())));
    }

    public void showTlec(TlecId tlecId) {
        showFragment(new OnDemandEntityFragmentBuilder().withTlecId(tlecId).build());
        // The message reuses the tlec id's string value as a ProgrammeId.
        eventSender.handle(new MessageTypes.ProgrammeSelectMessage(new ProgrammeId(tlecId.stringValue())));
    }

    /**
     * Both top-level programme screens post a top-level id message through
     * notifyTopLevelProgramme.
     */
    public void showTopLevelProgramme(TlecId tlecId, Link fromLink) {
        showFragment(AllEpisodesFragment.newInstance(tlecId, fromLink));
        notifyTopLevelProgramme(tlecId);
    }

    public void showTopLevelProgrammeDefault(TlecId tlecId) {
        showFragment(AllClipsFragment.newInstance(tlecId));
        notifyTopLevelProgramme(tlecId);
    }

    public void showStationSchedule(StationId stationId) {
        showFragment(StationClipsFragment.newInstance(stationId, true));
        eventSender.handle(new MessageTypes.StationOpenMessage(stationId));
    }

    public void showAllTracksOnDemand(StationId currentStation, ProgrammeId onDemandId, PlayMode playMode) {
        replaceFragment(AllTracksFragment.newInstance(currentStation, onDemandId, playMode), ALL_TRACKS_ON_DEMAND);
        // The ProgrammeId is passed where a TopLevelProgrammeIdentifier is expected.
        notifyTopLevelProgramme(onDemandId);
    }

    public void showSettings() {
        replaceFragment(SettingsFragment.newInstance(), SETTINGS);
        eventSender.handle(new MessageTypes.SortMessage());
    }

    public void showClockInterstitial() {
        replaceFragment(AlarmInterstitialFragment.newInstance(), CLOCK_INTERSTITIAL);
        eventSender.handle(new MessageTypes.ForwardMessage());
    }

    public void showAlarmSettings() {
        replaceFragment(AlarmSettingsFragment.newInstance(), ALARM_SETTINGS);
        eventSender.handle(new MessageTypes.BackMessage());
    }

    public void showSleepTimer() {
        replaceFragment(SleepTimerChooserFragment.newInstance(), SLEEP_TIMER);
        eventSender.handle(new MessageTypes.ReloadPageMessage());
    }
    
    /**
     * Acts only while the sleep timer is current. The top entry is named after the screen the
     * timer was opened from. Popping to that name removes just the timer's entry and makes that
     * screen current again. currentStateName needs at least one back stack entry.
     */
    public void closeSleepTimer() {
        if (SLEEP_TIMER.equals(state.currentState)) {
            popToState(currentStateName());
        }
    }
    
    

    public void showPodcastEpisode(String podcastId, StationId stationId) {
        showFragment(PodcastEpisodeFragment.newInstanceForSeries(podcastId));
        eventSender.handle(new MessageTypes.StationSelectMessage(stationId));
    }

    public void showPodcastEpisodeById(String episodeId, StationId stationId) {
        showFragment(PodcastEpisodeFragment.newInstanceForPodcast(episodeId));
        eventSender.handle(new MessageTypes.StationSelectMessage(stationId));
    }

    public void showPodcast(String podcastId, String podcastName, StationId stationId) {
        showFragment(PodcastAllEpisodesFragment.newInstance(podcastId, podcastName, stationId));
        eventSender.handle(new MessageTypes.StationSelectMessage(stationId));
    }

    public void showDownloadSettings() {
        replaceFragment(DownloadSettingsFragment.newInstance(), DOWNLOAD_SETTINGS);
        eventSender.handle(new MessageTypes.ShowSearchMessage());
    }

    public void showInfo() {
        replaceFragment(InfoPageFragment.newInstance(), INFO);
        eventSender.handle(new MessageTypes.ShowAllMessage());
    }

    /**
     * Pops the entry that was pushed while SETTINGS was current, which leaves the settings screen
     * showing. If no such entry exists, only a warning is logged.
     */
    public void returnToSettings() {
        popToState(SETTINGS);
    }
    
    /**
     * The top entry's name is read before the pop, because it names the screen that becomes
     * current again. Returns false, with the state unchanged, when there are no entries or nothing
     * was popped.
     */
    public boolean goBack() {
        if (hasBackStack()) {
            String lastEntry = currentStateName();
            boolean popped = fragmentManager.popBackStackImmediate();
            if (popped) {
                state.setCurrentState(lastEntry);
                eventSender.handle(new MessageTypes.SignInMessage());
                return true;
            }
        }
        return false;
    }

    
    /**
     * Reads the top entry, so at least one entry must exist; with an empty stack the index would
     * be -1.
     */
    private String currentStateName () {
        return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
    }
    
    private boolean hasBackStack() {
        return fragmentManager.getBackStackEntryCount() > 0;
    }

    /**
     * The loop runs for the count taken before it starts. Each pop is queued and then forced to
     * run at once. A sign-in message is posted for each pop that ran. The tracked state is not
     * changed here.
     */
    public void clearBackStack() {
        if (hasBackStack()) {
            int count = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < count; ++i) {
                fragmentManager.popBackStack();
                if (fragmentManager.executePendingTransactions()) {
                    eventSender.handle(new MessageTypes.SignInMessage());
                }
            }
        }
    }

    /**
     * Only the current state name goes into the bundle.
     */
    public Parcelable saveState() {
        String currentState = state.getCurrentState();
        Bundle b = new Bundle();
        b.putString("current_state_name", currentState);
        return b;
    }

    /**
     * Expects the Bundle produced by saveState. It sets the state, which notifies the listener,
     * and does not touch any fragments.
     */
    public void restoreState(Parcelable saved) {
        Bundle b = (Bundle) saved;
        String restoredState = b.getString("current_state_name");
        state.setCurrentState(restoredState);
    }

    /**
     * Follows the same pattern as showHighlights: do nothing if the screen is current, pop back to
     * an existing entry if there is one, or else pop to home and push a new screen.
     */
    public void showMyRadio() {
        if (!MY_RADIO.equals(state.getCurrentState())) {
            if (hasBackStackEntry(MY_RADIO)) {
                popToState(MY_RADIO);
            } else {
                popToState(HOME);
                replaceFragment(MyRadioFragment.create(), MY_RADIO);
                eventSender.handle(new MessageTypes.ShowLessMessage());
            }
        }
    }

    /**
     * position is used only when a new My Radio fragment is created.
     */
    public void showMyRadioAt(int position) {
        if (!MY_RADIO.equals(state.getCurrentState())) {
            if (hasBackStackEntry(MY_RADIO)) {
                popToState(MY_RADIO);
            } else {
                popToState(HOME);
                replaceFragment(MyRadioFragment.createForTab(position), MY_RADIO);
                eventSender.handle(new MessageTypes.ShowLessMessage());
            }
        }
    }

    /**
     * Same top-level pattern: reuse an existing schedule entry, or else pop to home and push a new
     * one.
     */
    public void showSchedule() {
        if (!SCHEDULE.equals(state.getCurrentState())) {
            if (hasBackStackEntry(SCHEDULE)) {
                popToState(SCHEDULE);
            } else {
                popToState(HOME);
                replaceFragment(AllStationsScheduleFragment.newInstance(), SCHEDULE);
                eventSender.handle(new MessageTypes.ShareOptionsMessage());
            }
        }
    }

    private void notifyTopLevelProgramme(TopLevelProgrammeIdentifier tlecId) {
        eventSender.handle(new MessageTypes.TopLevelIdMessage(tlecId));
    }

    /**
     * Same top-level pattern for downloads, posting a search message only when a new screen is
     * pushed.
     */
    public void showDownloads() {
        if (!DOWNLOADS.equals(state.getCurrentState())) {
            if (hasBackStackEntry(DOWNLOADS)) {
                popToState(DOWNLOADS);
            } else {
                popToState(HOME);
                replaceFragment(DownloadsFragment.newInstance(), DOWNLOADS);
                eventSender.handle(new MessageTypes.SearchMessage());
            }
        }
    }
}
