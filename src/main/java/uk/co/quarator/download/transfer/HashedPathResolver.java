/*
 * Maps URIs to file names in one directory by hashing the URI text with SHA-256. Each of the 32
 * digest bytes is written as two lowercase hex digits, so every name is 64 characters long. The
 * partial path hashes the text with ".tmp" appended, so a URI's partial and final files get
 * unrelated names in the same directory.
 */
package uk.co.quarator.download.transfer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashedPathResolver implements PathResolver {
    private final File directory;
    private final MessageDigest digest;

    public HashedPathResolver(File directory) {
        this.directory = directory;
        digest = createDigest();
    }

    private MessageDigest createDigest() {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        return digest;
    }

    /**
     * The result stays null only if UTF-8 encoding throws, after the stack trace is printed.
     */
    @Override
    public URI filePath(URI path) {
        URI filePath = null;
        try {
            filePath = new File(directory, hash(path.toString())).toURI();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    @Override
    public URI partialPath(URI path) {
        URI filePath = null;
        try {
            filePath = new File(directory, hash(path.toString() + ".tmp")).toURI();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    private String hash(String path) throws UnsupportedEncodingException {
        byte[] bytes;
        String hashed = "";
        bytes = path.getBytes("UTF-8");

        // Each digest call resets the MessageDigest, so one instance can hash many paths in turn.
        // %02x pads each byte to two digits and prints a negative byte as its unsigned value, so
        // -1 becomes ff.
        for(byte b : digest.digest(bytes)) {
            hashed += String.format("%02x", b);
        }
        return hashed;
    }
}
