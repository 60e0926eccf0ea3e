/*
 * Keeps the ordered entries, the index of the current one (-1 for none) and a context that answers
 * the label, origin message and queue type. Every change of current item goes through
 * setCurrentItemIndex, which clears the context's started-automatically flag and then notifies
 * each item-changed listener. setItems swaps the list and context but leaves the index alone, so
 * callers set the index afterwards, as the JSON transformer does. clearQueue shrinks the queue to
 * its current entry under a fresh SINGLE context and then tells the cleared listeners.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class PlayQueueImpl implements PlayQueue {
    
    private List<PlayQueueEntry> items = new ArrayList<>();
    /**
     * Package-private so the JSON transformer can read it directly. next and previous move it
     * without bounds checks, so callers test hasNextItem or hasPreviousItem first.
     */
    int currentItemIndex = -1;
    private transient List<QueueItemChangedListener> queueItemChangedListeners = new ArrayList<>();
    private transient List<QueueClearedListener> queueClearedListeners = new ArrayList<>();
    private QueueItemSelectedListener queueItemSelectedListener;
    /**
     * Begins as PlayQueueContext.NULL, so the context-backed getters have something to call before
     * any items are set.
     */
    private PlayQueueContext playQueueContext = PlayQueueContext.NULL;
    
    public PlayQueueImpl() {
    }
    
    /**
     * Compares every entry's playable against the type and id without stopping at the first match.
     * Each entry must therefore return a non-null playable.
     */
    public static boolean listContains(final List<PlayQueueEntry> items, final Playable.PlayableType playableType, final PlayableId playableId) {
        boolean found = false;
        for (final PlayQueueEntry next : items) {
            if (next.getPlayable().equals(playableType, playableId)) {
                found = true;
            }
        }
        return found;
    }
    
    @Override
    public PlayQueueEntry getCurrentItem() {
        // Any negative index yields the NULL entry; a non-negative index past the end of the list
        // throws from List.get.
        if (currentItemIndex < 0) {
            return PlayQueueEntry.NULL;
        }
        return items.get(currentItemIndex);
    }
    
    @Override
    public int size() {
        return items.size();
    }
    
    @Override
    public void setCurrentItem(final PlayableId playableId) {
        // Scans the whole list without breaking, so with duplicate ids the last match becomes
        // current and listeners fire once per match. With no match, nothing changes and no
        // listener is called.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPlayableId().equals(playableId)) {
                setCurrentItemIndex(i);
            }
        }
    }
    
    @Override
    public Playable getCurrentPlayable() {
        if (hasCurrentItem()) {
            return items.get(currentItemIndex).getPlayable();
        }
        return null;
    }
    
    @Override
    public int getCurrentItemIndex() {
        return currentItemIndex;
    }
    
    @Override
    public boolean hasCurrentItem() {
        return currentItemIndex >= 0;
    }
    
    @Override
    public String getContextLabel() {
        return playQueueContext.getContextLabel();
    }
    
    @Override
    public SerializableMessage getPlayQueueOriginMsg() {
        return playQueueContext.getPlayQueueOriginMsg();
    }
    
    @Override
    public PlayQueueType getQueueType() {
        return playQueueContext.getPlayQueueType();
    }
    
    @Override
    public boolean hasMultipleItems() {
        return items.size() > 1;
    }
    
    @Override
    public void setQueueItemSelectedListener(final QueueItemSelectedListener queueItemSelectedListener) {
        this.queueItemSelectedListener = queueItemSelectedListener;
    }
    
    @Override
    public void queueItemSelected() {
        // Requires setQueueItemSelectedListener to have been called first; with no listener this
        // throws NullPointerException.
        queueItemSelectedListener.onPlayQueueItemSelected();
    }
    
    @Override
    public PlayQueueContext getContext() {
        return playQueueContext;
    }
    
    @Override
    public boolean didCurrentItemStartAutomatically() {
        return playQueueContext.didCurrentItemStartAutomatically();
    }
    
    @Override
    public void setCurrentItemStartedAutomatically() {
        // Only ever sets true; the reset to false happens in setCurrentItemIndex.
        playQueueContext.setCurrentItemStartedAutomatically(true);
    }
    
    @Override
    public void setItems(final List<PlayQueueEntry> newItems, final PlayQueueContext playQueueContext) {
        // Stores the caller's list itself, so later changes to that list show up in the queue. The
        // old index is kept and may not fit the new list until setCurrentItemIndex is called.
        this.items = newItems;
        this.playQueueContext = playQueueContext;
    }
    
    @Override
    public void setItem(final PlayQueueEntry item, final PlayQueueContext playQueueContext) {
        // The context is replaced before setCurrentItemIndex(0), so the flag reset lands on the
        // new context rather than the old one.
        this.playQueueContext = playQueueContext;
        this.items = new ArrayList<>();
        this.items.add(item);
        setCurrentItemIndex(0);
    }
    
    @Override
    public boolean hasNextItem() {
        // True only when an item is current and it isn't the last. With 3 items, index 1 gives
        // true, index 2 gives false and index -1 gives false.
        return currentItemIndex >= 0 && currentItemIndex < items.size() - 1;
    }
    
    @Override
    public boolean hasPreviousItem() {
        // False at index 0 and for -1, so previous is never offered when nothing is current.
        return currentItemIndex > 0;
    }
    
    @Override
    public void next() {
        setCurrentItemIndex(currentItemIndex + 1);
    }
    
    @Override
    public void previous() {
        setCurrentItemIndex(currentItemIndex - 1);
    }
    
    @Override
    public List<PlayQueueEntry> getQueuedItems() {
        // Returns the internal list itself, which the JSON transformer walks to save entries.
        return items;
    }
    
    @Override
    public void addQueueItemChangedListener(final QueueItemChangedListener queueItemChangedListener) {
        queueItemChangedListeners.add(queueItemChangedListener);
    }
    
    @Override
    public void removeQueueItemChangedListener(final QueueItemChangedListener queueItemChangedListener) {
        queueItemChangedListeners.remove(queueItemChangedListener);
    }
    
    @Override
    public void addQueueClearedListener(final QueueClearedListener queueClearedListener) {
        queueClearedListeners.add(queueClearedListener);
    }
    
    @Override
    public void clearQueue() {
        //leave the current item in the queue but disable all queue functionality
        if (currentItemIndex >= 0) {
            // setItem moves the index to 0, so item-changed listeners fire before the cleared
            // listeners. With no current item, the method changes nothing and notifies no one.
            setItem(this.items.get(currentItemIndex), new PlayQueueContextImpl("", SerializableMessage.INSTANCE, PlayQueueType.SINGLE, true));
            for (final QueueClearedListener next : queueClearedListeners) {
                next.onQueueCleared();
            }
        }
    }
    
    @Override
    public void removeQueueClearedListener(final QueueClearedListener queueClearedListener) {
        queueClearedListeners.remove(queueClearedListener);
    }
    
    /**
     * Stores the index, clears the flag, then notifies listeners, so each listener sees the new
     * index and a false flag. The method does not compare old and new values, so setting the same
     * index still notifies.
     */
    void setCurrentItemIndex(final int currentItemIndex) {
        this.currentItemIndex = currentItemIndex;
        playQueueContext.setCurrentItemStartedAutomatically(false);
        for (final QueueItemChangedListener next : queueItemChangedListeners) {
            next.onPlayQueueItemChanged();
        }
    }
    
}
