/*
 * Contract for a persistent cache index: open it, then insert, look up, remove or walk entries,
 * and ask how a stored resource location is shared between entries.
 */
package uk.co.quarator.android.iplayerradiov2.dataaccess.cache2;

import java.net.URL;

public interface CacheStore {

	public static enum OwnershipState
	{
		OwnedByIdOnly,
		OwnedByIdShared,
		OwnedByOther,
		NotOwned
	}
	
	
	public interface EntryVisitor
	{
		void visit(EntryCursor cursor);
	}
	
	void open();

	void insertEntry( CacheEntry entry, int cacheClearancePriority);

	CacheEntry getEntry(URL url);

	void forEachEntry(EntryVisitor visitor);
	
	void removeEntry(CacheEntry entry);

	OwnershipState checkOwnership(String resourceLocation, int id);
	
	public interface EntryCursor {
		boolean moveToNext();
		CacheEntry readEntry();
	}
}
