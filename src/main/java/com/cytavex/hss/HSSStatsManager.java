package com.cytavex.hss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.Header;

import com.cytavex.hss.receivers.ConnectionChangeReceiver;
import com.cytavex.tools.data.utils.FileUtils;
import com.cytavex.tools.requests.RequestManager;
import com.cytavex.tools.requests.handlers.RequestErrors;
import com.cytavex.tools.requests.listeners.IRequestStateChangeListener;
import com.cytavex.tools.security.CryptoManager;

import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Buffers stat lines in savedLog, persists them to hss_logs and posts them to the stats server
 * from a dedicated looper thread. While a send is in flight (requestId >= 0), new lines go to
 * pendingLog. On success pendingLog replaces savedLog; on failure it is merged back in.
 */
public class HSSStatsManager implements ConnectionChangeReceiver.ConnectionChangeListener, IRequestStateChangeListener {

	private static final int MSG_SEND_STATS = 0x1b2;

	private static final int MSG_SAVE_STATS = 0x1b0;

	private static final String FORMAT_STATS_URL = "https://%s/stat/clear?e=stat&m=set&s=%s";

	protected static HSSStatsManager sInstance;

	private StringBuffer savedLog = null;
	private StringBuffer pendingLog = null;
	private HSSConnectionManager connectionManager = null;
	private Thread statsThread = null;
	private Handler handler = null;
	private long lastSaveTime = 0;
	private long lastSendTime = 0;
	private int requestId = -1;
	private int defaultLevel = HSSAgent.getStatsLevel();
	private int level = -1;
	private String statsUrl = null;

	private Context context = null;

	private RequestManager requestManager = null;

	private HSSAgent agent = null;

	private boolean licensed = false;

	/**
	 * Only the first call creates the instance; later contexts and agents are ignored.
	 */
	static void initInstance(Context context, HSSAgent agent) {
		if (sInstance == null) {
			sInstance = new HSSStatsManager(context, agent);
		}
	}

	static HSSStatsManager getInstance() {
		return sInstance;
	}

	protected HSSStatsManager(Context context, HSSAgent agent) {
		connectionManager = HSSConnectionManager.getInstance();
		requestManager = RequestManager.getInstance();
		requestId = -1;
		this.context = context;
		this.agent = agent;

		// Thread larvé du champ d'action des handlers
		statsThread = new Thread("HSSStatsThread") {

			@Override
			public void run() {
				Looper.prepare();
				initHandler();

				synchronized (statsThread) {
					statsThread.notify();
				}

				Looper.loop();
			}
		};

		statsThread.setDaemon(true);
		// Start and wait happen under the same monitor that run() needs for notify, so the notify
		// cannot fire before this thread waits. When wait returns normally, handler is set. If the
		// wait is interrupted, handler may still be null, and scheduleSend and scheduleSendNow
		// then post nothing.
		synchronized (statsThread) {
			statsThread.start();

			try {
				statsThread.wait();

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// on charge les log pré-enregistré
		loadLogs();

		// Registered last, so connection callbacks arrive only once the handler exists.
		ConnectionChangeReceiver.getInstance().registerListener(this);

	}

	private void initHandler() {
		handler = new Handler() {

			// Runs on HSSStatsThread, so every save and send queued through the handler is
			// serialized there.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SAVE_STATS:
					// sauvegarde des stats dans le storage de secours
					saveLogs();
					break;
				// Nothing is sent while offline. A bearer change or a new line schedules another
				// try.
				case MSG_SEND_STATS:
					// envoie des stats au serveur pour insertion en base
					if(connectionManager.isConnected()) {
						sendStats();
					}
					break;
				default:
					break;
				}
			};
		};

	}

