/*
 * Keeps one byte array in a single file: each write replaces the file's whole content, and read
 * loads the whole file back, sized by its current length.
 */
package uk.co.quarator.iDAuth.service.registry;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileByteStore implements ByteStore {

    private final File file;

    FileByteStore(File file) {
        this.file = file;
    }

    @Override
    public void write(byte[] data) throws IOException {
        // Opening the stream without append mode truncates the file, so a shorter payload leaves
        // no trailing bytes from an earlier one.
        FileOutputStream outputStream = new FileOutputStream(file);
        outputStream.write(data);
        outputStream.close();
    }

    @Override
    public byte[] read() throws IOException {
        // Example: a 48-byte file gives a 48-byte array that readFully fills completely, and an
        // empty file gives an empty array.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        in.readFully(data);
        in.close();
        return data;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean delete() {
        return file.delete();
    }
}
