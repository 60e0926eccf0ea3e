/*
 * Creates and owns one StationItemPresenter per station selection, in the same order, and routes
 * their selection callbacks to a single listener by position. updateCarouselOffsets tells every
 * presenter its distance from the current page, which turns its full-image refresh on or off.
 * destroy releases all of the presenters.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.ab;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.CircularDistance;
import uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.util.Dependencies;
import uk.co.quarator.android.iplayerradiov2.ui.e.home.HomeProgrammeCellView;

public final class StationPresenterList {
    private final ArrayList<StationItemPresenter> presenters;
    /**
     * Read when a cell is selected, not when presenters are built, so setting it after
     * construction still takes effect. While it is null, selections are ignored.
     */
    private OnItemSelectedListener listener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public StationPresenterList(Dependencies dependencies, List<StationSelection> stations) {
        presenters = createPresenters(dependencies, stations);
    }

    public void setListener (OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each presenter gets a listener holding its own index i, so a selection reports that
     * presenter's position in this list.
     */
    private ArrayList<StationItemPresenter> createPresenters(Dependencies dependencies, List<StationSelection> stations) {
        int size = stations.size();
        ArrayList<StationItemPresenter> presenters = new ArrayList<StationItemPresenter>(size);
        for (int i = 0; i < size; i++) {
            StationSelection selection = stations.get(i);
            StationItemPresenter presenter = createPresenter(dependencies, selection);
            presenter.setSelectedListener(new ItemSelectionListener(i));
            presenters.add(presenter);
        }
        return presenters;
    }

    private StationItemPresenter createPresenter(Dependencies dependencies, StationSelection selection) {
        StationItemPresenter presenter = new StationItemPresenter(dependencies);
        // Non-station selections, such as the local radio page, get a presenter without a station
        // id, which loads nothing until it is given one.
        if (selection.isStation()) {
            presenter.setStationId(selection.getStationId());
        }
        return presenter;
    }

    public StationItemPresenter getPresenter(int index) {
        return presenters.get(index);
    }

    public void destroy() {
        for(StationItemPresenter presenter: presenters) {
            presenter.onViewDestroyed();
        }
    }

    /**
     * Each of the count presenters receives CircularDistance.distance(i, currentIndex, count).
     * Those at distance 0 or 1 refresh, and the rest pause.
     */
    public void updateCarouselOffsets(int currentIndex) {
        int count = presenters.size();
        for (int i=0; i<count; i++) {
            int distance = CircularDistance.distance(i, currentIndex, count);
            presenters.get(i).onPageChanged(distance);
        }
    }

    private class ItemSelectionListener implements HomeProgrammeCellView.ProgrammeSelectedListener {
        private final int position;

        public ItemSelectionListener(int position) {
            this.position = position;
        }

        @Override
        public void onSelected() {
           if (listener != null) {
               listener.onItemSelected(position);
           }
        }
    }
}
