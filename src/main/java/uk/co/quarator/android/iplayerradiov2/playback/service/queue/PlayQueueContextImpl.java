/*
 * Holds the context of one play queue. The label, origin message, queue type and single-TLEC flag
 * are fixed when it is built. A started-automatically flag can change later: PlayQueueImpl sets it
 * to true and clears it on every change of current item, and the JSON transformer saves and
 * restores it.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public final class PlayQueueContextImpl implements PlayQueueContext {
    
    private String contextLabel;
    private SerializableMessage playQueueOriginMsg;
    private final PlayQueueType playQueueType;
    /**
     * Starts false, and PlayQueueImpl.setCurrentItemIndex sets it back to false each time the
     * current item changes, so it only ever describes the current item.
     */
    private boolean startedAutomatically = false;
    /**
     * Reported by isSingleTlec; the JSON transformer saves it and reapplies it to each on-demand
     * entry it restores.
     */
    private boolean isSingleTlec;
    
    public PlayQueueContextImpl(final String contextLabel, final SerializableMessage playQueueOriginMsg, final PlayQueueType playQueueType, final boolean isSingleTlec) {
        this.contextLabel = contextLabel;
        this.playQueueOriginMsg = playQueueOriginMsg;
        this.playQueueType = playQueueType;
        this.isSingleTlec = isSingleTlec;
    }
    
    @Override
    public String getContextLabel() {
        return contextLabel;
    }
    
    @Override
    public SerializableMessage getPlayQueueOriginMsg() {
        return playQueueOriginMsg;
    }
    
    @Override
    public PlayQueueType getPlayQueueType() {
        return playQueueType;
    }
    
    @Override
    public void setCurrentItemStartedAutomatically(final boolean startedAutomatically) {
        this.startedAutomatically = startedAutomatically;
    }
    
    @Override
    public boolean didCurrentItemStartAutomatically() {
        return startedAutomatically;
    }
    
    @Override
    public boolean isSingleTlec() {
        return isSingleTlec;
    }
    
}
