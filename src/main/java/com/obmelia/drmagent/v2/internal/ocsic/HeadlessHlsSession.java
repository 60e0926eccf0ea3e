/*
 * Keeps a list of KeyEntry objects in the order they were added. Every method locks the session,
 * so readers can run while playlists keep adding keys.
 */
package com.obmelia.drmagent.v2.internal.ocsic;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the keys of an HLS content that the agent binds itself (headless), as its playlists
 * hand them over.
 */
public class HeadlessHlsSession {

    private final List<KeyEntry> keyEntries = new ArrayList<KeyEntry>();

    public synchronized void addKeyEntry(KeyEntry entry) {
        keyEntries.add(entry);
    }

    public synchronized boolean hasBindings() {
        return !keyEntries.isEmpty();
    }

    public synchronized boolean hasKeyInformation() {
        // Gives the same answer as hasBindings.
        return hasBindings();
    }

    public synchronized List<KeyEntry> getKeyEntries() {
        // Returns a copy of the list; the KeyEntry objects inside it are shared.
        return new ArrayList<KeyEntry>(keyEntries);
    }

    public synchronized List<String> getKeyUris() {
        List<String> uris = new ArrayList<String>();
        for (KeyEntry entry : keyEntries) {
            // A key added twice gives its URI twice.
            uris.add(entry.name);
        }
        return uris;
    }
}
