/*
 * Shows the favourites in a ListView whose rows can be checked for removal, and drives the removal
 * flow from selection through the fade and slide animations. The favourites list, image cache,
 * task handler and listeners are pushed in through setters, and these can arrive before or after
 * the view exists. The adapter is built when both the view and the list are present, and it shares
 * the list object held in mFavourites. The remove action matches checked row ids to favourites,
 * shows the spinner and asks the delete listener. That listener answers with onAllTlecsDeleted,
 * which fades out visible rows and then slides the list, or with onDeleteAllFailed.
 */
package uk.co.quarator.android.iplayerradio.favourites;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradio.R;
import uk.co.quarator.android.iplayerradio.dataaccess.backgroundtask.ModelProviderBgTaskQueueHandler;
import uk.co.quarator.android.iplayerradio.downloads.ListViewSlideHelper;
import uk.co.quarator.android.iplayerradio.model.favourites.Favourite;
import uk.co.quarator.android.iplayerradio.util.ImageCache;
import uk.co.quarator.android.iplayerradio.util.ListViewUtils;
import uk.co.quarator.android.iplayerradio.view.CheckableImageView;

public class FavouritesTlecListFragment extends Fragment implements FavouritesListUiController
{

    /**
     * Both values go to animators as milliseconds: the fade of deleted rows and the slide of the
     * remaining rows each take 400 ms.
     */
    private static final long MOVE_DURATION = 400;
    private static final int FADE_OUT_DURATION = 400;

    /**
     * Only read when the adapter is created, where it is passed to the adapter's constructor, so
     * it has to be set before the adapter is built to reach it.
     */
    private ModelProviderBgTaskQueueHandler mTaskHandler;
    private ImageCache mImageCache = null;

    /**
     * The same list object is handed to the adapter, and slideList removes deleted entries from it
     * in place, so the list passed to setFavourites is changed as well.
     */
    private List<Favourite> mFavourites;

    private ListView mListView;
    private TopLevelFavouritesListAdapter mListAdapter;
    private View mLoadingSpinner;

    private OnTlecSelectedListener mOnTlecSelectedListener;
    private AdapterView.OnItemClickListener mOnItemSelectedListener;
    private OnFavouriteDeleteListener mOnTlecDeletedListener;
    /**
     * Filled by setPendingDelete and consumed by onAllTlecsDeleted, which then gives this field a
     * new list instead of clearing it, because the old list is still referenced by the running
     * animation.
     */
    private List<Favourite> mFavouritesToDelete = new ArrayList<Favourite>();
    /**
     * Set when a slide is asked for while animating is true; onAnimationCompleted then runs one
     * more updateList.
     */
    private boolean updateRequestedDuringAnimate;
    private boolean animating;

    private ActionMode mActionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Built before the layout is inflated so that onViewCreated can attach it to the ListView.
        mOnItemSelectedListener = createOnItemSelectedListener();
        return inflater.inflate(R.layout.favourites_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        mLoadingSpinner = view.findViewById(R.id.loading_spinner_container);
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemSelectedListener);

