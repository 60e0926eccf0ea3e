/*
 * Shows a fixed list of episodes handed over in its arguments, using the category_search layout
 * with the header and spinner hidden because nothing is fetched for the list itself. The rows are
 * drawn by PreviousEpisodesListAdapter, which gets both the host's task handler and this
 * fragment's own task queue. The host must call the setters before the view is created;
 * EpisodesForBrandActivity does this in onAttachFragment. When the view is created, the first
 * episode's title goes to the brand listener, and row clicks go to the episode listener.
 */
package uk.co.quarator.android.iplayerradio.categories;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.quarator.android.iplayerradio.OnEpisodeSelectedListener;
import uk.co.quarator.android.iplayerradio.PreviousEpisodesListAdapter;
import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.model.Episode;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.FragmentBase;
import uk.co.quarator.android.iplayerradio.nitroServicesCompat.TaskQueueFragmentHelper;
import uk.co.quarator.android.iplayerradio.util.Log;

@SuppressLint("ValidFragment")
public class EpisodesForBrandFragment extends FragmentBase
{
    protected static final String TAG = EpisodesForBrandFragment.class.getName();
    
    private ArrayList<Episode> mEpisodes;
    private OnEpisodeSelectedListener mOnEpisodeSelectedListener;
    private OnBrandSelectedListener mOnBrandSelectedListener;
    /**
     * Supplied by the host through setTaskHandler and passed to the list adapter in onViewCreated,
     * so it must be set before then.
     */
    private ModelProviderBgTaskQueueHandler mTaskHandler;
    private TaskQueueFragmentHelper mV2TaskHelper = new TaskQueueFragmentHelper(this);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args;
        // Saved state wins over the arguments; onSaveInstanceState writes the list back under the
        // same "episodes" key.
        if (savedInstanceState != null)
            args = savedInstanceState;
        else
            args = getArguments();
        mEpisodes = args.getParcelableArrayList("episodes");
        
        return inflater.inflate(R.layout.category_search, container, false);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("episodes", mEpisodes);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hide the header and the spinner
        ((TextView) view.findViewById(R.id.category_selected_header)).setVisibility(View.GONE);
        // The spinner is hidden because the whole list is already present.
        view.findViewById(R.id.category_search_spinner).setVisibility(View.GONE);
        
        // A missing or empty list shows the no-results text instead of a list.
        if (mEpisodes != null && mEpisodes.size() != 0) {
            if (mOnBrandSelectedListener != null) {
                // The first episode's title is reported as the brand title, so with episodes A and
                // B, A's title is sent.
                mOnBrandSelectedListener.onBrandSelected(mEpisodes.get(0).getTitle());
            }
            final PreviousEpisodesListAdapter previousEpisodesListAdapter = new PreviousEpisodesListAdapter(getActivity(), mEpisodes, mTaskHandler, mV2TaskHelper.getTaskQueue());
            
            ListView listView = (ListView) view.findViewById(R.id.category_search_list);
            listView.setAdapter(previousEpisodesListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Episode episode = previousEpisodesListAdapter.getItem(position);
                    Log.d(TAG, "selected episode id: " + episode.getId());
                    // The episode id and title come from the adapter item at the clicked position,
                    // and null is passed for the availability date.
                    mOnEpisodeSelectedListener.onEpisodeSelected(episode.getId(), episode.getTitle(), null);
                }
            });

        } else {
            ((TextView) view.findViewById(R.id.category_search_no_results)).setText(R.string.no_results_for_category);
        }
        
    }
    
    public void setOnEpisodeSelectedListener(OnEpisodeSelectedListener mOnEpisodeSelectedListener)
    {
        this.mOnEpisodeSelectedListener = mOnEpisodeSelectedListener;
    }

    public void setOnBrandSelectedListener(OnBrandSelectedListener mOnBrandSelectedListener) {
        this.mOnBrandSelectedListener = mOnBrandSelectedListener;
    }
    
    /**
     * Must be called before onViewCreated, where the handler is given to the adapter.
     */
    public void setTaskHandler(ModelProviderBgTaskQueueHandler taskHandler) {
        mTaskHandler = taskHandler;
    }
    
    public static interface OnBrandSelectedListener {
        void onBrandSelected(String title);
    }
}
