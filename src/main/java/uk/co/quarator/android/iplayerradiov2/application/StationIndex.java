/*
 * Keeps a two-way index between widget ids and a group key (leader) in its own preferences. Each
 * widget id maps through "w_<id>" to its leader, and each leader maps through "s_<leader>" to its
 * widget ids, encoded with IntegerListCodec. Adding writes both keys in one edit. Removing takes
 * the id out of its leader's list, deletes the list when it becomes empty, and deletes the id key.
 */
package uk.co.quarator.android.iplayerradiov2.application;

import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;

import uk.co.quarator.android.iplayerradiov2.util.IntegerListCodec;

public final class StationIndex {

	private SharedPreferences preferences;

	public StationIndex(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Only this leader's list is checked for the id. An id already present there returns early and
	 * writes nothing.
	 */
	public void addStationToGroup(String leader, int widgetId) {
		List<Integer> widgets = getIdsForKey(leader);
		if (widgets.contains(widgetId) == false) {
			widgets.add(widgetId);
			String encoded = IntegerListCodec.encode(widgets);
			preferences.edit().putString(idKey(widgetId), leader).putString(groupKey(leader), encoded).apply();
		}
	}

	public String getKeyById(int widgetId) {
		// An unknown widget id gives an empty leader.
		return preferences.getString(idKey(widgetId), "");
	}

	private String idKey(int widgetId) {
		return "w_" + widgetId;
	}

	public List<Integer> getIdsForKey(String leader) {
		return loadIds(groupKey(leader));
	}

	private List<Integer> loadIds(String key) {
		String flattenIds = preferences.getString(key, "");
		return IntegerListCodec.decode(flattenIds);
	}

	private String groupKey(String leader) {
		return "s_" + leader;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, ?> nxt : preferences.getAll().entrySet()) {
			builder.append("[").append(nxt.getKey()).append(" -> ").append(nxt.getValue().toString()).append("]");
		}
		return builder.toString();
	}

	public void removeStations(int[] widgetIds) {
		for (int nxt : widgetIds) {
			removeStation(nxt);
		}
	}

	/**
	 * Looks up the leader first. For an id with no "w_" key, the leader is empty, so the group key
	 * is "s_".
	 */
	private void removeStation(int widgetId) {
		SharedPreferences.Editor editor = preferences.edit();
		String key = groupKey(getKeyById(widgetId));
		List<Integer> loadIds = loadIds(key);
		if (loadIds.contains(widgetId)) {
			loadIds.remove((Integer) widgetId);
			if (loadIds.isEmpty()) {
				editor.remove(key);
			} else {
				editor.putString(key, IntegerListCodec.encode(loadIds));
			}
		}
		// The id key is removed and the edit applied whether or not the id was found in a list.
		editor.remove(idKey(widgetId)).apply();
	}

	public boolean containsId(int id) {
		return preferences.contains(idKey(id));
	}
}
