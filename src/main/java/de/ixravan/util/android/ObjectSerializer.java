/*
 * Contract for a reversible conversion: deserialize is meant to undo serialize.
 */
package de.ixravan.util.android;

/**
 * Turns an object into a string and back.
 */
public interface ObjectSerializer {
    String serialize(Object object);

    Object deserialize(String data);
}
