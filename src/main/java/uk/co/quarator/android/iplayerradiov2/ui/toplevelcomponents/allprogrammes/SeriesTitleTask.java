/*
 * Turns a Programme service task into a String task yielding the best available parent title. That
 * is the series title, then the display subtitle, then the display title. The exception handler,
 * the continue condition and start are all forwarded to the wrapped task, and every setter returns
 * this wrapper for chaining.
 */
package uk.co.quarator.android.iplayerradiov2.ui.toplevelcomponents.allprogrammes;

import uk.co.quarator.android.iplayerradiov2.model.Programme;
import uk.co.quarator.android.iplayerradiov2.modelServices.ServiceTask;

public class SeriesTitleTask implements ServiceTask<String> {

    private ServiceTask<Programme> task;

    public SeriesTitleTask(ServiceTask<Programme> programmeServiceTask) {
        this.task = programmeServiceTask;
    }

    @Override
    public ServiceTask<String> whenFinished(final WhenFinished<String> listener) {
        task.whenFinished(new WhenFinished<Programme>() {
            @Override
            public void whenFinished(final Programme programme) {
                String parent = programme.getSeriesTitle();
                // Null and empty count the same at each step. For example, with no series title,
                // an empty subtitle and display title "News", the result is "News".
                if (parent == null || parent.length() == 0) {
                    String displaySubtitle = programme.getDisplaySubtitle();
                    parent = displaySubtitle;
                    if (displaySubtitle == null || displaySubtitle.length() == 0) {
                        // The display title is the last fallback and is passed on even when it is
                        // itself null or empty.
                        parent = programme.getDisplayTitle();
                    }
                }
                // The listener receives exactly one title per finished programme.
                listener.whenFinished(parent);
            }
        });
        // Returns this wrapper so chained calls stay typed as a String task.
        return this;
    }

    @Override
    public ServiceTask<String> onException(final OnException exception) {
        task.onException(exception);
        return this;
    }

    @Override
    public ServiceTask<String> doWhile(final Condition condition) {
        task.doWhile(condition);
        return this;
    }

    @Override
    public void start() {
        task.start();
    }
}
