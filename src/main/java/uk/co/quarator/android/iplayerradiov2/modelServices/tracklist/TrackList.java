/*
 * Holds an ordered list of track items that can grow by single adds or by appending another list,
 * and be read by index or iteration. A flag records whether more items remain to be loaded, and
 * sortByOffset copies that flag onto the sorted list it returns.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.tracklist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.TrackListItem;

public class TrackList implements Iterable<TrackListItem> {

  private final List<TrackListItem> mTrackList;
  private boolean mHasMoreItemsToLoad;

  public TrackList() {
    mTrackList = new ArrayList<TrackListItem>();
  }

  /**
   * Wraps the given list itself rather than a copy, so later changes made through either reference
   * appear in both.
   */
  public TrackList(List<TrackListItem> trackList) {
    mTrackList = trackList;
  }

  /**
   * Shares the other list's backing list, so adding to one also adds to the other.
   */
  public TrackList(TrackList trackList) {
    mTrackList = trackList.mTrackList;
  }

  public void add(TrackListItem item) {
    mTrackList.add(item);
  }

  public int size() {
    return mTrackList.size();
  }

  @Override
  public Iterator<TrackListItem> iterator() {
    return mTrackList.iterator();
  }

  public TrackListItem getAt(int index) {
    return mTrackList.get(index);
  }

  /**
   * Copies into a new list before sorting so this list keeps its order; for example, offsets 30,
   * 10, 20 come out as 10, 20, 30.
   */
  public TrackList sortByOffset() {
    List<TrackListItem> sortedItemList = new ArrayList<TrackListItem>();
    for (int i = 0; i < mTrackList.size(); i++) {
      sortedItemList.add(mTrackList.get(i));
    }

    Collections.sort(sortedItemList, new Comparator<TrackListItem>() {
      @Override
      public int compare(TrackListItem item1, TrackListItem item2) {
        return item1.getOffset() - item2.getOffset();
      }
    });

    TrackList output = new TrackList(sortedItemList);
    output.setHasMoreItems(mHasMoreItemsToLoad);
    return output;
  }

  public boolean hasMoreItemsToLoad() {
    return mHasMoreItemsToLoad;
  }

  public void setHasMoreItems(boolean hasMoreItemsToLoad) {
    mHasMoreItemsToLoad = hasMoreItemsToLoad;
  }

  public void appendTrackList(TrackList otherTracklist) {
    for (TrackListItem item : otherTracklist) {
      mTrackList.add(item);
    }
  }

}
