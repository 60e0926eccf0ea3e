/*
 * Loads a streaming play token through the shared HSS request manager and fits that asynchronous
 * request into the support Loader lifecycle. onForceLoad registers this loader as a listener,
 * sends a play/tsr service request and remembers its id. Each callback checks that id, builds a
 * PlayTokenResult, caches it, posts delivery to the handler and unregisters. onStartLoading reuses
 * a cached successful result and otherwise reloads. Abandon and reset also unregister the
 * listener.
 */
package com.cytavex.hss;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;

import com.cytavex.hss.data.HSSError;
import com.cytavex.hss.listeners.HSSRequestListener;

import java.util.HashMap;

public class PlayTokenLoader extends Loader<PlayTokenResult> implements
		HSSRequestListener {

	/**
	 * Last result built by a callback; a result that carries an error is never reused when loading
	 * restarts.
	 */
	private PlayTokenResult result = null;
	private HSSRequestManager requestManager = HSSAgent.getRequestManager();
	/**
	 * Created at construction, so it posts to the looper of the thread that constructs the loader.
	 */
	private Handler handler = new Handler();
	private String token = null;
	private String deviceId = null;
	private String replayId = null;
	private String deviceRomId = null;
	private Bundle arguments = null;
	/**
	 * Id of the outstanding request, or -1 when none is pending; callbacks for any other id are
	 * ignored.
	 */
	private int requestId = -1;

	public PlayTokenLoader(Context context, String token, String replayId, String deviceId, String deviceRomId) {
		super(context);
		this.token = token;
		this.replayId = replayId;
		this.deviceId = deviceId;
		this.deviceRomId = deviceRomId;
	}
	
	public PlayTokenLoader(Context context, String token, String replayId) {
		this(context, token, replayId, null, null);
	}

	public Bundle getArguments() {
		return arguments;
	}

	@Override
	public void deliverResult(PlayTokenResult data) {
		// After a reset the cached result is dropped and nothing is delivered; while the loader is
		// stopped, the result stays cached but is not delivered.
		if (isReset()) {
			result = null;
			return;
		}
		if (isStarted()) {
			super.deliverResult(data);
		}

	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		requestManager.registerListener(this);
		HashMap<String, String> params = new HashMap<String, String>();
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-Lgy-Hss-Rom-Id", HSSAuthentManager.getInstance().getUserAgent());
		params.put("delivery", "streaming");
		// Replay mode adds the replay id as f; both modes send the token as t.
		if (replayId != null) {
			params.put("t", this.token);
			params.put("m", "replay");
			params.put("f", replayId);
		} else {
			params.put("t", this.token);
			params.put("m", "play");
		}
		// Missing device identifiers fall back to values supplied by HSSAuthentManager.
		String deviceId = this.deviceId;
		if (deviceId == null) {
			deviceId = HSSAuthentManager.getInstance().getEuuidFromStoredId();
		}
		params.put("device-a", deviceId);
		String deviceRomId = this.deviceRomId;
		if (deviceRomId == null) {
			deviceRomId = HSSAuthentManager.getInstance().getUserAgent();
		}
		params.put("device-rom-id", deviceRomId);
		params.put("e", "play");
		requestId = requestManager.addServiceRequest("play", "play/tsr", null, params, headers, null);
	}

	@Override
	protected void onAbandon() {
		super.onAbandon();
		requestManager.unregisterListener(this);
	}

	@Override
	protected void onReset() {
		super.onReset();
		requestManager.unregisterListener(this);
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// A cached good result is delivered at once; a missing or failed result, or a content
		// change, triggers a new request.
		if (result != null && result.error == null) {
			deliverResult(result);
		}
		if (takeContentChanged() || result == null || result.error != null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
	}

	@Override
	public void onHSSRequestComplete(int reqId, byte[] response,
			String requestUrl) {
		if (reqId == requestId) {
			// Clearing the id first turns any repeated callback for the same request into a no-op.
			requestId = -1;
			if (!isReset()) {
				PlayTokenResult data = new PlayTokenResult();
				try {
					String str = new String(response);
					String[] lines = str.split("\n");
					String url = null;
					if (lines.length >= 1 && "ok".equalsIgnoreCase(lines[0])) {
						if (lines.length > 1) {
							url = lines[1];
						}
					} else {
						int code = 0;
						// For example, E12 gives code 12; E0 becomes -1 so it differs from the 0
						// left by a missing or unparsable code.
						if (lines.length > 0 && lines[0].startsWith("E")) {
							try {
								code = Integer.parseInt(lines[0].substring(1), 10);
								if (code == 0) {
									code = -1;
								}
							} catch (Exception e) {
							}
						}
						data.error = new HSSError(9, code,
								lines.length > 0 ? lines[0] : "empty response");
					}
					// The license and fid lines are still read after an error status when they are
					// present.
					String licenseUrl = null;
					if (lines.length > 4) {
						licenseUrl = lines[4];
					}
					String licenseCustomData = null;
					if (lines.length > 5) {
						licenseCustomData = lines[5];
					}
					String fid = null;
					if (lines.length > 7) {
						fid = lines[7];
					}
					data.url = url;
					data.licenseUrl = licenseUrl;
					data.licenseCustomData = licenseCustomData;
					data.fid = fid;
					data.token = token;
				} catch (Exception e) {
					data.error = new HSSError(9, 0,
							"error parsing response");
					data.token = token;
				}

				result = data;
				// Delivery is posted so that it runs on the handler's thread rather than on the
				// callback's thread.
				handler.post(new Runnable() {
					public void run() {
						deliverResult(result);
					}
				});
				requestManager.unregisterListener(this);
			}
		}
	}

	@Override
	public void onHSSRequestError(int reqId, final HSSError error) {
		if (reqId == requestId) {
			requestId = -1;
			if (!isReset()) {
				PlayTokenResult data = new PlayTokenResult();
				data.error = error;
				result = data;
				handler.post(new Runnable() {
					public void run() {
						deliverResult(result);
					}
				});
				requestManager.unregisterListener(this);
			}
		}

	}
}
