/*
 * Shows the favourite tracks held by the favourite tracks service and lets the user clear or share
 * them. Setup needs three things that can arrive in any order: the task queue handler, the bound
 * service and the created views. Each arrival calls attemptSetup, which reads all tracks from the
 * service and builds a new adapter only when all three are present. Clearing asks for
 * confirmation, deletes on a background thread behind a progress dialog, then finishes the
 * activity. Sharing builds a dated subject and a text listing the tracks, and offers them through
 * a chooser sorted by app label.
 */
package uk.co.quarator.android.iplayerradio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.dataaccess.favourites.FavouriteTracksService;
import uk.co.quarator.android.iplayerradio.dialogfragments.CustomAlertDialogFragment;
import uk.co.quarator.android.iplayerradio.model.tracklist.Tracklist.SegmentEvent;
import uk.co.quarator.android.iplayerradio.stats.StatsManager;
import uk.co.quarator.android.iplayerradio.util.Log;

public class FavouriteTracksFragment extends Fragment {

    public static final String TAG = FavouriteTracksFragment.class.getCanonicalName();

    /**
     * Tag under which both the confirmation dialog and the progress dialog are shown.
     */
    private static final String DIALOG_PROGRESS_TAG = "dialog";

    private ModelProviderBgTaskQueueHandler mBackgroundTaskQueueHandler;

    private FavouriteTracksAdapter mFavouriteTracksAdapter;

    private FavouriteTracksService mFavouriteTracksService;

    /**
     * Null before onViewCreated and after onDestroyView; setup is skipped while it is null.
     */
    private ViewReferences mViewRefs = null;

    private static class ViewReferences {
        public ListView listView;
        public View clear;
        public View share;
    }

    private StatsManager mStatsManager;
    /**
     * The list last read from the service. Sharing uses it and returns early when it is null or
     * empty.
     */
    private List<SegmentEvent> mTracks;

