/*
 * Checks the order in which DialogQueue shows dialogs, using a Shower that records each shown tag
 * and registers it as current through addTag, as a real show would.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.mainactivity.dialog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Full-screen dialogs (what's new, promotions, feedback, local stations) appear one at a time:
 * a request while one is up waits, the same dialog is never queued twice, and dismissing the one
 * on screen brings up the next.
 */
public class DialogQueueTest {

    /** Shows a dialog the way DialogManager does: records the tag as on screen. */
    static class Shower implements DialogQueue.ShowCallback {
        final DialogQueue queue;
        final List<String> shown;

        Shower(DialogQueue queue, List<String> shown) {
            this.queue = queue;
            this.shown = shown;
        }

        /**
         * Both steps matter: shown counts the dialogs brought up, and addTag makes the queue treat
         * the tag as on screen.
         */
        @Override
        public void show(String tag) {
            shown.add(tag);
            queue.addTag(tag);
        }
    }

    @Test
    public void dialogsAppearOneAtATimeInTheOrderAsked() {
        DialogQueue queue = new DialogQueue();
        List<String> shown = new ArrayList<String>();
        Shower shower = new Shower(queue, shown);

        // Trace: whats_new shows and feedback queues. The second feedback and the second whats_new
        // are dropped as duplicates, my_local_stations queues, and only one dialog has been shown
        // so far.
        queue.showOrEnqueue(shower, "whats_new_tag");
        queue.showOrEnqueue(shower, "feedback_tag");
        queue.showOrEnqueue(shower, "feedback_tag");
        queue.showOrEnqueue(shower, "whats_new_tag");
        queue.showOrEnqueue(shower, "my_local_stations_tag");
        assertEquals(1, shown.size());
        assertEquals("whats_new_tag", queue.getCurrentTag());

        // Each dismissal of the current tag shows the next queued one. After three have been
        // shown, no tag is current.
        queue.dismissTag("whats_new_tag");
        assertEquals("feedback_tag", queue.getCurrentTag());
        queue.dismissTag("feedback_tag");
        assertEquals("my_local_stations_tag", queue.getCurrentTag());
        queue.dismissTag("my_local_stations_tag");

        assertEquals(3, shown.size());
        assertEquals(null, queue.getCurrentTag());
    }
}
