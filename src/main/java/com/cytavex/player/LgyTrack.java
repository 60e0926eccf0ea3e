/*
 * Describes one media track by its type, its index and a map of string metadata. The int
 * constructor turns a numeric id into a TrackType through fromId. Outside this class the map can
 * only be reached through getMetadata and getMetadatas, and toString prints all three parts.
 */
package com.cytavex.player;

import java.util.HashMap;
import java.util.Map;

public class LgyTrack {
	private final TrackType type;
	private final int index;

	private final Map<String, String> metadata = new HashMap<>();

	/**
	 * Ids that fromId does not recognise still yield a track, typed as video.
	 */
	public LgyTrack(int type, int index) {
		this.type = TrackType.fromId(type);
		this.index = index;
	}

	public LgyTrack(TrackType type, int index) {
		this.type = type;
		this.index = index;
	}

	public TrackType getType() {
		return this.type;
	}

	public int getIndex() {
		return this.index;
	}

	private void addMetadata(String key, String value) {
		this.metadata.put(key, value);
	}

	public String getMetadata(String key) {
		return this.metadata.get(key);
	}

	/**
	 * Returns the backing map itself, not a copy, so changes a caller makes to it show up in this
	 * track.
	 */
	public Map<String, String> getMetadatas() {
		return this.metadata;
	}

	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();

		// Gives, for example, "Track #2 of type TYPE_AUDIO", then a newline and tab, then
		// "Metadata : {}" when the map is empty.
		ret.append("Track #")
				.append(this.index)
				.append(" of type ")
				.append(this.type)
				.append("\n\tMetadata : ")
				.append(this.metadata);

		return ret.toString();
	}

	public enum TrackType {
		TYPE_VIDEO,
		TYPE_AUDIO,
		TYPE_DATA,
		TYPE_SUBTITLE;

		/**
		 * 1 maps to audio, 2 to data and 3 to subtitle; 0 and every other id, including negative
		 * ones, map to video.
		 */
		private static TrackType fromId(int id) {
			switch (id) {
				case 1:
					return LgyTrack.TrackType.TYPE_AUDIO;
				case 2:
					return LgyTrack.TrackType.TYPE_DATA;
				case 3:
					return LgyTrack.TrackType.TYPE_SUBTITLE;
				case 0:
				default:
					return LgyTrack.TrackType.TYPE_VIDEO;
			}
		}
	}
}
