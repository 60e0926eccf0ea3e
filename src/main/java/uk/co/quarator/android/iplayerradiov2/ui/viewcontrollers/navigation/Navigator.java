/*
 * Keeps a stack of navigation entries and shows whichever is on top through ScreenRouter. Each go
 * method pushes one entry and displays it at once, while goBack, truncateTo and popEntries shrink
 * the stack and redisplay the new top. The last station visited is remembered so
 * goProgrammeOrStation can return to it, and all go methods other than the station ones reset it.
 * State can be saved either as an in-memory object that holds the live stack or as a Bundle with
 * one nested Bundle per entry.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

import static uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation.NavigationEntry.Screen.*;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.Stack;

import uk.co.quarator.android.iplayerradiov2.model.ids.BundledIds;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.TopLevelProgrammeIdentifier;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation.NavigationEntry.Screen;

public final class Navigator {

	private final TopLevelComponent view;
	private Stack<NavigationEntry> stack = new Stack<NavigationEntry>();
	/**
	 * Set only by goStation and goStationWithUp; clearStation puts it back to StationId.NULL.
	 */
	private StationId lastStation = StationId.NULL;

	public Navigator(TopLevelComponent view) {
		this.view = view;
	}

	public void goHome() {
		clearStation();
		pushScreen(HOME);
	}

	private void clearStation() {
		lastStation = StationId.NULL;
	}

	public void goHighlights() {
		clearStation();
		pushScreen(HIGHLIGHTS);
	}

	public void goMyRadio() {
		clearStation();
		pushScreen(MY_RADIO);
	}
	
	public void goSchedule() {
		clearStation();
		pushScreen(SCHEDULE);
	}

	/**
	 * category becomes the entry's itemId and title its extraValue; ScreenRouter gives the title
	 * to setSelectedCategoryId.
	 */
	public void goCategories(String category, String title) {
		clearStation();
		pushScreenWithIds(CATEGORIES, category, title);
	}

	public void goSettings() {
		clearStation();
		pushScreen(SETTINGS);
	}
	
	public void goAlarmSettings() {
		clearStation();
		pushScreen(ALARM_SETTINGS);
	}

	public void goSleepTimer() {
		clearStation();
		pushScreen(SLEEP_TIMER);
	}
	
	public void goClockInterstitial() {
		clearStation();
		pushScreen(CLOCK_INTERSTITIAL);
	}

	public void goDownloadSettings() {
		clearStation();
		pushScreen(DOWNLOAD_SETTINGS);
	}

	public void goPgSetup() {
		clearStation();
		pushScreen(PG_SETUP);
	}

	public void goSearch() {
		clearStation();
		pushScreen(SEARCH);
	}

	public void goDownloads() {
		clearStation();
		pushScreen(DOWNLOADS);
	}

	public void goCollection(CollectionId id) {
		clearStation();
		pushScreenWithId(STATION_LOGO_FROM_COLLECTION, id.stringValue());
	}
	
	public void goProgramme(TopLevelProgrammeIdentifier diprId) {
		clearStation();
		pushScreenWithId(STATION_LOGO_FROM_PROGRAMME, diprId.stringValue());
	}

	public void goStation(StationId stationId) {
		lastStation = stationId;
		pushScreenWithId(STATION_LOGO, stationId.stringValue());
	}

	public void goStationWithUp(StationId stationId) {
		lastStation = stationId;
		pushScreenWithId(STATION_LOGO_WITH_UP, stationId.stringValue());
	}

	/**
	 * With a remembered station this reopens that station's screen with the close button and
	 * ignores diprId. For example, goStation(X) followed by goProgrammeOrStation(P) pushes
	 * STATION_LOGO_WITH_UP for X, not P.
	 */
	public void goProgrammeOrStation(TopLevelProgrammeIdentifier diprId) {
		if (!lastStation.isEmpty()) {
			goStationWithUp(lastStation);
		} else {
			goProgramme(diprId);
		}
	}

	private void pushScreen(Screen screen) {
		pushScreenWithId(screen, null);
	}

	private void pushScreenWithId(Screen screen, String id) {
		pushScreenWithIds(screen, id, null);
	}

	/**
	 * The entry is pushed before it is displayed, so a later refresh routes this same entry again.
	 */
	private void pushScreenWithIds(Screen screen, String id, String param2) {
		NavigationEntry entry = new NavigationEntry();
		entry.screen = screen;
		entry.itemId = id;
		entry.extraValue = param2;
		stack.push(entry);
		display(entry);
	}

	/**
	 * With an empty stack no route call is made.
	 */
	public void refresh() {
		if (!stack.isEmpty()) {
			display(stack.lastElement());
		}
	}

	private void display(NavigationEntry entry) {
		ScreenRouter.route(view, entry);
	}

	/**
	 * Pops the current entry and shows the one beneath it; popping the last entry leaves the stack
	 * empty, and refresh then routes nothing.
	 */
	public void goBack() {
		if (!stack.isEmpty()) {
			stack.pop();
			refresh();
		}
	}

	/**
	 * Stack.setSize keeps the bottom count entries, so size 5 with count 2 keeps the first two
	 * pushed. A count above the size appends null entries, and a negative count throws.
	 */
	public void truncateTo(int count) {
		stack.setSize(count);
		refresh();
	}

	/**
	 * The saved object refers to the live stack rather than a copy, so pushes made after saving
	 * also appear in it.
	 */
	public Object saveState() {
		SavedState state = new SavedState();
		state.lastStation = lastStation;
		state.stack = stack;
		return state;
	}

	/**
	 * Accepts only an object returned by saveState; anything else fails the cast.
	 */
	public void restoreState(Object savedState) {
		SavedState state = (SavedState)savedState;
		stack = state.stack;
		lastStation = state.lastStation;
		refresh();
	}

	/**
	 * Entries are written bottom first, each as a Bundle keyed by screen ordinal with its two
	 * strings.
	 */
	public Parcelable saveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putString ("last_station", lastStation.stringValue());
		bundle.putParcelableArray("state_stack", bundleStack());
		return bundle;
	}

	private Bundle[] bundleStack() {
		final Bundle[] bundle = new Bundle[stack.size()];
		int index=0;
		for (final NavigationEntry it : stack) {
			bundle[index++] = bundleEntry(it);
		}
		return bundle;
	}

	private Bundle bundleEntry(NavigationEntry entry) {
		Bundle bundle = new Bundle();
		// Ties saved bundles to the declaration order of NavigationEntry.Screen.
		bundle.putInt("state", entry.screen.ordinal());
		bundle.putString("param0", entry.itemId);
		bundle.putString("param1", entry.extraValue);
		return bundle;
	}

	public void restoreInstanceState(Parcelable savedState) {
		Bundle bundle = (Bundle)savedState;
		lastStation = new StationId(BundledIds.getIdString(bundle, "last_station"));
		stack = unbundleStack(bundle.getParcelableArray("state_stack"));
		refresh();
	}

	private Stack<NavigationEntry> unbundleStack(Parcelable[] parcelables) {
		Stack<NavigationEntry>stack =new Stack<NavigationEntry>();
		// Pushing in array order rebuilds the stack with the same bottom-to-top order that
		// bundleStack wrote.
		for (Parcelable it: parcelables) {
			stack.push(unbundleEntry((Bundle)it));
		}
		return stack;
	}

	private NavigationEntry unbundleEntry(Bundle bundle) {
		NavigationEntry entry = new NavigationEntry();
		// Reverses bundleEntry: the stored ordinal indexes Screen.values().
		entry.screen = Screen.values()[bundle.getInt("state")];
		entry.itemId = bundle.getString("param0");
		entry.extraValue = bundle.getString("param1");
		return entry;
	}

	private class SavedState {
		Stack<NavigationEntry> stack;
		StationId lastStation;
	}

	public void goInfo() {
		clearStation();
		pushScreen(INFO);
	}

	/**
	 * Removes the top entriesToPop entries, e.g. size 4 with 1 leaves three. A count above the
	 * size gives setSize a negative value, which throws.
	 */
	public void popEntries(int entriesToPop) {
		stack.setSize(stack.size() - entriesToPop);
		refresh();
	}

}
