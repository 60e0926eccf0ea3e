/*
 * Keeps downloaded responses as CachedChunk entries in a concurrent in-memory map. When fileOf can
 * resolve a path, it also mirrors each entry to a file named by its key and lists the keys in a
 * newline-separated index file. Callers derive a key with toKey or buildKey, build an entry with
 * createEntry, then store it; getEntry, exists and sizeOf look in memory first and fall back to
 * the file. The methods that rewrite the index (store, remove, clearAll) are synchronized so its
 * read-modify-write is not interleaved, while reads are not synchronized. Disk failures are logged
 * and swallowed, so memory can hold entries the disk lacks.
 */
package com.obmelia.drmagent.v2.internal;

import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's cache of downloaded data. Entries are keyed by a digest of what they hold; they are
 * kept in memory and, while caching is enabled and a cache path is set, also in files under that
 * path, listed in its index file.
 */
public final class CacheHelper {

    private static final String TAG = "CacheHelper";

    /**
     * Name of the index file under cachePath; it sits in the same directory as the entry files,
     * which are named by their keys.
     */
    private static final String INDEX_FILE = "index";

    /**
     * Read on every call through fileOf, so switching it off makes all later calls memory-only
     * while entries already in the map stay.
     */
    public static boolean cachingEnabled = false;

    /**
     * Directory for entry files and the index; null keeps the cache in memory only, and changing
     * it points later calls at another directory without moving any files.
     */
    public static String cachePath;

    /**
     * Shared by all callers; ConcurrentHashMap rejects null keys, so a null key given to exists,
     * getEntry or remove throws NullPointerException.
     */
    private static final Map<String, CachedChunk> entries = new ConcurrentHashMap<String, CachedChunk>();

    private CacheHelper() {
    }

    /** The key of a resource: the hex SHA-1 of its name. */
    public static String toKey(String resource) {
        // The digest runs over the UTF-8 bytes, so the same name always gives the same key; a null
        // resource fails inside this try and surfaces as the same IllegalStateException.
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(resource.getBytes(StandardCharsets.UTF_8));
            return AgentLog.hexString(digest);
        } catch (Exception e) {
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }

    /**
     * Same result as toKey.
     */
    public static String getCacheKey(String resource) {
        return toKey(resource);
    }

    /**
     * The parts are joined with newlines before hashing, so ("a", "b", "c") hashes "a\nb\nc"; null
     * parts enter as the text "null" through string concatenation.
     */
    public static String buildKey(String resource, String differentiator, String extra) {
        return toKey(resource + '\n' + differentiator + '\n' + extra);
    }

    /**
     * Copies the first length bytes of body counting from index 0, whatever its current position,
     * and the duplicate leaves the caller's position untouched. With length 0 the body is never
     * read and may be null; a length above the body's limit throws BufferUnderflowException.
     */
    public static CachedChunk createEntry(String key, String type, int code, String headers, int length, ByteBuffer body) {
        byte[] data = new byte[length];
        if (length > 0) {
            ByteBuffer view = body.duplicate();
            view.position(0);
            view.get(data);
        }
        return new CachedChunk(key, type, code, headers, data);
    }

