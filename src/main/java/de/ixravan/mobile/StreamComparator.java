/*
 * Tests two buffered stream requests for a matching uid rather than ordering them: it returns 0
 * only when both are non-null with equal uids, and 1 otherwise.
 */
package de.ixravan.mobile;

import de.ixravan.util.android.BufferObject;

import java.util.Comparator;

public class StreamComparator implements Comparator<BufferObject> {

    @Override
    public int compare(BufferObject first, BufferObject second) {
        if(first == null || second == null)
            return 1;

        // Each BufferObject must wrap a BufferredStreamRequest, otherwise the cast throws.
        BufferredStreamRequest s1parts = (BufferredStreamRequest)first.getObject();
        BufferredStreamRequest s2parts = (BufferredStreamRequest)second.getObject();

        if(s1parts.uid.equals(s2parts.uid) == false)
            return 1;

        return 0;
    }
}
