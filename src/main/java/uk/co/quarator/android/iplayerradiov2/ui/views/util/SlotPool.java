/*
 * Matches list items to slot objects keyed by both a list position and a stamp stored on the item,
 * so a caller can tell whether the same item is still at the same position. acquire reuses a slot
 * when both keys match. Otherwise it retires any slot sharing either key, creates a fresh one and
 * writes the new stamp back to the item. clear and reset both retire every slot and empty the
 * list.
 */
package uk.co.quarator.android.iplayerradiov2.ui.views.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.list.ListPositionView;

public class SlotPool {

    private static class Slot implements ListPositionView {

        public boolean active = true;
        public boolean reused = false;

        private final int slotId;
        private final long stamp;

        public Slot(int slotId, long stamp) {
            this.slotId = slotId;
            this.stamp = stamp;
        }

        @Override
        public int getPosition() {
            // getPosition returns the slot id, and the lookups below match on it.
            return slotId;
        }

        @Override
        public boolean isReused() {
            // isReused reports whether acquire found this slot again rather than creating it.
            return reused;
        }

        @Override
        public boolean isActive() {
            // isActive reports the active flag; it turns false once the slot is dropped from the
            // pool.
            return active;
        }

        private long getStamp() {
            return stamp;
        }
    }

    /**
     * Stamps come from one static counter shared by every pool, starting at 1024 and rising by one
     * for each new slot.
     */
    private static class IdGenerator {
        private static long next = 1024;

        private static long nextId() {
            return next++;
        }
    }

    List<Slot> slots = new ArrayList<>();

    /**
     * Example: an item stamped 0 at position 3 gets a new slot (3, 1024), and its stamp becomes
     * 1024. Asking again for that item at 3 finds the same slot and marks it reused. Moving the
     * item to 5 retires the slot stamped 1024 and creates (5, 1025).
     */
    public ListPositionView acquire(Stamped item, int Id) {

        long itemId = item.getStamp();
        Slot slot = findExact(Id, itemId);
        if (slot != null) {
            slot.reused = true;
        }
        if (slot == null) {

            Slot potentialConflict = findByStamp(itemId);
            if (potentialConflict != null) {
                potentialConflict.active = false;
                slots.remove(potentialConflict);
            }

            potentialConflict = findById(Id);
            if (potentialConflict != null) {
                potentialConflict.active = false;
                slots.remove(potentialConflict);
            }

            itemId = IdGenerator.nextId();
            slot = new Slot(Id, itemId);
            slots.add(slot);
        }
        // Writing the slot's stamp back is what lets the next call with this item at this position
        // find the slot by exact match.
        item.setStamp(slot.getStamp());
        return slot;
    }

    private Slot findExact(int Id, long itemId) {
        for (Slot slot : slots) {
            if ((slot.getPosition() == Id) && (slot.getStamp() == itemId)) {
                return slot;
            }
        }
        return null;
    }

    private Slot findById(int Id) {
        for (Slot slot : slots) {
            if ((slot.getPosition() == Id)) {
                return slot;
            }
        }
        return null;
    }

    private Slot findByStamp(long itemId) {
        for (Slot slot : slots) {
            if (slot.getStamp() == itemId) {
                return slot;
            }
        }
        return null;
    }

    public void clear()
    {
    	releaseAll();
    }
    
    public void reset()
    {
    	releaseAll();
    }
    
    private void releaseAll() {
        Iterator<Slot> iterator = slots.iterator();
        while (iterator.hasNext()) {
            iterator.next().active = false;
        }

        slots.clear();
    }
}
