/*
 * Iterates a list and then a map as one sequence. All list elements come first, then either every
 * map value or, when a key is given, only the value stored under that key. Each source iterator is
 * set to null once exhausted, and remove uses that to decide which source the last element came
 * from.
 */
package co.uk.miraria.downloader.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class CollectionIterator<K, T> implements Iterator<T> {

    private Map<K, T> map;
    private Iterator<T> listIterator, mapIterator;
    private K key;
    private T mapEntry;

    public CollectionIterator(List<T> list, Map<K, T> map) {
        this(list, map, null);
    }

    public CollectionIterator(List<T> list, Map<K, T> map, K key) {
        if (list != null) {
            listIterator = list.iterator();
        }
        if (map != null) {
            this.map = map;
            if (key != null) {
                this.key = key;
                // A null value stored under the key counts as absent, so this part contributes no
                // element.
                mapEntry = map.get(key);
            } else {
                mapIterator = map.values().iterator();
            }
        }
    }

    @Override
    public boolean hasNext() {
        return (listIterator != null && listIterator.hasNext()) ||
                (mapIterator != null && mapIterator.hasNext()) ||
                (mapEntry != null);
    }

    @Override
    public T next() {
        T t;
        if (listIterator != null && listIterator.hasNext()) {
            t = listIterator.next();
        } else {
            listIterator = null;
            if (mapIterator != null && mapIterator.hasNext()) {
                t = mapIterator.next();
            } else {
                mapIterator = null;
                if (mapEntry != null) {
                    t = mapEntry;
                    mapEntry = null;
                } else {
                    throw new NoSuchElementException();
                }
            }
        }
        return t;
    }

    /**
     * While the list iterator is still set, including right after its last element, removal goes
     * to the list. In key mode, once both iterators are cleared, the key is deleted from the map.
     */
    @Override
    public void remove() {
        if (listIterator != null) {
            listIterator.remove();
        } else if (mapIterator != null) {
            mapIterator.remove();
        } else if (key != null) {
            map.remove(key);
        }
    }
}
