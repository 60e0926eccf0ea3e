/*
 * A unit of download work with a type code, a URI and a length, controlled by start, pause and
 * cancel, and reporting to added listeners.
 */
package uk.co.quarator.download;

import java.net.URI;

public interface Task {
    void addListener(TaskListener listener);

    boolean isReady();

    void start();

    int getType();

    URI getUri();

    long getLength();

    void cancel();

    void pause();

    public interface TaskListener {
        void onFinished(Task task);

        void onProgress(Task task, long length, long max);

        void onError(Failure failure);
    }
}
