/*
 * Keeps an ordered list of playback items and tracks the current one by object reference rather
 * than by index. Registered listeners are told about content changes and current-item changes.
 * Adding or inserting into an empty list makes the new item current, and removing the current item
 * clears it. getNextItemIndex wraps past the end back to 0.
 */
package com.cytavex.hss.data;

import com.cytavex.hss.HSSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a playlist of items to play one by one.
 */
public class HSSPlaylist
{
  private ArrayList<HSSPlaylistItem> items = new ArrayList<HSSPlaylistItem>();
  /**
   * Keyed by the listener itself, so registering the same listener twice keeps one entry and one
   * callback.
   */
  private HashMap<HSSPlaylistListener, HSSPlaylistListener> listeners = new HashMap<HSSPlaylistListener, HSSPlaylistListener>();
  private HSSPlaylistItem currentItem = null;
  
  public HSSPlaylist() { }
  
  public List<HSSPlaylistItem> items() {
    // Returns a copy, so callers cannot change the playlist without going through the methods that
    // notify listeners.
    return new ArrayList<HSSPlaylistItem>(items);
  }
  
  public void addItem(HSSPlaylistItem item) {
    items.add(item);

    notifyPlaylistChanged();

    // Listeners get onPlaylistChanged first, then onCurrentPlaylistItemChanged, but the second
    // only when this is the first item.
    if(items.size() == 1)
      setCurrentItem(0);
  }

  public void insertItem(HSSPlaylistItem item, int pos) {
    items.add(pos, item);

    notifyPlaylistChanged();

    if(items.size() == 1)
      setCurrentItem(0);
  }

  private void notifyPlaylistChanged()
  {
    // Iterates a snapshot, so a listener may register or unregister during its callback without
    // breaking the loop.
    ArrayList<HSSPlaylistListener> tmpListeners = new ArrayList<HSSPlaylistListener>(listeners.values());
    for(HSSPlaylistListener listener: tmpListeners) {
      listener.onPlaylistChanged();
    }
  }
  
  public void removeItem(int pos) {
    items.remove(pos);

    notifyPlaylistChanged();

    if(currentItem != null && !items.contains(currentItem))
      setCurrentItem(-1);
  }
  
  public void setCurrentItem(int pos) {
    if(pos >= 0)
      currentItem = items.get(pos);
    else
      currentItem = null;

    ArrayList<HSSPlaylistListener> tmpList = new ArrayList<HSSPlaylistListener>(listeners.values());
    HSSLog.d("HSSPlaylist", "setCurrentItem with index "+pos);
    for(HSSPlaylistListener listener: tmpList) {
      listener.onCurrentPlaylistItemChanged(currentItem);
    }
  }
  
  public HSSPlaylistItem getCurrentItem() {
    return currentItem;
  }
  
  public int getCurrentIndex() {
    if(currentItem != null)
      return items.indexOf(currentItem);
    else
      return -1;
  }
  
  public int getNextItemIndex() {
    int currentIndex = getCurrentIndex();

    if(currentIndex == -1)
      return -1;
    
    // Wraps around: with 3 items, index 2 gives 0.
    if(currentIndex < items.size()-1)
      return currentIndex+1;
    else
      return 0;
  }
  
  public int getSize() {
    return items.size();
  }
  
  public void registerListener(HSSPlaylistListener listener) {
    listeners.put(listener, listener);
  }
  
  public void unregisterListener(HSSPlaylistListener listener) {
    listeners.remove(listener);
  }
  
  public static interface HSSPlaylistListener {
    /**
     * Called when the content of the playlist changes.
     */
    public void onPlaylistChanged();

    /**
     * Called when the current item changes from one to an other
     * @param newItem the new current item, or null if none
     */
    public void onCurrentPlaylistItemChanged(HSSPlaylistItem newItem);
  }
}
