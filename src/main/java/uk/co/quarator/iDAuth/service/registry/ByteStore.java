/*
 * Whole-blob persistence contract: write replaces all stored bytes, and read returns them all.
 */
package uk.co.quarator.iDAuth.service.registry;

import java.io.IOException;

interface ByteStore {

    public void write(byte[] data) throws IOException;

    public byte[] read() throws IOException;

    public boolean exists();

    public boolean delete();

}
