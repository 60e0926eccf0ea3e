/*
 * Holds sample data as a ByteBuffer together with a native reference and its size. If the object
 * is collected while the reference is still nonzero, finalize logs the size and releases the
 * reference through Chunk.free.
 */
package com.obmelia.drmagent.v2.internal.nativeplayer;

import com.obmelia.drmagent.v2.internal.AgentLog;
import com.obmelia.drmagent.v2.internal.nativeplayer.smooth.Chunk;

import java.nio.ByteBuffer;

public class DataChunk
{
	public ByteBuffer _data;
	public int _dataReference = 0;
	public int _dataSize = 0;

	@Override
	protected void finalize() throws Throwable
	{
		if (_dataReference != 0)
		{
			AgentLog.warn("DataChunk", "Being finalized but still have a fresh data reference of size " + _dataSize + " bytes");
			Chunk.free(_dataReference);
			_dataReference = 0;
		}
		super.finalize();
	}

	@Override
	public String toString()
	{
		return "DataChunk{" + "_dataReference=" + _dataReference + ", _dataSize=" + _dataSize + '}';
	}
}
