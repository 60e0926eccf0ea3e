/*
 * Tracks which tagged overlays are showing and holds later requests until none are. tags lists the
 * showing tags, with the last one as the current overlay; pending is a first-in, first-out list of
 * show callbacks. A callback is expected to record its tag through addTag when it shows something,
 * and that recorded tag is what holds later requests back.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog;

import java.util.ArrayList;
import java.util.LinkedList;

final class DialogQueue {
    private static final String TAG = "b";

    /**
     * Waiting requests, shown one at a time in request order.
     */
    LinkedList<PendingDialog> pending = new LinkedList<PendingDialog>();
    ArrayList<String> tags = new ArrayList<String>();

    private boolean hasTags() {
        return !tags.isEmpty();
    }

    private String peekLastTag() {
        return hasTags() ? tags.get(tags.size() - 1) : null;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }


    /**
     * Example: with whats_new_tag recorded, a feedback_tag request is held; a second feedback_tag
     * request is dropped because that tag is already pending.
     */
    public void showOrEnqueue(ShowCallback fragmentCreator, String fragmentTag) {
        if (hasTags()) {
            if (!isQueued(fragmentTag)) {
                pending.add(new PendingDialog(fragmentCreator, fragmentTag));
            }
        } else {
            fragmentCreator.show(fragmentTag);
        }
    }

    private boolean isQueued(String tag) {
        return tags.contains(tag) || isPending(tag);
    }

    private boolean isPending(String tag) {
        for (PendingDialog dialog : pending) {
            if (dialog.getTag().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ArrayList.remove drops only the first occurrence. The next pending request runs only when no
     * tag is left.
     */
    public void dismissTag(String tag) {
        tags.remove(tag);
        if (tags.isEmpty()) {
            showNextPending();
        }
    }

    /**
     * Shows exactly one pending dialog. As in showOrEnqueue, the callback records the tag (which
     * blocks the rest until it is dismissed); recording it here as well left a second copy behind
     * after the dismissal, and the queue stalled.
     */
    public void showNextPending() {
        PendingDialog dialog = pending.poll();
        if (dialog != null) {
            dialog.getCallback().show(dialog.getTag());
        }
    }

    public String getCurrentTag() {
        return peekLastTag();
    }

    public class PendingDialog {
        private final ShowCallback creator;
        private final String fragmentTag;

        public PendingDialog(ShowCallback fragmentCreator, String fragmentTag) {
            this.creator = fragmentCreator;
            this.fragmentTag = fragmentTag;
        }

        public ShowCallback getCallback() {
            return creator;
        }

        public String getTag() {
            return fragmentTag;
        }
    }

    /**
     * Live list, not a copy; changes made by the caller affect the queue.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public interface ShowCallback {
        void show(String tag);
    }

    /**
     * Adopts the given list itself; null leaves the current tags in place.
     */
    public void setTags(ArrayList<String> queue) {
        if (queue != null) {
            this.tags = queue;
        }
    }
}
