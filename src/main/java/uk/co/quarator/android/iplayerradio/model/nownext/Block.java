/*
 * Holds now and next broadcast lists. Each getter exposes only the first entry of its list, or
 * null when that list is empty.
 */
package uk.co.quarator.android.iplayerradio.model.nownext;

import java.util.List;

import uk.co.quarator.android.iplayerradio.model.Broadcast;

public class Block {

	private List<Broadcast> now;
	private List<Broadcast> next;

	public Broadcast getNow() {
		return now.size() > 0 ? now.get(0) : null;
	}

	public Broadcast getNext() {
		return next.size() > 0 ? next.get(0) : null;
	}
	
}
