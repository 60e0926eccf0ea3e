/*
 * Holds an ordered list of tappable entries, each pairing a position and an item id with a
 * TapListener payload. Callers add entries and read them back through getItems, which returns the
 * backing list itself, so changes made through it show up here.
 */
package uk.co.quarator.android.iplayerradiov2.ui.viewcontrollers.paging;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.ui.viewinterfaces.common.TapListener;

public class EntryList
{

    private final List<Item> items = new ArrayList<>();

    public void add(Item entry)
    {
        items.add(entry);
    }

    public boolean hasItems()
    {
        // True once at least one entry has been added; duplicates are kept, so each add counts.
        return items.size() > 0;
    }

    public List<Item> getItems()
    {
        return items;
    }

    public static class Item
    {
        private int position;
        private String itemId;
        private TapListener payload;

        public Item(int pos, String itemId, TapListener payload)
        {
            position = pos;
            this.itemId = itemId;
            this.payload = payload;
        }

        public int getPosition()
        {
            return position;
        }

        public String getItemId()
        {
            return itemId;
        }

        public TapListener getPayload()
        {
            return payload;
        }
    }
}
