/*
 * Reuses objects through two lists: locked holds checked-out objects, and unlocked holds returned
 * ones along with their return time. checkOut scans unlocked and drops each entry that is older
 * than the expiration time or fails validate, calling expire on it. It hands out the first good
 * entry, or else creates a new one. checkIn moves an object back to unlocked with a fresh time.
 * Subclasses supply create, validate and expire.
 */
package uk.co.quarator.android.iplayerradio.alarm.util;

import java.util.LinkedList;

public abstract class ObjectPool<T> {

  private static class Entry<T> {
    public T value;
    public long time;
  }
  
  private long expirationTime;

  private LinkedList<Entry<T>> locked, unlocked;

  public ObjectPool() {
    this.expirationTime = 5000; // elements expire every five seconds
    this.locked = new LinkedList<Entry<T>>();
    this.unlocked = new LinkedList<Entry<T>>();
  }

  synchronized public T checkOut() {
    long now = System.currentTimeMillis();
    if (unlocked.size() > 0) {
      for (int i = 0; i < unlocked.size(); i++) {
        Entry<T> e = unlocked.get(i);
        // An object returned at 1000 ms and requested at 6001 ms has aged 5001 > 5000, so it
        // expires; requested at 6000 ms it is still usable.
        if (now - e.time > expirationTime) {
          unlocked.remove(e);
          // Removing shifts later entries left, so the index steps back to read the same position
          // again.
          i--;
          expire(e.value);
        }
        else {
          if (validate(e.value)) {
            unlocked.remove(e);
            e.time = now;
            locked.add(e);
            return e.value;
          }
          else {
            unlocked.remove(e);
            i--;
            expire(e.value);
          }
        }
      }
    }
    Entry<T> e = new Entry<T>();
    e.value = create();
    e.time = now;
    locked.add(e);
    return e.value;
  }
  
  public synchronized int getLockedCount() {
    return locked.size();
  }
  
  public synchronized int getUnlockedCount() {
    return unlocked.size();
  }

  /**
   * Matches by identity hash code, not equals, so only the same instance is found.
   */
  private Entry<T> removeFromLocked(T t) {
    int hashcode = System.identityHashCode(t);
    for (int i = 0; i < locked.size(); i++) {
      Entry<T> e = locked.get(i);
      if (hashcode == System.identityHashCode(e.value)) {
        locked.remove(i);
        return e;
      }
    }
    return null;
  }

  synchronized public void checkIn(T t) {
    Entry<T> e = removeFromLocked(t);
    // An object that is not in locked is still accepted and added to unlocked with a new entry.
    if (e == null) {
        e = new Entry<T>();
        e.value = t;
    }
    e.time = System.currentTimeMillis();
    unlocked.add(e);
  }

  protected abstract T create();

  public abstract boolean validate(T t);

  public abstract void expire(T t);
}
