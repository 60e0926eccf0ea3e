/*
 * Walks a shared Vector of downloads by position, holding the vector's lock during each check and
 * step. hasNext caches the element at the current index, and next calls it before advancing, so
 * items appended during iteration are still reached.
 */
package co.uk.miraria.downloader.queue.iterator;

import co.uk.miraria.downloader.Download;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class DownloadIterator<T extends Download> implements Iterator<Download> {

    private final Vector<T> downloads;
    private Download next;
    private int index;

    public DownloadIterator(Vector<T> downloads) {
        this.downloads = downloads;
        next = null;
        index = 0;
    }

    @Override
    public boolean hasNext() {

        synchronized (downloads) {

            boolean result;

            if (index < downloads.size()) {

                next = downloads.get(index);
                result = true;

            } else {

                next = null;
                result = false;

            }

            return result;

        }

    }

    @Override
    public Download next() {

        synchronized (downloads) {

            if (!hasNext())
                throw new NoSuchElementException();

            // The index moves only after hasNext has cached the element, so next returns the
            // element at the old index.
            index++;

            return next;

        }

    }

    @Override
    public void remove() {
        throw new IllegalArgumentException("not supported");
    }

}