    /**
     * Copies the data so later changes to the caller's array do not reach the entry; a length
     * above data.length throws IndexOutOfBoundsException. Status 200 and empty headers are filled
     * in.
     */
    public static CachedChunk createEntry(String key, String type, int length, byte[] data) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return new CachedChunk(key, type, 200, "", copy);
    }

    /**
     * Null means memory only, because caching is off or no cachePath is set; every disk path in
     * this class is resolved here.
     */
    private static File fileOf(String name) {
        return cachingEnabled && cachePath != null ? new File(cachePath, name) : null;
    }

    /**
     * The entry goes into memory before the file is written, so it stays visible even if the write
     * fails. The field order written here must match the read order in readEntry. writeUTF rejects
     * strings above 65535 encoded bytes with an IOException, which is only logged.
     */
    public static synchronized void store(CachedChunk chunk) {
        chunk.lastWrite = System.currentTimeMillis();
        entries.put(chunk.key, chunk);
        File file = fileOf(chunk.key);
        if (file == null) {
            return;
        }
        try {
            file.getParentFile().mkdirs();
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
            try {
                out.writeInt(chunk.code);
                out.writeUTF(chunk.type);
                // Null headers are written as an empty string, so they come back from disk as "".
                out.writeUTF(chunk.headers == null ? "" : chunk.headers);
                out.writeBoolean(chunk.complete);
                out.writeInt(chunk.getLength());
                out.write(chunk.getData());
            } finally {
                out.close();
            }
            // The file is written before the index is updated, so a failure in between leaves a
            // file the index does not list. A key already listed is not added again, so storing it
            // twice only overwrites the file.
            List<String> keys = readIndex();
            if (!keys.contains(chunk.key)) {
                keys.add(chunk.key);
                writeIndex(keys);
            }
        } catch (IOException e) {
            AgentLog.error(TAG, "Error while storing cache entry " + chunk.key + ": " + e.getMessage(), e);
        }
    }

    /**
     * Counts a file on disk without reading it, so an unreadable file still reports true.
     */
    public static boolean exists(String key) {
        if (entries.containsKey(key)) {
            return true;
        }
        File file = fileOf(key);
        return file != null && file.exists();
    }

    public static boolean hasEntry(String key) {
        return exists(key);
    }

    /**
     * Entries read from disk are not put into the map, so each call for a disk-only key reads the
     * file again and returns a new object. lastRead is set only on the object returned.
     */
    public static CachedChunk getEntry(String key) {
        CachedChunk chunk = entries.get(key);
        if (chunk == null) {
            chunk = readEntry(key);
        }
        if (chunk != null) {
            chunk.lastRead = System.currentTimeMillis();
        }
        return chunk;
    }

    /**
     * The uri and request are not on disk, so entries read back have both null and getInfo returns
     * null for them. lastWrite comes from the file's modification time. A truncated file raises
     * EOFException, which is logged and treated as absent.
     */
    private static CachedChunk readEntry(String key) {
        File file = fileOf(key);
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                int code = in.readInt();
                String type = in.readUTF();
                String headers = in.readUTF();
                boolean complete = in.readBoolean();
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                CachedChunk chunk = new CachedChunk(key, type, code, headers, data);
                chunk.complete = complete;
                chunk.lastWrite = file.lastModified();
                return chunk;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AgentLog.error(TAG, "Error while reading cache entry " + key + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Loads the whole entry just to learn its length, which also updates lastRead; a missing key
     * gives 0.
     */
    public static long sizeOf(String key) {
        CachedChunk chunk = getEntry(key);
        return chunk == null ? 0 : chunk.getLength();
    }

    public static long calculateCachedDataSize(String cacheName) {
        return sizeOf(cacheName);
    }

    /**
     * The memory entry is always dropped; the index is rewritten only when a file existed, so a
     * key whose file is already gone stays listed.
     */
    public static synchronized void remove(String key) {
        entries.remove(key);
        File file = fileOf(key);
        if (file != null && file.exists()) {
            file.delete();
            List<String> keys = readIndex();
            keys.remove(key);
            writeIndex(keys);
        }
    }

    public static void delete(String key) {
        remove(key);
    }

    public static void clear(String key) {
        remove(key);
    }

    /**
     * Deletes only the files the index lists, so files missing from the index stay on disk; the
     * memory map is cleared even when caching is off.
     */
    public static synchronized void clearAll() {
        entries.clear();
        for (String key : readIndex()) {
            File file = fileOf(key);
            if (file != null) {
                file.delete();
            }
        }
        File index = fileOf(INDEX_FILE);
        if (index != null) {
            index.delete();
        }
    }

    /** The index of the entries on disk, null when there is none. */
    public static CacheIndex loadIndex() {
        // Also null when caching is off; a read error while listing yields the keys read so far
        // rather than null.
        File index = fileOf(INDEX_FILE);
        return index != null && index.exists() ? new CacheIndex(readIndex()) : null;
    }

    /**
     * What the cache holds of a downloaded content; null for entries that are not a content's.
     */
    public static DRMCacheInfo getInfo(String key) {
        // A key that exists only on disk yields null here because its uri is not stored. The state
        // is COMPLETE or PARTIAL from the complete flag, and an entry with a uri is expected to
        // carry a request too.
        CachedChunk chunk = getEntry(key);
        if (chunk == null || chunk.uri == null) {
            return null;
        }
        return new DRMCacheInfo(chunk.uri, key, chunk.isComplete() ? DRMCacheState.COMPLETE : DRMCacheState.PARTIAL,
                chunk.request.mVideoQualityLevel, chunk.request.mAudioTracks, chunk.request.mSubtitleTracks,
                0L, 0L, chunk.lastRead, chunk.lastWrite);
    }

    public static DRMCacheInfo getCacheInfo(String key) {
        return getInfo(key);
    }

    /**
     * One key per line, with blank lines skipped. On a read error the keys read so far are
     * returned, and store or remove would then write that partial list back.
     */
    private static List<String> readIndex() {
        List<String> keys = new ArrayList<String>();
        File index = fileOf(INDEX_FILE);
        if (index == null || !index.exists()) {
            return keys;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(index));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.length() > 0) {
                        keys.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            AgentLog.error(TAG, "Error while reading cache index: " + e.getMessage(), e);
        }
        return keys;
    }

    /**
     * Rewrites the whole file with a newline after every key and does nothing when caching is off;
     * errors are logged, leaving whatever was written.
     */
    private static void writeIndex(List<String> keys) {
        File index = fileOf(INDEX_FILE);
        if (index == null) {
            return;
        }
        try {
            index.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(index);
            try {
                for (String key : keys) {
                    writer.write(key);
                    writer.write('\n');
                }
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            AgentLog.error(TAG, "Error while writing cache index: " + e.getMessage(), e);
        }
    }
}
