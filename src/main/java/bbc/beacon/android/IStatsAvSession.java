/*
 * Holds the state of one audio or video playback session, which the URL maker reads on every event
 * and updates on each opened connection. Each instance gets its own random session id, which never
 * changes, while the pids, audience, bitrate and custom parameters can change between events.
 */
package bbc.beacon.android;

import java.util.Map;
import java.util.UUID;

public class IStatsAvSession {

	/**
	 * The toString value is the short code written into the URL path: v for video and a for audio.
	 */
	enum Audience {
		VIDEO("v"), AUDIO("a");

		private final String statsValue;

		private Audience(String statsValue) {
			this.statsValue = statsValue;
		}

		@Override
		public String toString() {
			return statsValue;
		}
	}

	private static final String DEFAULT_VALUE = "undefined";

	private String _audience;
	private int _bitrateKbps;
	private int _connectionCount;
	private String _episodePid;
	private final String _sessionId;
	private String _versionPid;

	private Map<String, String> customParameters;

	/**
	 * Null arguments become undefined here, but the setters below store whatever they are given,
	 * null included.
	 */
	IStatsAvSession(String episodePid, String versionPid, Audience audience) {
		this._sessionId = UUID.randomUUID().toString();
		this._audience = (audience == null ? DEFAULT_VALUE : audience
				.toString());
		this._episodePid = (episodePid == null ? DEFAULT_VALUE : episodePid);
		this._versionPid = (versionPid == null ? DEFAULT_VALUE : versionPid);
		this._connectionCount = 0;
	}

	String getAudience() {
		return _audience;
	}

	int getBitrateKbps() {
		return _bitrateKbps;
	}

	int getConnectionCount() {
		return _connectionCount;
	}

	public Map<String, String> getCustomParameters() {
		return customParameters;
	}

	String getEpisodePid() {
		return _episodePid;
	}

	String getSessionId() {
		return _sessionId;
	}

	String getVersionPid() {
		return _versionPid;
	}

	void incrementConnectionCount() {
		_connectionCount++;
	}

	void setAudience(String audience) {
		this._audience = audience;
	}

	void setBitrateKbps(int _bitrateKbps) {
		this._bitrateKbps = _bitrateKbps;
	}

	public void setCustomParameters(Map<String, String> parameters) {
		this.customParameters = parameters;
	}

	void setEpisodePid(String episodePid) {
		_episodePid = episodePid;
	}

	void setVersionPid(String versionPid) {
		_versionPid = versionPid;
	}

}
