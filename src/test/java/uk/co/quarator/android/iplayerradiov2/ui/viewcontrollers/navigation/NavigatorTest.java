/*
 * Drives Navigator against a RecordingFrame that logs each page drawn, then checks the last page,
 * section and header mode after forward moves, back steps and a save and restore. Each test builds
 * its own frame and Navigator, so no stack state carries from one test to the next. The restore
 * test uses a second frame and navigator, so the saved Parcelable alone has to rebuild the stack.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.navigation;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.TopLevelComponent;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Section;

/**
 * The main screen's back stack: each navigation is drawn on the frame through ScreenRouter, back
 * returns to the screen before, and the stack survives being saved to a bundle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NavigatorTest {

    /** Records the last page, section and header mode the router drew. */
    static class RecordingFrame implements TopLevelComponent {
        /**
         * One entry is added per draw call, in call order, so lastPage reads the most recent
         * screen. Earlier entries stay, which makes this list a history rather than a stack.
         */
        final List<String> pages = new ArrayList<String>();
        /**
         * section and mode keep only the last value set, so an assertion on them passes whenever
         * the final call set that value, whichever step made it.
         */
        Section section;
        NavigationMode mode;

        /**
         * Throws IndexOutOfBoundsException when nothing has been drawn, because size() - 1 is then
         * -1. A navigator that draws nothing therefore fails here rather than on the assertion.
         */
        String lastPage() {
            return pages.get(pages.size() - 1);
        }

        @Override public void setNavigationPage(Section section) { this.section = section; }
        /**
         * Calls whose effect none of these tests read are accepted and ignored.
         */
        @Override public void setSelectedCategoryId(String id) { }
        /**
         * A null station records "home", so the home screen is read back through this top-bar call
         * rather than through a show call of its own.
         */
        @Override public void setTopBarStation(StationId stationId) { pages.add(stationId == null ? "home" : "station:" + stationId.stringValue()); }
        @Override public void setTopBarCollection(CollectionId collectionId) { pages.add("collection:" + collectionId.stringValue()); }
        @Override public void setTopBarProgramme(ProgrammeId pid) { pages.add("programme:" + pid.stringValue()); }
        @Override public void showHighlights() { pages.add("highlights"); }
        @Override public void showMyRadio() { pages.add("myradio"); }
        @Override public void showSearch() { pages.add("search"); }
        @Override public void showCategories(String id) { pages.add("categories:" + id); }
        @Override public void showSettings() { pages.add("settings"); }
        @Override public void showClock() { pages.add("clock"); }
        @Override public void showAlarmSettings() { pages.add("alarm"); }
        @Override public void showSleepTimer() { pages.add("sleeptimer"); }
        @Override public void showDownloadSettings() { pages.add("downloadsettings"); }
        @Override public void showPgSetup() { pages.add("pgsetup"); }
        @Override public void showInformation() { pages.add("info"); }
        @Override public void showSchedule() { pages.add("schedule"); }
        @Override public void showDownloads() { pages.add("downloads"); }
        @Override public void showHidden() { pages.add("hidden"); }
        @Override public void setNavigationMode(NavigationMode mode) { this.mode = mode; }
        @Override public void setOverlayAboveContent() { }
        @Override public void setOverlayAboveContentUnlessInLandscape() { }
        @Override public void collapseTopBar() { }
        @Override public void expandTopBar() { }
    }

    @Test
    public void backReturnsToTheScreenBeforeAndDrawsItsHeader() {
        RecordingFrame frame = new RecordingFrame();
        Navigator navigator = new Navigator(frame);

        // goHome first gives the stack a bottom entry, so the back step after settings has a
        // screen to return to.
        navigator.goHome();
        navigator.goSettings();
        assertEquals("settings", frame.lastPage());
        assertEquals(TopLevelComponent.NavigationMode.SHOW_CLOSE_BUTTON, frame.mode);

        // Back must draw the earlier screen again, here adding "home" after "settings". It must
        // also reset the header to the drawer-and-search mode that home uses.
        navigator.goBack();
        assertEquals("home", frame.lastPage());
        assertEquals(Section.HOME, frame.section);
        assertEquals(TopLevelComponent.NavigationMode.SHOW_NAV_DRAWER_AND_SEARCH_BUTTON, frame.mode);
    }

    @Test
    public void aProgrammeOpenedFromAStationReturnsToThatStationWithAnUpButton() {
        RecordingFrame frame = new RecordingFrame();
        Navigator navigator = new Navigator(frame);

        navigator.goStation(new StationId("bbc_radio_two"));
        navigator.goProgrammeOrStation(new ProgrammeId("b006wq4s"));
        assertEquals("station:bbc_radio_two", frame.lastPage());
        assertEquals(TopLevelComponent.NavigationMode.SHOW_CLOSE_BUTTON, frame.mode);

        // Any other screen forgets the station, so the programme itself is shown.
        navigator.goSearch();
        navigator.goProgrammeOrStation(new ProgrammeId("b006wq4s"));
        assertEquals("programme:b006wq4s", frame.lastPage());
    }

    @Test
    public void theStackSurvivesBeingSavedToABundle() {
        RecordingFrame frame = new RecordingFrame();
        Navigator navigator = new Navigator(frame);
        // Builds a stack three deep: home, comedy categories, then a collection. The categories
        // page is recorded under its first argument, "comedy".
        navigator.goHome();
        navigator.goCategories("comedy", "Comedy");
        navigator.goCollection(new CollectionId("p0123"));
        // This Parcelable is the only link between the two navigators, so everything the restored
        // one shows must come from it.
        Parcelable saved = navigator.saveInstanceState();

        RecordingFrame restoredFrame = new RecordingFrame();
        Navigator restored = new Navigator(restoredFrame);
        // Restoring must draw the top of the stack on the new frame. Without that draw, lastPage
        // would throw on the empty list.
        restored.restoreInstanceState(saved);
        assertEquals("collection:p0123", restoredFrame.lastPage());

        // Two back steps unwind in reverse order, from collection to categories to home. This
        // proves the lower entries were saved too, not only the top one.
        restored.goBack();
        assertEquals("categories:comedy", restoredFrame.lastPage());
        restored.goBack();
        assertEquals("home", restoredFrame.lastPage());
    }
}
