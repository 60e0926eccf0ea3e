package com.obmelia.drmagent.v2.internal.ocsic;

import com.obmelia.drmagent.v2.internal.AgentLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * The key extension information registered for a UUID.
 */
public final class KeyExtensionManager$RegisteredKeyExtension 
{
	/**
	 * The UUID for this particular element
	 */
	UUID uuid;
    
	/**
	 * The registered URLs
	 */
	List<String> urls;
	
	/**
	 * key information
	 */
	Queue<KeyEntry> keyInfos;
	
	/**
	 * Creates a registered Key Extension
	 */
	public KeyExtensionManager$RegisteredKeyExtension(UUID uuid, List<String> urls, List<KeyEntry> keyInfos)
	{
		this.uuid = uuid;
		// The list is stored as passed, not copied.
		this.urls = urls;
		// A copy is taken, so later changes to the caller's list do not alter this registration.
		this.keyInfos = new LinkedList<KeyEntry>(keyInfos);
	}
	
    /**
     * Replaces the key information with the given set.
     * @param keyInfos the new key information
     */
    public final void updateKeyInfos(List<KeyEntry> keyInfos)
    {
        if (AgentLog.isDebugEnabled())
        {
            for(int i=0; i<keyInfos.size(); i++)
            {
                KeyEntry entry = keyInfos.get(i);
                entry.mappings.entrySet().toArray();
            }
        }

        // Clear and refill keeps the same queue instance, so anything holding it sees the new
        // entries.
        this.keyInfos.clear();
        this.keyInfos.addAll(keyInfos);
    }

    /**
     * Converts to a string representation
     */
    @Override
    public final String toString() 
    {
        return "RegisteredKeyExtensionInformation{" +
                "_keyExtensionInformation=" + this.keyInfos +
                ", _uuid=" + this.uuid +
                ", _urls=" + this.urls +
                "}";
    }
	
}
