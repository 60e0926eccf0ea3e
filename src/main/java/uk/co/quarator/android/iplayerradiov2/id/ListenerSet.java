/*
 * Keeps an ordered list of ListenerRegistry.Listener objects and calls onChanged on each one when
 * notifyListeners runs. Duplicates are allowed, so a listener added twice is called twice, and
 * remove drops only its first occurrence.
 */
package uk.co.quarator.android.iplayerradiov2.id;

import java.util.ArrayList;
import java.util.List;

import uk.co.quarator.android.iplayerradiov2.id.downloadcontrol.ListenerRegistry;

public class ListenerSet implements ListenerRegistry
{
	private List<Listener>	listeners;

	public ListenerSet()
	{
		listeners = new ArrayList<ListenerRegistry.Listener>();
		
	}

	@Override
	public void addListener(Listener listener)
	{
		listeners.add(listener);
		
	}

	@Override
	public void removeListener(Listener listener)
	{
		listeners.remove(listener);
		
	}

	@Override
	public void notifyListeners()
	{
		List<Listener> temp = new ArrayList<ListenerRegistry.Listener>(listeners);
		for (Listener l : temp)
			l.onChanged();
		
	}

}
