/*
 * Gives typed access to one HashMap of Serializable values, with a single byte format shared by
 * storage and parcels: writeToParcel writes the toBlob bytes and CREATOR rebuilds them through
 * fromBlob, so both routes go through Java serialisation of the whole object.
 */
package co.uk.miraria.downloader.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Key/value data carried by a queue, a download or an asset. It crosses the binder as a Parcelable
 * and is stored in the "metadata" BLOB columns as the serialised object (toBlob/fromBlob).
 * Setting a key to null removes it; a missing key reads as null, 0 or false.
 */
public class Metadata implements Parcelable, Serializable {

    /**
     * A constant serialisation id keeps blobs written earlier readable; if it changed, reading an
     * old blob would fail and fromBlob would throw IllegalArgumentException.
     */
    private static final long serialVersionUID = 1L;

    private final HashMap<String, Serializable> values = new HashMap<String, Serializable>();

    public Metadata() {
    }

    public void set(String key, Serializable value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    /**
     * Replaces all values with those of the given metadata.
     */
    public void set(Metadata metadata) {
        // Because the clear runs first, passing this same object, or null, leaves the metadata
        // empty.
        values.clear();
        extend(metadata);
    }

    public String getString(String key) {
        Serializable value = values.get(key);
        // Any stored value is read through toString, so a Long 5 reads as "5".
        return value == null ? null : value.toString();
    }

    public long getLong(String key) {
        Serializable value = values.get(key);
        // Values are not parsed: a String "5" reads as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public int getInteger(String key) {
        Serializable value = values.get(key);
        // A long beyond the int range is truncated by intValue, e.g. 4294967297 reads as 1.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        // Only a stored Boolean true counts; the String "true" reads as false.
        return Boolean.TRUE.equals(values.get(key));
    }

    public Set<String> keySet() {
        return values.keySet();
    }

    /**
     * Copies every entry of the update in; keys the update lacks are kept.
     */
    public void extend(Metadata update) {
        if (update != null) {
            // Values are shared, not copied, so a mutable value changed later shows in both
            // objects.
            values.putAll(update.values);
        }
    }

    public byte[] toBlob() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
        } catch (IOException e) {
            // Writing to an in-memory stream only fails when a stored value cannot be serialised.
            throw new IllegalStateException("metadata not serialisable", e);
        }
        return bytes.toByteArray();
    }

    /**
     * A null or empty blob gives empty metadata.
     */
    public static Metadata fromBlob(byte[] blob) {
        if (blob == null || blob.length == 0) {
            return new Metadata();
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(blob));
            // A blob holding another serialised type fails the cast with a ClassCastException,
            // which is not wrapped.
            Metadata metadata = (Metadata) in.readObject();
            in.close();
            return metadata;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not a metadata blob", e);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(toBlob());
    }

    public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>() {
        @Override
        public Metadata createFromParcel(Parcel source) {
            return fromBlob(source.createByteArray());
        }

        @Override
        public Metadata[] newArray(int size) {
            return new Metadata[size];
        }
    };
}
