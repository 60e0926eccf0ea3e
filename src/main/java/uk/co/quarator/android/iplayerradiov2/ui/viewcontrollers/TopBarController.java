/*
 * Keeps the state of the top bar and pushes it to a TopBarView whenever one is attached. That
 * state is which title or logo it shows, which navigation button mode it uses and whether it is
 * expanded. Every public show method records its mode in fields first and touches the view only
 * when one is bound, so calls made before inflation are not lost. bindView replays the stored
 * content, nav mode and expansion in that order. Station, programme and collection content is
 * resolved asynchronously through service tasks on the shared task queue. The station and
 * programme tasks' doWhile conditions compare the id they started with against the current fields.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.BaseDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.image.BitmapHolder;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationImageType;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.tasks.TaskQueue;
import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.TopBarView;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.BaseViewController;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;

public final class TopBarController extends BaseViewController
{
    /**
     * Task queue handed to every service task this controller creates; it comes from the
     * dependencies' config provider.
     */
    private final TaskQueue       taskContext;
    private final StationsServices  stationsServices;
    private final ProgrammeServices programmeServices;
    private final CollectionServices    collectionServices;

    /**
     * Kept so it can be handed to a view bound later; it stays null until setTopBarListener is
     * called.
     */
    private TopBarView.TopBarListener topBarListener;
    /**
     * Last requested content; it starts as the app logo, so a view bound before any show call
     * displays the logo.
     */
    private TopBarContent contentMode = TopBarContent.APP_LOGO;
    /**
     * Last requested nav button mode, replayed by applyNavMode on bind; defaults to showing both
     * the nav button and search.
     */
    private NavButtonMode navMode = NavButtonMode.NAV_BUTTON_AND_SEARCH_VISIBLE;
    /**
     * Ids behind STATION_LOGO mode. applyStationContent checks the station first, then the
     * programme, then the collection, so a stationId set later takes priority on the next bind.
     */
    private StationId           stationId;
    private ProgrammeId         programmeId;
    private CollectionId        collectionId;
    /**
     * Stored so CATEGORIES mode can be reapplied with the same query when a view is bound.
     */
    private String              categoryQuery;
    /**
     * Chooses the dark theme (true) or the light theme (false); it defaults to false.
     */
    private boolean             topBarExpanded;

    /**
     * One value per kind of title the bar can show; STATION_LOGO covers station, programme and
     * collection content alike.
     */
    private enum TopBarContent {
        HIGHLIGHTS,
        MY_RADIO,
        INFORMATION,
        STATION_LOGO,
        APP_LOGO,
        HIDDEN,
        SEARCH,
        CATEGORIES,
        PG_SETUP,
        SETTINGS, CLOCK, ALARM_SETTINGS, SLEEP_TIMER, SCHEDULE, DOWNLOADS, DOWNLOAD_SETTINGS, PLAYQUEUE
    }

    private enum NavButtonMode {
        NAV_BUTTON_AND_SEARCH_VISIBLE,
        NAV_BUTTON_VISIBLE_WITHOUT_SEARCH,
        CLOSE_VISIBLE
    }

    @Override
    public void onViewInflated(Object view) {
        bindView((TopBarView) view);
    }
    
    public TopBarController(Dependencies dependencies) {
        super(dependencies);
        this.stationsServices = dependencies.getModelServices().getStationsServices();
        this.programmeServices = dependencies.getModelServices().getProgrammeServices();
        this.collectionServices = dependencies.getModelServices().getCollectionServices();
        this.taskContext = dependencies.getConfigProvider();
    }
    
    /**
     * The listener is stored even when no view is bound, so bindView can attach it on inflation.
     */
    public void setTopBarListener(TopBarView.TopBarListener topBarListener) {
        this.topBarListener = topBarListener;
        if (hasView()) {
            ((TopBarView) getView()).setTopBarListener(topBarListener);
        }
    }

    public void showNavButtonAndSearch() {
        navMode = NavButtonMode.NAV_BUTTON_AND_SEARCH_VISIBLE;
        if (hasView())
            ((TopBarView) getView()).showMenuAndSearch();
    }

    public void showNavButtonOnly() {
        navMode = NavButtonMode.NAV_BUTTON_VISIBLE_WITHOUT_SEARCH;
        if (hasView())
            ((TopBarView) getView()).showMenu();
    }

    public void showCloseButton() {
        navMode = NavButtonMode.CLOSE_VISIBLE;
        if (hasView())
            ((TopBarView) getView()).showCloseButton();
    }
    
    /**
     * The flag is set before the view check so a later bindView still applies the dark theme.
     */
    public void expandTopBar() {
        topBarExpanded = true;
        if (hasView()) {
            ((TopBarView) getView()).setDarkTheme();
        }
    }

    public void collapseTopBar() {
        topBarExpanded = false;
        if (hasView()) {
            ((TopBarView) getView()).setLightTheme();
        }
    }
    
    /**
     * super.onViewInflated must run first so hasView() is true inside the apply methods. Those
     * methods replay the stored state by calling the public show methods again, which reassign the
     * same values and now update the view.
     */
    public void bindView(TopBarView topBarView)
    {
        super.onViewInflated(topBarView);
        ((TopBarView) getView()).setTopBarListener(topBarListener);
        applyContentMode();
        applyNavMode();
        applyTopBarExpansion();
    }

    /**
     * Calls back into the public methods, which reassign the same flag value and set the matching
     * theme.
     */
    private void applyTopBarExpansion() {
        if (topBarExpanded) {
            expandTopBar();
        } else {
            collapseTopBar();
        }
    }

    private void applyNavMode() {
        switch (navMode) {
        case NAV_BUTTON_AND_SEARCH_VISIBLE:
            showNavButtonAndSearch();
            break;
        case NAV_BUTTON_VISIBLE_WITHOUT_SEARCH:
            showNavButtonOnly();
            break;
        case CLOSE_VISIBLE:
            showCloseButton();
            break;
        }
    }

    /**
     * Most cases call the same public methods external callers use, so contentMode is reassigned
     * its current value and the view is updated. STATION_LOGO instead goes through
     * applyStationContent, which decides which id to load.
     */
    private void applyContentMode() {
        switch (contentMode) {
        case APP_LOGO:
            showAppLogo();
            break;
        case HIGHLIGHTS:
            showHighlights();
            break;
        case MY_RADIO:
            showMyRadio();
            break;
        case STATION_LOGO:
            applyStationContent();
            break;
        case HIDDEN:
            showHidden();
            break;
        case INFORMATION:
            showInformation();
            break;
        case SEARCH:
            showSearch();
            break;
        case CATEGORIES:
            showCategories(categoryQuery);
            break;
        case SETTINGS:
            showSettings();
            break;
        case DOWNLOAD_SETTINGS:
            showDownloadSettings();
            break;
        case PG_SETUP:
            showPgSetup();
            break;
        case CLOCK:
            showClock();
            break;
        case ALARM_SETTINGS:
            showAlarmSettings();
            break;
        case SLEEP_TIMER:
            showSleepTimer();
            break;
        case SCHEDULE:
            showSchedule();
            break;
        case DOWNLOADS:
            showDownloads();
            break;
        }
    }

    /**
     * The priority is station, then programme, then collection; with none of them set, the bar is
     * left as it is.
     */
    private void applyStationContent() {
        if (hasStationId()) {
            loadStationName();
            loadStationImage();
        } else if (hasProgrammeId()) {
            showProgrammeLogo(contentMode, programmeId);
        } else if (hasCollectionId()) {
            loadCollectionStations(collectionId);
        }

    }

    private boolean hasProgrammeId() {
        return programmeId != null;
    }

    private boolean hasCollectionId() {
        return collectionId != null;
    }

    private boolean hasStationId() {
        return stationId != null;
    }

    public void showAppLogo() {
        contentMode = TopBarContent.APP_LOGO;
        if(hasView()) ((TopBarView) getView()).showLogo();
    }
    
    /**
     * Leaves programmeId and collectionId in place; the station still wins on rebind because it is
     * checked first.
     */
    public void showStation(final StationId stationId) {
        this.contentMode = TopBarContent.STATION_LOGO;
        this.stationId = stationId;
        if (hasView()) {
            loadStationName();
            loadStationImage();
        }
    }

    private void loadStationName() {
        // The id is copied so the doWhile condition can compare the id this task started for with
        // the field at callback time. If showStation(B) is called while A's name is loading,
        // isShowingStation(A) is false.
        final StationId stationId = this.stationId;
        stationsServices.createStationTask(stationId, taskContext)
        .whenFinished(new ServiceTask.WhenFinished<Station>() {

            @Override
            public void whenFinished(Station model) {
            	setMainIconDescription(model);
            }

            public void setMainIconDescription(Station model) {
                ((TopBarView) getView()).setMainIconDescription(model.getShortTitle());
            }
        })
            .doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return hasView() && isShowingStation(stationId);
                }
            })
            .start();
    }
    
    /**
     * Clears stationId so applyStationContent reaches the programme branch. collectionId is kept,
     * but it is only consulted when both other ids are null.
     */
    public void showProgrammeId(final ProgrammeId programmeId)
    {
        this.contentMode = TopBarContent.STATION_LOGO;
        stationId = null;
        this.programmeId = programmeId;
        if (hasView()) {
            showProgrammeLogo(contentMode, this.programmeId);
        }
    }

    /**
     * Clears the station and programme ids so a rebind falls through to the collection branch.
     */
    public void showCollection(final CollectionId collectionId)
    {
        this.collectionId = collectionId;
        this.contentMode = TopBarContent.STATION_LOGO;
        stationId = null;
        programmeId = null;
        if (hasView()) {
            loadCollectionStations(collectionId);
        }
    }

    /**
     * Resolves the collection to station ids, then walks the full station list on the UI thread
     * and calls showStation for each station whose id is in that list. With collection ids [B, C]
     * and stations [A, B, C], showStation(B) runs and then showStation(C), so C ends up current.
     * With no match, the content is left unchanged.
     */
    private void loadCollectionStations(final CollectionId collectionId) {
        collectionServices.createStationsForCollectionTask(collectionId, taskContext)
            .whenFinished(new ServiceTask.WhenFinished<List<StationId>>() {

                @Override
                public void whenFinished(List<StationId> stationIds) {
                    onStationsLoaded(stationIds);
                }

                public void onStationsLoaded(List<StationId> stationIds) {
                    try {
                        for (Station station : stationsServices.getStationsOnUiThread().getStations())
                        {
                            for (StationId stationId : stationIds) {
                                if (station.getId().equals(stationId)) {
                                    showStation(station.getId());
                                }
                            }
                        }
                    } catch (BaseDataException e) {
                        // A failure reading the station list is only printed, and the bar keeps
                        // what it showed before.
                        e.printStackTrace();
                    }
                }

            })
            .onException(new ServiceTask.OnException() {

                @Override
                public void onException(Exception exception) {
                    // Unlike the programme and image failure paths, this one resets contentMode to
                    // APP_LOGO, so a rebind does not try the collection again.
                    showAppLogo();
                }

            })
            .doWhile(new ServiceTask.Condition() {

                @Override
                public boolean isTrue() {
                    // Only requires a bound view; it does not check whether the collection is
                    // still the current content.
                    return hasView();
                }

            })
            .start();
    }


    /**
     * Uses the programme already held on the UI thread when there is one. Otherwise it blanks the
     * title and icon while the programme is fetched.
     */
    private void showProgrammeLogo(final TopBarContent programmeMode, final ProgrammeId programmeId) {
        Programme programme = programmeServices.getProgrammeOnUIThread(programmeId);
        if (programme != null) {
            showProgramme(programme);
        } else {
            ((TopBarView) getView()).hideTitleAndIcon();
            loadProgramme(programmeMode, programmeId);
        }
    }

    /**
     * The doWhile condition requires the captured id and mode to still match the current fields.
     * Switching to another programme or another content mode during the load makes it false.
     */
    private void loadProgramme(final TopBarContent programmeMode, final ProgrammeId programmeId) {
        programmeServices.createProgrammeTask(this.programmeId, taskContext)
        .whenFinished(new ServiceTask.WhenFinished<Programme>() {
            @Override
            public void whenFinished(Programme programme) {
                onProgrammeLoaded(programme);
            }

            public void onProgrammeLoaded(Programme programme) {
                showProgramme(programme);
            }
        })
            .onException(new ServiceTask.OnException() {
                // Shows the logo directly on the view without changing contentMode, so a later
                // bindView tries the programme again.
                @Override
                public void onException(Exception exception) {
                    ((TopBarView) getView()).showLogo();
                }
            })
            .doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return hasView() && programmeId.equals(TopBarController.this.programmeId) && programmeMode.equals(contentMode);
                }
            })
            .start();
    }

    /**
     * A programme with a station is shown as that station, which sets stationId. A programme
     * without one falls back to app logo mode.
     */
    private void showProgramme(Programme programme) {
        if (programme.hasStationId()) {
            showStation(programme.getStationId());
        } else {
            showAppLogo();
        }
    }

    private void loadStationImage()
    {
        final StationId stationId = this.stationId;
        // Requests the rectangular station image; its callbacks are guarded by the same
        // captured-id check as loadStationName.
        stationsServices.createStationImageTask(StationImageType.RECTANGULAR, this.stationId, taskContext)
        .whenFinished(new ServiceTask.WhenFinished<BitmapHolder>() {
            @Override
            public void whenFinished(BitmapHolder bitmapHolder) {
                setMainIcon(bitmapHolder);
            }

            public void setMainIcon(BitmapHolder bitmapHolder) {
                ((TopBarView) getView()).setMainIcon(bitmapHolder.getBitmap());
            }
        })
            .doWhile(new ServiceTask.Condition() {
                @Override
                public boolean isTrue() {
                    return hasView() && isShowingStation(stationId);
                }
            })
            .onException(new ServiceTask.OnException() {
                // contentMode stays STATION_LOGO here, so a rebind requests the image again.
                @Override
                public void onException(Exception exception) {
                    ((TopBarView) getView()).showLogo();
                }
            })
            .start();
    }

    /**
     * True only in STATION_LOGO mode with an equal stationId; the argument must not be null, since
     * equals is called on it.
     */
    private boolean isShowingStation(final StationId stationId) {
        return contentMode == TopBarContent.STATION_LOGO && stationId.equals(this.stationId);
    }
    
    /**
     * The title methods from here on share one pattern: record the mode, then update the view only
     * if one is bound.
     */
    public void showHighlights() {
        contentMode = TopBarContent.HIGHLIGHTS;
        if(hasView()) ((TopBarView) getView()).showHighlightsTitle();
    }

    public void showMyRadio() {
        contentMode = TopBarContent.MY_RADIO;
        if(hasView()) ((TopBarView) getView()).showMyRadioTitle();
    }

    public void showSearch() {
        contentMode = TopBarContent.SEARCH;
        if(hasView()) ((TopBarView) getView()).showSearchTitle();
    }

    public void showInformation() {
        contentMode = TopBarContent.INFORMATION;
        if(hasView()) ((TopBarView) getView()).showInformationTitle();
    }

    /**
     * The query is stored so applyContentMode can pass it back in on the next bind.
     */
    public void showCategories(String categoryQuery) {
        this.contentMode = TopBarContent.CATEGORIES;
        this.categoryQuery = categoryQuery;
        if(hasView()) ((TopBarView) getView()).setTitleCategoriesSearch(categoryQuery);
    }

    public void showSettings() {
        contentMode = TopBarContent.SETTINGS;
        if (hasView()) ((TopBarView) getView()).showSettingsTitle();
    }

    public void showClock() {
        contentMode = TopBarContent.CLOCK;
        if (hasView()) ((TopBarView) getView()).showClockTitle();
    }

    public void showAlarmSettings() {
        contentMode = TopBarContent.ALARM_SETTINGS;
        if (hasView()) ((TopBarView) getView()).showAlarmTitle();
    }

    public void showSleepTimer() {
        contentMode = TopBarContent.SLEEP_TIMER;
        if (hasView()) ((TopBarView) getView()).showSleepTimerTitle();
    }

    public void showDownloadSettings() {
        contentMode = TopBarContent.DOWNLOAD_SETTINGS;
        if (hasView()) ((TopBarView) getView()).showDownloadSettingsTitle();
    }

    public void showPgSetup() {
        contentMode = TopBarContent.PG_SETUP;
        if(hasView()) ((TopBarView) getView()).showSetupTitle();
    }

    public void showSchedule() {
        contentMode = TopBarContent.SCHEDULE;
        if(hasView()) ((TopBarView) getView()).showScheduleTitle();
    }

    public void showDownloads() {
        contentMode = TopBarContent.DOWNLOADS;
        if(hasView()) ((TopBarView) getView()).showDownloadsTitle();
    }

    /**
     * The mode is kept as HIDDEN so a newly bound view is blanked too.
     */
    public void showHidden() {
        this.contentMode = TopBarContent.HIDDEN;
        if(hasView()) ((TopBarView) getView()).hideTitleAndIcon();
    }
}