        // Returning true consumes the long press so no item click follows; the press only toggles
        // the row's checked state.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
                return true;
            }
        });

        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Kept so that onAllTlecsDeleted can close the mode once the deletion has
                // finished.
                mActionMode = mode;
                getActivity().getMenuInflater().inflate(R.menu.favourites_modal, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // The title shows the number of checked rows; onItemCheckedStateChanged and
                // select-all call invalidate, so this runs again after each change.
                mode.setTitle(String.valueOf(mListView.getCheckedItemCount()));

                MenuItem selectAllMenuItem = null;
                for(int i = 0; i < menu.size(); i++)
                {
                    MenuItem menuItem = menu.getItem(i);
                    if(menuItem.getItemId() == R.id.action_select_all)
                    {
                        selectAllMenuItem = menuItem;
                    }
                }

                // Select-all is disabled once ListViewUtils.allEnabledChecked reports true for the
                // list.
                selectAllMenuItem.setEnabled(!ListViewUtils.allEnabledChecked(mListView));
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                boolean handled = false;
                switch (item.getItemId()) {
                    case R.id.action_remove:
                        handled = true;
                        // The checked ids are the adapter's stable ids, which are the hash codes
                        // of the tlec ids.
                        setPendingDelete(mListView.getCheckedItemIds());
                        break;
                    case R.id.action_select_all:
                        handled = true;
                        // Every row from 0 to getCount()-1 is checked, then invalidate reruns
                        // onPrepareActionMode so the count and the select-all item refresh.
                        for(int i = 0; i < mListView.getCount(); i++)
                        {
                            mListView.setItemChecked(i, true);
                        }
                        mode.invalidate();
                    default:
                        break;
                }
                return handled;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs when the mode ends, including through finish in onAllTlecsDeleted. It hides
                // the spinner and redraws the rows so their checkboxes match the cleared
                // selection.
                mLoadingSpinner.setVisibility(View.GONE);
                mActionMode = null;
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                mode.invalidate();
            }
        });

        // The list may have arrived before the view; if it did, the adapter is built now, and
        // otherwise setFavourites builds it later.
        if(hasFavourites())
        {
            createFavouitesAdapter();
            attachFavouritesAdapter();
        }
    }

    /**
     * Compares each favourite's tlec id hash code with every checked id. For example, a favourite
     * whose id hashes to 42 is queued when 42 is among the checked ids. A favourite is queued once
     * for each checked id that matches, and the ids go to the delete listener while the spinner
     * stays visible until that listener reports back.
     */
    private void setPendingDelete(long[] checkedItemIds)
    {
        mLoadingSpinner.setVisibility(View.VISIBLE);
        List<String> favouritesToDelete = new ArrayList<String>();
        for(Favourite favourite : mFavourites)
        {
            int urlHashCode = favourite.getTlecId().hashCode();
            for(long itemId : checkedItemIds)
            {
                if(itemId == urlHashCode)
                {
                    favouritesToDelete.add(favourite.getTlecId());
                    mFavouritesToDelete.add(favourite);
                }
            }
        }
        removeFavourites(favouritesToDelete);
    }

    private void removeFavourites(List<String> favouritesToRemove)
    {
        // setOnTlecDeletedListener must have been called before a removal is requested, since the
        // listener is called without a null check.
        mOnTlecDeletedListener.onFavouritesDeleteRequested(favouritesToRemove);
    }

    private void attachFavouritesAdapter()
    {
        mListView.setAdapter(mListAdapter);
    }

    private void createFavouitesAdapter()
    {
        // Takes whatever task handler and image cache are set at this moment.
        mListAdapter = new TopLevelFavouritesListAdapter(getActivity(), mTaskHandler);
        mListAdapter.setFavourites(mFavourites);
        mListAdapter.setImageCache(mImageCache);
        // A tap on the row's checkbox toggles the row's checked state in the same way as a long
        // press.
        mListAdapter.setOnCheckboxCheckChangedListener(new CheckableImageView.OnCheckboxCheckedListener()
        {
            @Override
            public void onCheckChanged(int position) {
                mListView.setItemChecked(position, !mListView.isItemChecked(position));
            }
        });
    }

    private boolean hasFavourites()
    {
        return mFavourites != null;
    }

    @Override
    public void setOnTlecSelectedListener(OnTlecSelectedListener onTlecSelectedListener)
    {
        mOnTlecSelectedListener = onTlecSelectedListener;
    }

    @Override
    public void setOnTlecDeletedListener(OnFavouriteDeleteListener onTlecDeletedListener)
    {
        mOnTlecDeletedListener = onTlecDeletedListener;
    }

    @Override
    public void setFavourites(List<Favourite> favourites)
    {
        mFavourites = favourites;
        // Before the view exists the list is only stored; onViewCreated builds the adapter from it
        // later.
        if(hasListView())
        {
            if(mListAdapter == null)
            {
                createFavouitesAdapter();
                attachFavouritesAdapter();
            }
            else
            {
                // An existing adapter gets the new list and notifies the ListView itself.
                mListAdapter.setFavourites(mFavourites);
            }
        }
    }

    private boolean hasListView()
    {
        return mListView != null;
    }

    @Override
    public void setBackgroundTaskHandler(ModelProviderBgTaskQueueHandler taskHandler)
    {
        mTaskHandler = taskHandler;
    }

    @Override
    public void setImageCache(ImageCache imageCache)
    {
        mImageCache = imageCache;
        // An existing adapter is updated here; otherwise createFavouitesAdapter picks up the cache
        // when the adapter is built.
        if(mListAdapter != null)
        {
            mListAdapter.setImageCache(mImageCache);
        }
    }

    private AdapterView.OnItemClickListener createOnItemSelectedListener()
    {
        return new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Clicks are ignored while no listener is set. The position indexes mFavourites
                // directly, which lines up with the rows because the adapter holds the same list.
                if(mOnTlecSelectedListener != null)
                {
                    Favourite fave = mFavourites.get(position);
                    TlecType tlecType = fave.getTlecType();

                    // A favourite without a tlec id throws TlecMissingException before the
                    // listener is told anything.
                    checkTlecId(fave);
                    mOnTlecSelectedListener.onTlecSelected(tlecType, fave.getTlecId());
                }
            }
        };
    }

    private void checkTlecId(Favourite fave)
    {
        if(fave.getTlecId() == null)
        {
            throw new TlecMissingException("TlecId is null for favourite: " + fave.getFavouritedPid());
        }
    }

    /**
     * First the spinner is hidden and the action mode closed, which also runs onDestroyActionMode.
     * Then the queued favourites are faded out and the queue field is given a fresh list.
     */
    @Override
    public void onAllTlecsDeleted() {
        mLoadingSpinner.setVisibility(View.GONE);

        if(mActionMode != null) {
            mActionMode.finish();
        }

        fadeOutDeletedFavourites(mFavouritesToDelete);
        mFavouritesToDelete = new ArrayList<Favourite>();
    }

    @Override
    public void onDeleteAllFailed() {
        // On failure only the spinner is hidden; the list, the selection and the action mode stay
        // as they were.
        mLoadingSpinner.setVisibility(View.GONE);
    }

    /**
     * For each favourite, scans the rows for an adapter id equal to its tlec id hash code and
     * records the first matching row. A favourite with no match keeps the array default of 0. For
     * example, [A, B] with A at row 3 and B absent gives [3, 0].
     */
    private int[] getFavouritePositionsInList(List<Favourite> favourites)
    {
        int[] positions = new int[favourites.size()];
        for(int i = 0; i < favourites.size(); i++)
        {
            long favouriteId = favourites.get(i).getTlecId().hashCode();
            for(int j = 0; j < mListView.getCount(); j++)
            {
                if(favouriteId == mListView.getAdapter().getItemId(j))
                {
                    positions[i] = j;
                    break;
                }
            }
        }
        return positions;

    }

    private void fadeOutDeletedFavourites(final List<Favourite> favourites)
    {
        animating = true;
        int[] favouritePositions = getFavouritePositionsInList(favourites);
        boolean animated = false;

        for(int i = 0; i < favouritePositions.length; i++)
        {
            // Only rows between the first and last visible positions have child views; the child
            // index is the list position minus the first visible position.
            if(favouritePositions[i] >= mListView.getFirstVisiblePosition() && favouritePositions[i] <= mListView.getLastVisiblePosition())
            {
                boolean notAnimatedYet = !animated;
                View view = mListView.getChildAt(favouritePositions[i] - mListView.getFirstVisiblePosition());
                // Only the end of the first fade calls slideList, so the list slides once however
                // many rows fade. Alpha is reset to 1 because the row view is reused for other
                // items.
                final boolean firstAnimation = notAnimatedYet;
                view.animate().alpha(0).setDuration(FADE_OUT_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setAlpha(1);
                        if(firstAnimation) {
                            slideList(favourites);
                        }
                    }
                });

                animated = true;
            }
        }

        // When none of the deleted rows is on screen, there is nothing to fade and the slide
        // starts at once.
        if(!animated)
        {
            slideList(favourites);
        }
    }

    private void slideList(final List<Favourite> favourites)
    {
        if(mFavourites != null)
        {
            // Deleted entries are removed from the shared list; the adapter sees the change when
            // updateListView passes the list back to it.
            mFavourites.removeAll(favourites);
        }
        ListViewSlideHelper.slideListView(mListView, MOVE_DURATION, new ListViewSlideHelper.SlideCallback() {
            @Override
            public void updateListView() {
                if(mListAdapter != null)
                {
                    mListAdapter.setFavourites(mFavourites);
                }
            }

            @Override
            public void onAnimationCompleted() {
                // Reports the remaining favourites and clears animating. If a slide was requested
                // meanwhile, it runs now with the current list.
                mOnTlecDeletedListener.onFavouritesDeleteAnimationComplete(mFavourites);
                animating = false;

                if(updateRequestedDuringAnimate)
                {
                    updateList(mFavourites);
                }
            }
        });
    }

    private void updateList(List<Favourite> favourites)
    {
        // When idle, a slide starts at once and clears any pending request; during an animation
        // the request is only recorded, for onAnimationCompleted to pick up.
        if(!animating)
        {
            animating = true;
            updateRequestedDuringAnimate = false;
            slideList(favourites);
        }
        else
        {
            updateRequestedDuringAnimate = true;
        }
    }

    /**
     * An unchecked exception, thrown when a clicked favourite has no tlec id.
     */
    private class TlecMissingException extends IllegalStateException
    {
        public TlecMissingException(String msg)
        {
            super(msg);
        }
    }
}
