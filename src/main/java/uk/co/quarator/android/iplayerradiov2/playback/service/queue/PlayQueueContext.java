/*
 * Describes a queue's origin and display: its type, origin message, label, the single-tlec flag
 * and whether the current item started automatically. NULL answers with UNKNOWN,
 * SerializableMessage.INSTANCE, an empty label and false flags.
 */
package uk.co.quarator.android.iplayerradiov2.playback.service.queue;

import uk.co.quarator.android.iplayerradiov2.ui.Message.SerializableMessage;

public interface PlayQueueContext {

    PlayQueueContext NULL = new PlayQueueContext() {
        @Override
        public PlayQueueType getPlayQueueType() {
            return PlayQueueType.UNKNOWN;
        }

        @Override
        public SerializableMessage getPlayQueueOriginMsg() {
            return SerializableMessage.INSTANCE;
        }

        @Override
        public void setCurrentItemStartedAutomatically(boolean autoPlayed) {
        }

        @Override
        public boolean didCurrentItemStartAutomatically() {
            return false;
        }

        @Override
        public boolean isSingleTlec() {
            return false;
        }

        @Override
        public String getContextLabel() {
            return "";
        }
    };

    PlayQueueType getPlayQueueType();

    SerializableMessage getPlayQueueOriginMsg();

    void setCurrentItemStartedAutomatically(boolean autoPlayed);

    boolean didCurrentItemStartAutomatically();

    boolean isSingleTlec();

    String getContextLabel();

}
