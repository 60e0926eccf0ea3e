/*
 * Piece of a DASH track that is downloaded once and then keeps its bytes. All three state methods
 * lock the chunk, so one caller claims the download while the others wait in startLoading until
 * storeData wakes them.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer.dash;

import com.obmelia.drmagent.v2.internal.nativeplayer.dash.SegmentLoader.Loadable;

public class Chunk implements Loadable
{
	public int _sequence;
	public ChunkUrl _location;
	public byte[] _data;

	private boolean _inProgress = false;

	public Chunk(ChunkUrl location)
	{
		_location = location;
	}

	@Override
	public ChunkUrl getLoadUrl()
	{
		return _location;
	}

	@Override
	public synchronized boolean startLoading() throws InterruptedException
	{
		while (_inProgress)
		{
			wait();
		}
		// Returns true only to the caller that must fetch, and false once data is present.
		_inProgress = _data == null;
		return _inProgress;
	}

	@Override
	public synchronized void storeData(byte[] bytes)
	{
		_data = bytes;
		_inProgress = false;
		notifyAll();
	}

	public synchronized boolean isCached()
	{
		return _data != null || _inProgress;
	}
}
