/*
 * Holds key/value pairs for AbstractUrlBuilder's extra params; duplicate keys stay as separate
 * pairs, and iteration walks them in the order they were added.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.urls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.dataaccess.image.KeyValue;

public final class ParamList implements Iterable<KeyValue>
{
    private List<KeyValue> pairs = new ArrayList<KeyValue>();

    public void add(String key, String value)
    {
        pairs.add(new KeyValue(key, value));
    }

    @Override
    public Iterator<KeyValue> iterator()
    {
        return pairs.iterator();
    }
}
