/*
 * Decides where a deep link should go and reports the decision as a message. On every onStart it
 * parses the host activity's intent with DeepLinkInfo. It then resolves a deep-link id through
 * DeepLinkRouter, a station key through StationDeepLinkRouter, or a search query, otherwise
 * reporting an error. The routers call back through the loader methods, which build service tasks
 * on this fragment's task queue. They also call the show methods, which wrap the target together
 * with the saved referrer and popup flag into one of the nested message types and pass it to
 * handle.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradiov2.lookup.ModelServicesLookup;
import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.model.Station;
import uk.co.quarator.android.iplayerradiov2.model.StationsList;
import uk.co.quarator.android.iplayerradiov2.model.collections.Collection;
import uk.co.quarator.android.iplayerradiov2.model.ids.CollectionId;
import uk.co.quarator.android.iplayerradiov2.model.ids.DeepLinkId;
import uk.co.quarator.android.iplayerradiov2.model.ids.ProgrammeId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationId;
import uk.co.quarator.android.iplayerradiov2.model.ids.StationKey;
import uk.co.quarator.android.iplayerradiov2.modelServices.ModelServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;
import uk.co.quarator.android.iplayerradiov2.modelServices.collections.CollectionServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.programme.ProgrammeServices;
import uk.co.quarator.android.iplayerradiov2.modelServices.stations.StationsServices;
import uk.co.quarator.android.iplayerradiov2.ui.Message.BaseMessage;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.modal.BaseFragment;
import uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.playback.ComponentController;

public class DeepLinkReceiverFragment extends BaseFragment implements DeepLinkRouter.DeepLinkNavigator,
        DeepLinkRouter.ContentLoader, StationDeepLinkRouter.StationNavigator,
        StationDeepLinkRouter.StationsListProvider {

    private static final String TAG = DeepLinkReceiverFragment.class.getCanonicalName();
    /**
     * Supplies the task queue for each of the four loader methods.
     */
    private final ComponentController binder = new ComponentController(this, this);
    private ProgrammeServices programmeServices;
    private StationsServices stationsServices;
    private CollectionServices collectionServices;
    /**
     * These three fields are copied from DeepLinkInfo in handleIntent and read by every show
     * method. Router callbacks therefore carry the values of the intent handled most recently.
     */
    private String referrer;
    private String uriString;
    private boolean suppressPopups;

    /**
     * Given to both routers; it reports whether the fragment still has an activity.
     */
    private ServiceTask.Condition activityCondition = new ServiceTask.Condition() {
        @Override
        public boolean isTrue() {
            return getActivity() != null;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_deep_link_receiver, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Runs on each start, so a restarted fragment parses and routes the same intent again.
        super.onStart();
        Intent intent = getActivity().getIntent();
        handleIntent(intent.getData(), intent.getAction(), intent.getExtras());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Services are resolved on attach so they exist before onStart builds tasks from them.
        ModelServices modelServices = ModelServicesLookup.resolveModelServices(getActivity());
        stationsServices = modelServices.getStationsServices();
        programmeServices = modelServices.getProgrammeServices();
        collectionServices = modelServices.getCollectionServices();
    }

    private void handleIntent(Uri uri, String action, Bundle extras) {
        DeepLinkInfo info = new DeepLinkInfo(uri, action, extras);
        referrer = info.getReferrer();
        uriString = info.getUriString();
        suppressPopups = info.isSuppressPopups();
        // The checks run in order: deep-link id, then station key, then query. A URI that matches
        // neither pattern leaves query null as well, so it ends in showError.
        if (info.hasDeepLinkId()) {
            resolveDeepLink(info.getDeepLinkId());
        } else if (info.hasStationKey()) {
            resolveStation(info.getStationKey());
        } else if (info.hasQuery()) {
            openUrl(info.getQuery());
        } else {
            showError();
        }
    }

    private void openUrl(String query) {
        showError();
        handle(new UrlMessage(query));
    }

    private void resolveStation(StationKey stationKey) {
        // A new router is built per call, with this fragment acting as both navigator and
        // stations-list provider.
        StationDeepLinkRouter router = new StationDeepLinkRouter(activityCondition, this, this);
        router.resolveStation(stationKey);
    }

    public void resolveDeepLink(DeepLinkId deepLinkId) {
        // A new router is built per call, with this fragment acting as both navigator and content
        // loader.
        DeepLinkRouter router = new DeepLinkRouter(activityCondition, this, this);
        router.open(deepLinkId);
    }

    @Override
    public ServiceTask<StationsList> loadStations() {
        // Each loader builds its task from the matching service on binder's task queue.
        return stationsServices.createStationsTask(binder.getTaskQueue());
    }

    @Override
    public ServiceTask<Programme> loadProgramme(ProgrammeId programmeId) {
        return programmeServices.createProgrammeTask(programmeId, binder.getTaskQueue());
    }

    @Override
    public ServiceTask<Station> loadStation(StationId stationId) {
        return stationsServices.createStationTask(stationId, binder.getTaskQueue());
    }

    @Override
    public ServiceTask<Collection> loadCollection(CollectionId collectionId) {
        return collectionServices.createCollectionTask(collectionId, binder.getTaskQueue());
    }


    @Override
    public void showClip(ProgrammeId programmeId) {
        // The referrer and suppressPopups values here are those saved by the last handleIntent,
        // which holds for every show method below.
        handle(new ProgrammeMessage(programmeId, referrer, suppressPopups));
    }

    @Override
    public void showEpisode(ProgrammeId programmeId) {
        handle(new ProgrammeSelectionMessage(programmeId, referrer, suppressPopups));
    }

    @Override
    public void showCollection(CollectionId collectionId) {
        handle(new CollectionMessage(collectionId, referrer, suppressPopups));
    }

    @Override
    public void showError() {
        handle(new FallbackMessage(referrer, "", suppressPopups));
    }

    @Override
    public void showNotFound() {
        // showNotFound and showNotFound2 build the same fallback message containing the link's URI
        // string. showError passes an empty string in that position.
        handle(new FallbackMessage(referrer, uriString, suppressPopups));
    }

    @Override
    public void showNotFound2() {
        handle(new FallbackMessage(referrer, uriString, suppressPopups));
    }

    @Override
    public void showBrand(ProgrammeId programmeId) {
        handle(new ProgrammeAutoplayMessage(programmeId, referrer, suppressPopups));
    }

    @Override
    public void showStation(StationId stationId) {
        handle(new StationMessage(stationId, referrer, suppressPopups));
    }

    /**
     * Sent by showClip. The activity opens a clip view from it. Like the other non-static message
     * types, it keeps a reference to the enclosing fragment.
     */
    final class ProgrammeMessage extends BaseMessage {
        private boolean suppressPopups;

        ProgrammeId getProgrammeId() {
            return programmeId;
        }

        private ProgrammeId programmeId;
        private String referrer;

        ProgrammeMessage(ProgrammeId programmeId, String referrer, boolean suppressPopups) {
            this.programmeId = programmeId;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        public String getReferrer() {
            return referrer;
        }

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Sent by showEpisode. The activity opens an episode view from it.
     */
    final class ProgrammeSelectionMessage extends BaseMessage {

        private boolean suppressPopups;

        ProgrammeId getProgrammeId() {
            return programmeId;
        }

        private ProgrammeId programmeId;
        private String referrer;

        ProgrammeSelectionMessage(ProgrammeId programmeId, String referrer, boolean suppressPopups) {
            this.programmeId = programmeId;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        public String getReferrer() {
            return referrer;
        }

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Sent by showError and the not-found methods. The activity opens the home view using its
     * title, referrer and popup flag.
     */
    final class FallbackMessage extends BaseMessage {
        public String getTitle() {
            return title;
        }

        public String getReferrer() {
            return referrer;
        }

        private boolean suppressPopups;

        public FallbackMessage(String title, String referrer, boolean suppressPopups) {
            this.title = title;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        private String title;
        private String referrer;

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Sent by showBrand. The activity opens a brand view from it.
     */
    final class ProgrammeAutoplayMessage extends BaseMessage {

        private boolean suppressPopups;

        ProgrammeId getProgrammeId() {
            return programmeId;
        }

        private ProgrammeId programmeId;
        private String referrer;

        ProgrammeAutoplayMessage(ProgrammeId programmeId, String referrer, boolean suppressPopups) {
            this.programmeId = programmeId;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        public String getReferrer() {
            return referrer;
        }

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Sent by showStation. The activity opens a station view from it.
     */
    final class StationMessage extends BaseMessage {
        private boolean suppressPopups;

        StationId getStationId() {
            return stationId;
        }

        private StationId stationId;
        private String referrer;

        StationMessage(StationId stationId, String referrer, boolean suppressPopups) {
            this.stationId = stationId;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        public String getReferrer() {
            return referrer;
        }

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Sent by showCollection. The activity opens a collection view from it.
     */
    public class CollectionMessage extends BaseMessage {
        private CollectionId collectionId;
        private String referrer;
        private boolean suppressPopups;

        CollectionMessage(CollectionId collectionId, String referrer, boolean suppressPopups) {
            this.collectionId = collectionId;
            this.referrer = referrer;
            this.suppressPopups = suppressPopups;
        }

        public CollectionId getCollectionId() {
            return collectionId;
        }

        public String getReferrer() {
            return referrer;
        }

        public boolean isSuppressPopups() {
            return suppressPopups;
        }
    }

    /**
     * Static and carrying only the query text, with no referrer or popup flag. The activity passes
     * the text to the playback engine's search.
     */
    public static class UrlMessage extends BaseMessage {
        private String url;

        public UrlMessage(String url) {
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }
}
