/*
 * Walks a Vector of alarms by index, locking the Vector for each step so it does not interleave
 * with other code that synchronizes on it. hasNext caches the element at the current index, and
 * next() returns that cached element and advances. Removal is refused.
 */
package uk.co.quarator.android.iplayerradio.alarm.iterator;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import uk.co.quarator.android.iplayerradio.alarm.Alarm;

/**
 * Iterator that iterates over the alarms contained in a vector.
 */
public class AlarmIterator<T extends Alarm> implements Iterator<Alarm> {
  private final Vector<T> alarms;
  private int index;
  private Alarm next;

  public AlarmIterator(final Vector<T> alarms) {
    this.alarms = alarms;
    this.next = null;
    this.index = 0;
  }

  @Override
  public boolean hasNext() {
    boolean hasNext;
    synchronized(alarms) {
      if (index < alarms.size()) {
        next = alarms.get(index);
        hasNext = true;
      }
      else {
        next = null;
        hasNext = false;
      }
    }
    return hasNext;
  }

  @Override
  public Alarm next() {
    synchronized(alarms) {
      // With no cached element this calls hasNext, which takes the same monitor again; past the
      // end it falls through to NoSuchElementException.
      if (next != null || hasNext()) {
        final Alarm result = next;
        next = null;
        index += 1;
        return result;
      }
    }
    throw new NoSuchElementException();
  }

  @Override
  public void remove() {
    throw new IllegalArgumentException("not supported");
  }
}
