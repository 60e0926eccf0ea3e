/*
 * Serializable record of one download segment: URI, index, optional byte range, duration and a
 * downloaded flag that callers set. equals compares only the URI, ignoring case, so index and
 * range play no part in matching.
 */
package com.cytavex.hss;

import java.io.Serializable;

class HSSDownloadSegment implements Serializable
{
	private static final long serialVersionUID = 2841769302761557297L;
	public String uri ;
	public String originalUri ;
	public int index ;
	public long rangeStart = -1 ;
	public long rangeEnd = -1 ;
	public boolean downloaded = false ;
	public long duration = 0 ;
	
	public HSSDownloadSegment(String uri, int index)
	{
		this.uri = uri ;
		this.index = index ;
	}
	
	public boolean equals(Object obj)
	{
		if(obj instanceof HSSDownloadSegment)
		{
			if(this.uri != null && this.uri.equalsIgnoreCase(((HSSDownloadSegment) obj).uri))
				return true ;
		}
		
		return false ;
	}
}
