/*
 * Sends each navigation request either to a FragmentNavigator that manages a stack of fragments,
 * or to a single ModalFragment layered over that stack, both inside the host fragment's child
 * FragmentManager. Stack destinations usually dismiss any shown modal first. Modal destinations
 * add the modal fragment if it is not already added and then forward the request to it. Adding the
 * modal is one back-stack transaction, tagged "modal_fragment_tag", that also removes the current
 * stack fragment, so popping that entry inclusively brings the stack view back. The inner
 * DeferredActionRunner holds the downloads switch until the activity is resumed. Saved state
 * covers only the navigator.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.model.ids.BrandId;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TlecId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.ModalFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.LinkFactory.Link;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivityResumeListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.ActivityCallbacks.ActivitySaveStateListener;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab.StationSelection;
import uk.co.quarator.android.iplayerradiov2.util.PlayMode;

public final class ModalFragmentController {
	
	@SuppressWarnings ("unused")
    private static final String TAG = "j";
	private final FragmentManager fragmentManager;
	private ModalFragment modalFragment;
	private FragmentNavigator stackManager;
	private ContainerIds containerIds;
	private final DeferredActionRunner deferredRunner;
		
	/**
	 * Needs both a non-null reference and an attached fragment. After a dismissal the field still
	 * holds the instance but isAdded() is false, so the next showModalFragment re-adds that same
	 * object.
	 */
	private boolean isModalShowing() {
		return modalFragment != null && modalFragment.isAdded();
	}	
	
	/**
	 * Re-binds the field to a modal that the FragmentManager already holds under the shared tag,
	 * for example after the host is recreated. The result is null when no such fragment exists.
	 */
	public void findModalFragment() {
		this.modalFragment = (ModalFragment) fragmentManager.findFragmentByTag("modal_fragment_tag");;
	}
	
	/**
	 * Supplies the two container view ids: the one the stack fragments live in and the one the
	 * modal is added to.
	 */
	public interface ContainerIds {
		int getStackContainerId();
		int getModalContainerId();
	}
	
    /**
     * Everything is built on the host's child fragment manager. The navigator owns the stack
     * container. The deferred runner registers its activity listeners here, so it tracks resume
     * and save-state callbacks from construction on.
     */
    ModalFragmentController(BaseFragment callbacks, ContainerIds containerIds, FragmentNavigator.StateListener stateListener) {
       this.containerIds = containerIds;
       this.fragmentManager = callbacks.getChildFragmentManager();
       this.stackManager = new FragmentNavigator(fragmentManager, containerIds.getStackContainerId(), callbacks);
       stackManager.setStateListener(stateListener);
       this.deferredRunner = new DeferredActionRunner(callbacks);
    }

    public void addNavigationListener(StationSelection stationSelection) {
        stackManager.applyHomeState(stationSelection);
    }

    /**
     * Shows the downloads immediately while the activity is resumed, otherwise
     * defers it until the next resume.
     */
    private class DeferredActionRunner {

        /**
         * Starts false, so a request made before the first resume is deferred. It turns false
         * again once state is saved, because committing a fragment transaction after
         * onSaveInstanceState throws IllegalStateException.
         */
        boolean visible;
        /**
         * A single slot. A second request while hidden replaces the first, which loses nothing,
         * since every pending action runs the same runNow.
         */
        Runnable pendingAction = null;

        public DeferredActionRunner(BaseFragment callbacks) {
            ActivityCallbacks activityCallbacks = callbacks.getActivityCallbacks();

            activityCallbacks.addResumeListener(new ActivityResumeListener(){

                @Override
                public void onResume() {
                    visible = true;
                    // The pending action runs at most once per request and is cleared after it
                    // runs.
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                }
            });

            activityCallbacks.addSaveStateListener(new ActivitySaveStateListener() {
                @Override
                public void onSaveInstanceState(Bundle outstate) {
                    visible = false;
                }
            });
        }

        /**
         * Runs immediately when resumed. Otherwise it stores a Runnable that the resume listener
         * executes later.
         */
        public void runWhenVisible() {
            if (visible) {
                runNow();
            } else {
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        runNow();
                    }
                };
            }
        }

        /**
         * Dismisses any shown modal before switching the stack, so the downloads view is not
         * hidden behind the modal.
         */
        private void runNow() {
            if (isModalShowing()) {
                closeModalIfShown();
            }
            stackManager.showDownloads();
        }
    }
		
	/**
	 * Like most stack destinations, this closes an open modal before handing the link to the
	 * navigator.
	 */
	public void applyHomeOptions(Link home) {
		if(isModalShowing()){
			closeModalIfShown();
		}
		stackManager.applyHomeOptions(home);
	}

	/**
	 * Unlike showHighlights, this leaves any shown modal in place and only changes the stack
	 * underneath it.
	 */
	public void showHome() {
		stackManager.showHome();
	}

	public void showHighlights() {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showHighlights();
	}

	public void showHighlightsAt(int index) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showHighlightsAt(index);
	}

	public void showCategories(String genreUrl, String description) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showCategories(genreUrl, description);
	}

	public void showCategoriesFor(String fullCategoryUrl, String userEntity, String extra) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showCategoriesFor(fullCategoryUrl, userEntity, extra);
	}
	
    /**
     * Also forwards without touching the modal.
     */
    public void showMyRadio() {
        stackManager.showMyRadio();
    }
    
    public void showMyRadioAt(int index) {
        stackManager.showMyRadioAt(index);
    }

    /**
     * The only entry into the deferred runner. It always ends in the stack's downloads view,
     * either now or on the next resume.
     */
    public void runWhenReady() {
        deferredRunner.runWhenVisible();
    }

	public void showSchedule() {
		stackManager.showSchedule();
		
	}

	public void openStation(StationId stationToEnter, Link mark) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showStation(stationToEnter, mark);
	}

	public void openStationAt(StationId stationIdentifier, Link mark, int tabNumber) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showStationAt(stationIdentifier, mark, tabNumber);
	}

	/**
	 * When the modal is already up, this pops the modal's current content and shows the programme
	 * inside the same modal, instead of adding another one. Otherwise it adds the modal through
	 * openProgramme. Both paths use an empty link.
	 */
	public void showProgramme(ProgrammeId programmeIdentifier) {
		if (isModalShowing()) {
			modalFragment.popModal();
			modalFragment.showProgramme(programmeIdentifier, LinkFactory.createEmptyLink());
		} else {
			openProgramme(programmeIdentifier, LinkFactory.createEmptyLink());
		}
	}
	
	/**
	 * The modal must be added before getModalFragment is called, because that method throws
	 * IllegalStateException when the modal is not attached. Every modal destination below follows
	 * this add-then-forward order.
	 */
	public void openProgramme(ProgrammeId programmeIdentifier, Link mark) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showProgramme(programmeIdentifier, mark);
	}
	
    public void openProgrammeModal(ProgrammeId programmeId, Link mark) {
        if (!isModalShowing()) {
            showModalFragment();
        }
        getModalFragment().showProgrammeDetail(programmeId, mark);
    }

	public void openCollection(CollectionId collectionId, Link mark) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showCollection(collectionId, mark);
    }

	public void showTlec(TlecId identifier) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().openTlec(identifier);
	}

	/**
	 * Same replace-or-open pattern as showProgramme, but it shows the programme detail view.
	 */
	public void showProgrammeModal(ProgrammeId identifier) {
		if (isModalShowing()) {
			modalFragment.popModal();
			modalFragment.showProgrammeDetail(identifier, LinkFactory.createEmptyLink());
		} else {
			openProgrammeModal(identifier, LinkFactory.createEmptyLink());
		}
	}

	public void openTlec(TlecId identifier, Link mark) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showEpisode(identifier, mark);
	}

	public void playTlec(TlecId identifier) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showTlec(identifier);
	}

	public void showStation(StationId identifier) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showStation(identifier);
	}

	public void showStationProgramme(StationId identifier, ProgrammeId programmeId, PlayMode mode) {
		if (!isModalShowing()) {
			showModalFragment();
		}
		getModalFragment().showStationProgramme(identifier, programmeId, mode);	
		
	}

	public void showSearch() {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showSearch();
	}

	public void showSettingsModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showSettings();
	}

	public void showClockInterstitialModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showClockInterstitial();
	}

	public void showAlarmSettingsModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showAlarmSettings();
	}

	public void showSleepTimerModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showSleepTimer();
	}

	public void showInfoModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showInfo();
	}

	/**
	 * Does nothing when the modal is not attached, which also avoids the exception
	 * getModalFragment would throw.
	 */
	public void closeSleepTimerModal() {
		if( isModalShowing() ) {
			getModalFragment().closeSleepTimer();
		}
	}

	public void showPodcastEpisodeModal(String step, StationId station) {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showPodcastEpisode(step, station);
		
	}

	public void showPodcastEpisodeByIdModal(String step, StationId station) {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showPodcastEpisodeById(step, station);
		
	}
	
	/**
	 * Same pattern again: it replaces the modal's current content with the episode when the modal
	 * is up, and otherwise opens the modal first.
	 */
	public void playStationModal(String step, StationId stationId) {
		if (isModalShowing()) {
			modalFragment.popModal();
			modalFragment.showPodcastEpisodeById(step, stationId);
		} else {
			showPodcastEpisodeByIdModal(step, stationId);
		}
	}

	public void showPodcastModal(String title, String station, StationId station2) {
		if( !isModalShowing() ){
			showModalFragment();
		}
		getModalFragment().showPodcast(title, station, station2);
	}

	public void showCollectionNamed(CollectionId collectionId, String title) {
		if( !isModalShowing() ){
			showModalFragment();
		}
		getModalFragment().showCollectionFrom(collectionId, title);
	}

	public void showBrandNamed(BrandId brandId, String title) {
		if( !isModalShowing() ){
			showModalFragment();
		}
		getModalFragment().showBrand(brandId, title);
	}

	/**
	 * Stack destination, so any modal is dismissed before the station is pushed with its default
	 * view.
	 */
	public void pushStation(StationId logoId) {
		if( isModalShowing() ) {
			closeModalIfShown();
		}
		stackManager.showStationDefault(logoId);
	}

	public void showDownloadSettingsModal() {
		if( !isModalShowing() ) {
			showModalFragment();
		}
		getModalFragment().showDownloadSettings();

	}
	
	/**
	 * Handles three cases. If the modal is attached and is itself showing inner content, the
	 * result is whatever canPop returns. If the modal is attached with no inner content, the whole
	 * modal is dismissed and the result is true. With no modal, the navigator's goBack decides. A
	 * false result tells the caller that the press was not consumed.
	 */
	public boolean onBackPressed() {
		boolean isHandled = false;
		if (isModalShowing()) {
			ModalFragment modalFragment = getModalFragment();
			if (modalFragment.isShowingModal()) {
				isHandled = modalFragment.canPop();
			} else {
				dismissModalFragment();
				isHandled = true;
			}
		} else {
			isHandled = stackManager.goBack();
		}
		return isHandled;
	}

	public void closeModalIfShown() {
		if (isModalShowing()) {
			dismissModalFragment();
		}
	}

	/**
	 * Stores only the navigator's state, under one key. Modal contents are not saved.
	 */
	public Parcelable saveState() {
		Bundle state = new Bundle();
		state.putParcelable("stack_manager_helper", stackManager.saveState());		
		return state;
	}
	
	/**
	 * Expects the Bundle produced by saveState. Any other Parcelable fails the cast.
	 */
	public void restoreState(Parcelable state) {
		Bundle b = (Bundle) state;
		stackManager.restoreState(b.getParcelable("stack_manager_helper"));
	}
	
	
	
	/**
	 * Reuses an existing instance when there is one. The commit is followed by
	 * executePendingTransactions so that isAdded() is already true when the caller calls
	 * getModalFragment right afterwards.
	 */
	private void showModalFragment() {
		if (modalFragment == null) {
			modalFragment = new ModalFragment();
		}
		Fragment listFragment = fragmentManager.findFragmentById(containerIds.getStackContainerId());
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The first animation is for the modal entering; the second is for the stack fragment that
		// this same transaction removes.
		transaction.setCustomAnimations(R.anim.modal_transition_in, R.anim.modal_transition_null_anim);
		transaction.add(containerIds.getModalContainerId(), modalFragment, "modal_fragment_tag");
		// Removing the stack fragment inside the same back-stack entry means popping the tag
		// re-adds it automatically.
		if (listFragment != null) {
			transaction.remove(listFragment);
		}
		transaction.addToBackStack("modal_fragment_tag");
		transaction.commit();
		fragmentManager.executePendingTransactions();			
			
	}
	
	/**
	 * Clears the modal's own content first, then pops the tagged entry inclusively. This undoes
	 * the add and remove together. The immediate pop makes isModalShowing false as soon as this
	 * returns.
	 */
	private void dismissModalFragment() {
		modalFragment.popModal();
		fragmentManager.popBackStackImmediate("modal_fragment_tag", FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	/**
	 * Throws IllegalStateException unless the modal is attached. Callers either add the modal
	 * first or check isModalShowing.
	 */
	private ModalFragment getModalFragment() {
		if (!isModalShowing()) {
			throw new IllegalStateException("Should only get modal fragment when it is displayed");
		}
		if (modalFragment == null) {
			modalFragment = (ModalFragment) fragmentManager.findFragmentByTag("modal_fragment_tag");
			if (modalFragment == null) {
				throw new IllegalStateException("modal fragment could not be found and is null");
			}
		}
		return modalFragment;
	}
}
