/*
 * Defines the playback queue: entries held with a context, and a current item set by PlayableId or
 * moved with next and previous. It also registers cleared, item-changed and item-selected
 * listeners. NULL can stand in for a real queue: it ignores writes, reports an empty queue of
 * UNKNOWN type, and returns PlayQueueContext.NULL as its context.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import java.util.List;

import uk.co.quarator.android.iplayerradiov2.model.Playable;
import uk.co.quarator.android.iplayerradiov2.model.ids.PlayableId;
import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public interface PlayQueue {

    /**
     * Each mutator and listener method here does nothing, so state set on NULL is lost and no
     * listener is ever called.
     */
    PlayQueue NULL = new PlayQueue() {

        @Override
        public PlayQueueType getQueueType() {
            return PlayQueueType.UNKNOWN;
        }

        @Override
        public boolean hasMultipleItems() {
            return false;
        }

        @Override
        public PlayQueueContext getContext() {
            return PlayQueueContext.NULL;
        }

        @Override
        public void setItem(PlayQueueEntry item, PlayQueueContext context) {
        }

        @Override
        public void setItems(List<PlayQueueEntry> items, PlayQueueContext context) {
        }

        @Override
        public boolean hasCurrentItem() {
            return false;
        }

        @Override
        public void setCurrentItem(PlayableId id) {
        }

        // The current playable and item, context label, origin message and queued item list all
        // return null, not empty objects. Code holding a queue that may be NULL must null-check
        // them.
        @Override
        public Playable getCurrentPlayable() {
            return null;
        }

        @Override
        public PlayQueueEntry getCurrentItem() {
            return null;
        }

        // Returns 0 while size() is also 0 and hasCurrentItem() is false. Trust the index only
        // after hasCurrentItem() returns true.
        @Override
        public int getCurrentItemIndex() {
            return 0;
        }

        @Override
        public void setQueueItemSelectedListener(QueueItemSelectedListener listener) {
        }

        @Override
        public void queueItemSelected() {
        }

        @Override
        public void addQueueClearedListener(QueueClearedListener listener) {
        }

        @Override
        public void removeQueueClearedListener(QueueClearedListener listener) {
        }

        @Override
        public void addQueueItemChangedListener(QueueItemChangedListener listener) {
        }

        @Override
        public void removeQueueItemChangedListener(QueueItemChangedListener listener) {
        }

        @Override
        public String getContextLabel() {
            return null;
        }

        // Returns null here, whereas PlayQueueContext.NULL.getPlayQueueOriginMsg returns
        // SerializableMessage.INSTANCE.
        @Override
        public SerializableMessage getPlayQueueOriginMsg() {
            return null;
        }

        @Override
        public List<PlayQueueEntry> getQueuedItems() {
            return null;
        }

        @Override
        public void setCurrentItemStartedAutomatically() {
        }

        @Override
        public boolean didCurrentItemStartAutomatically() {
            return false;
        }

        @Override
        public boolean hasNextItem() {
            return false;
        }

        @Override
        public boolean hasPreviousItem() {
            return false;
        }

        @Override
        public void next() {
        }

        @Override
        public void previous() {
        }

        @Override
        public void clearQueue() {
        }

        @Override
        public int size() {
            return 0;
        }
    };

    PlayQueueType getQueueType();

    boolean hasMultipleItems();

    PlayQueueContext getContext();

    /**
     * Autoplayer calls setItem for single-item queues, and setItems then setCurrentItem for
     * AUTOPLAY queues. It does so before asking playback to start.
     */
    void setItem(PlayQueueEntry item, PlayQueueContext context);

    void setItems(List<PlayQueueEntry> items, PlayQueueContext context);

    boolean hasCurrentItem();

    void setCurrentItem(PlayableId id);

    Playable getCurrentPlayable();

    PlayQueueEntry getCurrentItem();

    int getCurrentItemIndex();

    void setQueueItemSelectedListener(QueueItemSelectedListener listener);

    void queueItemSelected();

    void addQueueClearedListener(QueueClearedListener listener);

    void removeQueueClearedListener(QueueClearedListener listener);

    void addQueueItemChangedListener(QueueItemChangedListener listener);

    void removeQueueItemChangedListener(QueueItemChangedListener listener);

    String getContextLabel();

    SerializableMessage getPlayQueueOriginMsg();

    List<PlayQueueEntry> getQueuedItems();

    void setCurrentItemStartedAutomatically();

    boolean didCurrentItemStartAutomatically();

    boolean hasNextItem();

    boolean hasPreviousItem();

    void next();

    void previous();

    void clearQueue();

    int size();
}