    public void setTaskHandler(ModelProviderBgTaskQueueHandler mFragmentTaskHandler) {
        mBackgroundTaskQueueHandler = mFragmentTaskHandler;
        // Setup may run at once if the service and the views are already present.
        attemptSetup();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onFavouriteTracksServiceBound(FavouriteTracksService favouriteTracksService) {
        mFavouriteTracksService = favouriteTracksService;
        attemptSetup();
    }

    public void onFavouriteTracksDataSourceUnBound() {
        // Setup does not run again until the service is bound anew. The tracks and adapter already
        // loaded are kept.
        mFavouriteTracksService = null;
    }

    private List<SegmentEvent> getTracksFromDatabase() {
        // Needs a bound service. It is only called from setup, which attemptSetup guards.
        return mFavouriteTracksService.getAllSegmentEvents();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads from the service each time the fragment starts, provided all three parts are
        // ready.
        attemptSetup();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favouritetracks_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewRefs = new ViewReferences();

        mViewRefs.listView = (ListView) view.findViewById(R.id.list_view);
        // Setup only runs while views exist, so an adapter found here comes from an earlier view
        // lifetime and is attached again.
        if (mFavouriteTracksAdapter != null) {
            mViewRefs.listView.setAdapter(mFavouriteTracksAdapter);
        }

        mViewRefs.clear = view.findViewById(R.id.clear);
        mViewRefs.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearTracklistButtonClicked();
            }
        });

        mViewRefs.share = view.findViewById(R.id.share);
        mViewRefs.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareTrackButtonClicked();
            }
        });

        // Runs setup now if the handler and the service arrived before the views.
        attemptSetup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view references gone, attemptSetup waits until a new view is created.
        mViewRefs = null;

        if (mFavouriteTracksAdapter != null) {
            mFavouriteTracksAdapter.clear();

        }

    }

    protected void onClearTracklistButtonClicked() {
        Log.d(TAG, "Clear tracklist clicked");
        final Context context = getActivity().getApplicationContext();
        String title = context.getString(R.string.clear_favourites);
        String message = context.getString(R.string.clear_fav_list_message);

        CustomAlertDialogFragment frag = new CustomAlertDialogFragment();
        frag.getBuilder()
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getString(R.string.alert_dialog_continue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteTracks();
                        // Looks up the fragment shown under the shared dialog tag and removes it.
                        Fragment f = getFragmentManager().findFragmentByTag(DIALOG_PROGRESS_TAG);
                        getFragmentManager().beginTransaction().remove(f).commit();

                        //Add the stats tracking
                        final String counterName = context.getString(R.string.radio_favouritetracks_page);
                        final String actionType  = context.getString(R.string.action_click);
                        final String actionName  = context.getString(R.string.click_clear_old_favourites);
                        mStatsManager.trackUserAction(counterName, actionType, actionName);
                    }
                })
                .setNegativeButton(getString(R.string.alert_dialog_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment f = getFragmentManager().findFragmentByTag(DIALOG_PROGRESS_TAG);
                        getFragmentManager().beginTransaction().remove(f).commit();
                    }
                });

        // Shown under the shared tag so that the button handlers can find it and remove it.
        frag.show(getFragmentManager(), DIALOG_PROGRESS_TAG);
    }

    private void deleteTracks() {

        //Delete on a background thread while a progress dialog is shown, then close the activity
        AsyncTask<Void, Void, Void> deleteTracksFromFavouritesTask = new AsyncTask<Void, Void, Void>() {
            // Created in onPreExecute on the UI thread and dismissed in onPostExecute.
            ProgressDialogFragment progressDialogFragment;

            @Override
            protected void onPreExecute() {
                progressDialogFragment = new ProgressDialogFragment();
                // Not cancelable, so the user has to wait until the delete has finished.
                progressDialogFragment.setCancelable(false);
                progressDialogFragment.show(getFragmentManager(), DIALOG_PROGRESS_TAG);
            }

            @Override
            protected Void doInBackground(Void... params)
            {
                deleteTracksFromFavourites();
                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                if (progressDialogFragment != null) {
                    // dismissAllowingStateLoss lets the dialog close even after the fragment state
                    // has been saved.
                    progressDialogFragment.dismissAllowingStateLoss();
                }
                // The fragment may be detached by the time the delete finishes. The activity is
                // given a result and finished only while it is still attached.
                if (getActivity() != null) {
                    getActivity().setResult(15);
                    getActivity().finish();
                }

            }
        };

        // Runs on the shared thread pool rather than the serial executor, so it does not wait
        // behind other AsyncTasks.
        deleteTracksFromFavouritesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    private void deleteTracksFromFavourites() {
        try {
            mFavouriteTracksService.deleteAll();
        } catch (NullPointerException e) {
            Log.e(TAG, "mFavouriteTracksDataSource is null", e);
        }
    }

    public void onShareTrackButtonClicked() {
        Log.d(TAG, "Share track clicked");
        Context context = getActivity();

        //Add stats tracking
        final String counterName = context.getString(R.string.radio_favouritetracks_page);
        final String actionType  = context.getString(R.string.action_click);
        final String actionName  = context.getString(R.string.click_share_old_favourites);
        // The click is recorded before the empty-list check, so it is counted even when nothing
        // gets shared.
        mStatsManager.trackUserAction(counterName, actionType, actionName);

        Calendar cal = GregorianCalendar.getInstance();
        // Pattern gives a two-digit day and month followed by a four-digit year, separated by
        // hyphens.
        SimpleDateFormat dateFromater = new SimpleDateFormat("dd-MM-yyyy");
        
        String subject = context.getString(R.string.favourite_title, dateFromater.format(cal.getTime()));
        // createShareMessage throws if mTracks is null or empty, so with no loaded track nothing
        // is shared.
        if (mTracks == null || mTracks.isEmpty()) {
            return;
        }
        String message = createShareMessage(mTracks);


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		
		PackageManager pm = getActivity().getPackageManager();
	    
		final ArrayList<Intent> targetedShareIntents = new ArrayList<Intent>();

        // Lists every activity that can receive a plain-text ACTION_SEND intent.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

        // Sorted by application label, ignoring case, so the targets appear in alphabetical order.
        Collections.sort(resInfo, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo lhs, ResolveInfo rhs) {
                String lhsTitle = (String) pm.getApplicationLabel(lhs.activityInfo.applicationInfo);
                String rhsTitle = (String) pm.getApplicationLabel(rhs.activityInfo.applicationInfo);
                return lhsTitle.compareToIgnoreCase(rhsTitle);
            }
        });

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");

                // Packages whose name contains this substring get no intent, so they are left out
                // of the chooser.
                if (!packageName.contains("facebook")) {
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                    targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                    // Each intent is pinned to one package, so the chooser shows exactly the apps
                    // kept above.
                    targetedShareIntent.setPackage(packageName);
                    targetedShareIntents.add(targetedShareIntent);
                }
            }

            // If every app was filtered out the list is empty and there is nothing to share to.
            int lastIndex = targetedShareIntents.size() - 1;
            if (lastIndex < 0) {
                return;
            }
            // The last kept intent becomes the chooser's main target, and the rest go into
            // EXTRA_INITIAL_INTENTS. It is removed from the list so it is not shown twice. For
            // example, with apps A, B and C, C is the target and A and B are the initial intents.
            Intent chooserIntent = Intent.createChooser(targetedShareIntents.get(lastIndex), getActivity().getText(R.string.share));

            targetedShareIntents.remove(lastIndex);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
            startActivity(chooserIntent);
        }
        // Logged whether or not a chooser was started.
        Log.d(TAG, "Share Message: " + message);
    }

    public static class ProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Shows an indeterminate spinner with an empty title.
            return ProgressDialog.show(getActivity(), "", "Deleting from favourites", true);
        }
    }

    private String createShareMessage(List<SegmentEvent> tracks) throws IllegalArgumentException {
        String share_message;
        if (tracks == null) {
            throw new IllegalArgumentException("tracks must not be null: " + tracks);
        }

        if (tracks.size() < 1) {
            throw new IllegalArgumentException("tracks size must not be less than 1: " + tracks.size());
        }

        // One track uses the single-track string. More tracks give one line each, joined by
        // newlines, followed by a newline and the closing string. For two tracks the text is line
        // one, newline, line two, newline, closing string.
        if (tracks.size() == 1) {
            //Single track
            SegmentEvent track = tracks.get(0);
            share_message = getActivity().getString(R.string.share_single_track, track.getArtistName(), track.getTrackName());
        } else {
            final StringBuilder builder = new StringBuilder();

            final String newLine = "\n";

            boolean first = true;
            for (SegmentEvent track : tracks) {
                if (first)
                    first = false;
                else {
                    builder.append(newLine);
                }
                final String line = getActivity().getString(R.string.share_multiple_tracks_line, track.getArtistName(), track.getTrackName());
                builder.append(line);
            }
            builder.append(newLine);
            final String end = getActivity().getString(R.string.share_multiple_tracks_end);
            builder.append(end);

            share_message = builder.toString();
        }

        return share_message;
    }

    private void attemptSetup() {
        // All three must be present. Each arrival calls this method, so setup runs on whichever
        // arrives last and again whenever a later trigger finds all three present.
        if (mFavouriteTracksService != null && mViewRefs != null && mBackgroundTaskQueueHandler != null) {
            setup();
        }
    }

    private void setup() {
        mStatsManager = StatsManager.getInstance(getActivity().getApplicationContext());

        // Each setup reads the tracks again and replaces the adapter rather than updating the old
        // one.
        mTracks = getTracksFromDatabase();
        mFavouriteTracksAdapter = new FavouriteTracksAdapter(mTracks, mBackgroundTaskQueueHandler, getActivity().getApplicationContext());

        if (mViewRefs != null) {
            mViewRefs.listView.setAdapter(mFavouriteTracksAdapter);
        }
    }
}