	private synchronized void loadLogs() {
		String fileName = context.getFilesDir().getAbsolutePath() + "/hss_logs";

		if (savedLog == null) {
			savedLog = new StringBuffer();
		}

		try {
			if (FileUtils.exists(fileName)) {
				byte[] logs = FileUtils.getFile(fileName);
				savedLog.append(new String(logs));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//on gère l'info si un droit a déjà été reçu
		//on utilise uniquement le premier event reçu, et on ne compare pas avec le content id
		try {
			// This marker file is written by addLineToStats on the first license event. Any
			// failure here leaves licensed false.
			licensed = CryptoManager.getInstance().hasEncryptedFile("drmEventReceived");
		} catch (Exception e) {
		}
		
		// Tries right away to flush lines kept from a previous run.
		scheduleSendNow();
	}

	private synchronized void saveLogs() {

		try {
			String fileName = context.getFilesDir().getAbsolutePath() + "/hss_logs";

			// Writes savedLog and then pendingLog, so lines queued during an in-flight send
			// survive a restart.
			StringBuffer content = new StringBuffer(savedLog.toString());
			if (pendingLog != null) {
				appendLine(content, pendingLog.toString());
			}

			FileUtils.saveFile(fileName, content.toString().getBytes());
			lastSaveTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Host comes from the agent's HSS URL and the service id is added. A missing or malformed URL
	 * gives null, and the caller then retries after 2 s.
	 */
	private String buildStatsUrl() {
		if (!TextUtils.isEmpty(statsUrl)) {
			return statsUrl;
		}

		String host = null;
		String serviceId = null;
		try {
			host = new URL(HSSAgent.instance.getHssUrl()).getHost();
			serviceId = HSSAgent.instance.getHssServiceId();
			return String.format(FORMAT_STATS_URL, host, serviceId);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Posts all of savedLog as one body. With nothing to send it returns without rescheduling.
	 */
	private synchronized void sendStats() {
		if (savedLog == null || savedLog.length() == 0)
			return;

		// Only one request at a time. A busy sender or an unbuildable URL retries after 2000 ms.
		if (requestId >= 0 || buildStatsUrl() == null) {
			// une requete d'envoie des stats est déjà en cours
			// ou soucis de construction de l'URL de contact serveur
			// on replanifie
			scheduleSend(2000);
			return;
		}

		// From here until the reply, addLineToStats appends to this fresh pendingLog instead of
		// savedLog.
		pendingLog = new StringBuffer();
		requestManager.registerStateChangeListener(this);

		HashMap<String, String> headers = new HashMap<String, String>();
		String sdkVer = "4.9.14(cc9e1aa)";
		headers.put("X-Lgy-Hss-Sdk-Version", sdkVer);
		
		// lancement de la requete d'envoie des stats
		requestId = requestManager.addRequest("stats", buildStatsUrl(), 1, savedLog.toString().getBytes(), 0, headers);
	}

	/**
	 * removeMessages first, so at most one send is queued; each call restarts the delay.
	 */
	private void scheduleSend(int delay) {
		if (handler != null) {
			handler.removeMessages(MSG_SEND_STATS);
			handler.sendEmptyMessageDelayed(MSG_SEND_STATS, delay);
		}
	}

	private void scheduleSendNow() {
		if (handler != null) {
			handler.removeMessages(MSG_SEND_STATS);
			handler.sendEmptyMessage(MSG_SEND_STATS);
		}
	}

	/**
	 * Null or empty text is dropped. Lines are separated by '\n', with no trailing newline.
	 */
	private void appendLine(StringBuffer buffer, String toAppend) {
		if (TextUtils.isEmpty(toAppend)) {
			return;
		}
		
		if (buffer.length() > 0) {
			buffer.append('\n');
		}
		buffer.append(toAppend);
	}

	/**
	 * Builds one query-style line of URL-encoded key=value pairs joined by '&', adding the level,
	 * timestamp and identity fields. Returns null for an empty stat or before HSSAuthentManager
	 * exists. The caller's map is copied, so the added keys stay out of it. Pair order follows
	 * HashMap iteration.
	 */
	private String buildLine(Map<String, String> stat, int level) {
		if (stat == null || stat.size() == 0) {
			return null;
		}

		if (HSSAuthentManager.getInstance() == null) {
			return null;
		}

		StringBuffer line = new StringBuffer();

		Map<String, String> currentStat = new HashMap<String, String>(stat);

		currentStat.put("lgy-level", String.valueOf(level));

		try {
			long timeMillis = HSSClockManager.getInstance().getTimeMillis();
			// Milliseconds are cut to whole seconds, e.g. 1500 ms becomes "1". If the clock
			// throws, only the timestamp is left out.
			currentStat.put("lgy-timestamp", String.valueOf(timeMillis / 1000));
		} catch (Exception e) {
			// tant pis si ca marche pas...
		}

		if (HSSAuthentManager.getInstance().getUserAgent() != null) {
			currentStat.put("rom-id", HSSAuthentManager.getInstance().getUserAgent());
		}

		if (HSSAuthentManager.getInstance() != null && HSSAuthentManager.getInstance().getEuuidFromStoredId() != null) {
			currentStat.put("device-a", HSSAuthentManager.getInstance().getEuuidFromStoredId());
		}

		if (!TextUtils.isEmpty(agent.getHssServiceId())) {
			currentStat.put("s", agent.getHssServiceId());
		}
		
		currentStat.put("v", "4.9.14(cc9e1aa)");

		for (String key : currentStat.keySet()) {
			String value = currentStat.get(key);
			if (value == null) {
				continue;
			}
			if (line.length() > 0) {
				line.append('&');
			}
			// The one-argument URLEncoder.encode uses the platform default charset.
			line.append(URLEncoder.encode(key));
			line.append('=');
			line.append(URLEncoder.encode(value));
		}

		return line.toString();
	}

	/**
	 * The threshold is the higher of the runtime level and the agent default, and a line passes
	 * when its level is at or below it. E.g. with default 2 and level -1, levels up to 2 pass.
	 */
	private boolean shouldLog(int level) {
		int _level = (this.level > defaultLevel) ? this.level : defaultLevel;
		return (level <= _level);
	}

	/**
	 * Counts separators, not lines, so up to 1000 '\n' (1001 lines) are kept. The oldest lines are
	 * dropped first.
	 */
	private void trimLines(StringBuffer stat) {
		int lines = 0;
		// cherche le nombre de ligne
		for (int i = 0; i < stat.length(); i++) {
			if (stat.charAt(i) == '\n') {
				lines++;
			}
		}

		// supprime les trop de trop
		while (lines > 1000) {
			stat.delete(0, stat.indexOf("\n") + 1);
			lines--;
		}

	}

	public void addLineToStats(int level, Map<String, String> stat) {
		try {
			String line = buildLine(stat, level);
			
			//gestion de l'info si on a recu un droit
			//on utilise uniquement le premier event reçu, et on ne compare pas avec le content id
			if (!licensed && stat != null && "license".equals(stat.get("m"))) {
				licensed = true;
				CryptoManager.getInstance().saveFile("1".getBytes(), "drmEventReceived");
			}
			
			// With areStatsAfterPremiumContentFallback set, every line is dropped until a license
			// event has been seen.
			if (!shouldLog(level) || (HSSAgent.getInstance().areStatsAfterPremiumContentFallback() && !licensed)) {
				HSSLog.w("HSSStatsManager", "ignoring line of stat : " + line);
				return;
			}

			HSSLog.d("HSSStatsManager", "adding line of stat : " + line);
			StringBuffer toUse = null;
			// The buffer is chosen under the lock that the reply handlers use to swap buffers. A
			// line therefore never lands in a buffer that is being replaced.
			synchronized (this) {
				if (requestId >= 0) {
					// une requete d'envoie de statistique a commencé
					// l'info doit être ajouté aux pending logs
					toUse = pendingLog;
				} else {
					toUse = savedLog;
				}

				if (toUse == null) {
					HSSLog.e("HSSStatsManager", "toUse is null !!");
					return;
				}

				appendLine(toUse, line);
				trimLines(toUse);
			}

			// The log is written to disk on every added line, on the caller's thread.
			saveLogs();
			scheduleSendNow();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onNewBearerCode(int bearerCode) {
		// on peut essayer d'envoyer les stats
		scheduleSendNow();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestComplete(int requestId, byte[] data, String type, Header[] headers) {
		if (requestId == this.requestId) {
			try {
				String result = new String(data);
				String[] resultLines = result.split("\n");
				// Only a first response line equal to "ok" (any case) counts as success; anything
				// else keeps the lines.
				if (resultLines.length > 0 && resultLines[0].equalsIgnoreCase("ok")) {
					// tout s'est bien déroulé, on recupère les logs pending
					HSSLog.d("HSSStatsManager", "request stat success");
					synchronized (this) {
						// Sent lines are discarded, and lines added during the request become the
						// new backlog.
						savedLog = pendingLog;
						pendingLog = null;
					}
					saveLogs();
					lastSendTime = System.currentTimeMillis();
				} else {
					// erreur lors de l'envoie des stats
					HSSLog.e("HSSStatsManager", "request stat error");
					// on merge les logs pending avec ceux en cour
					synchronized (this) {
						appendLine(savedLog, pendingLog.toString());
						pendingLog = null;
					}
					saveLogs();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// erreur lors de l'envoie des stats
				// on merge les logs pending avec ceux en cour
				synchronized (this) {
					appendLine(savedLog, pendingLog.toString());
					pendingLog = null;
				}
				saveLogs();
			}

			// Clearing the id lets the next sendStats start. No resend is scheduled here; a new
			// line or a bearer change triggers one.
			this.requestId = -1;
		}
	}

	@Override
	public void onRequestStarted(int requestId, String type) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onRequestError(int requestId, RequestErrors error, String type, byte[] data, Header[] header) {
		if (requestId == this.requestId) {
			// erreur lors de l'envoie des stats
			HSSLog.e("HSSStatsManager", "request stat in error");
			// on merge les logs pending avec ceux en cour
			synchronized (this) {
				appendLine(savedLog, pendingLog.toString());
				pendingLog = null;
			}

			// Cleared before saving, so new lines go straight to savedLog again.
			this.requestId = -1;

			saveLogs();
		}
	}
}
