/*
 * Reports analytics as plain-text lines posted to a fixed HTTP collector. Events are sent at once,
 * while properties are held as named gauges and sent by flushGauges when the scheduler runs the
 * flush task. Every line is followed by all counted properties as space-separated key=value pairs,
 * starting with the user agent set in the constructor. For example, reportTime("startup", 1500 ms)
 * posts "startup.timing=1500 userAgent=<agent>" plus any other attributes.
 */
package uk.co.quarator.smpan.metrics.sumo;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import uk.co.quarator.http.useragent.UserAgent;
import uk.co.quarator.smpan.analytics.AnalyticsCounter;
import uk.co.quarator.smpan.playback.model.MediaTime;
import uk.co.quarator.smpan.timing.Scheduler;
import uk.co.quarator.smpan.time.TimeSource;

public final class SumoMetricsReporter implements AnalyticsCounter {

	private final Poster poster;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	/**
	 * Copy-on-write lets flushGauges iterate over a snapshot while gauges are being replaced or
	 * removed.
	 */
	private CopyOnWriteArrayList<Gauge> gauges = new CopyOnWriteArrayList<Gauge>();
	private final Runnable flushTask;

	public SumoMetricsReporter(Poster poster, Scheduler scheduler, TimeSource timeSource, UserAgent userAgent) {
		this.poster = poster;

		reportCountedProperty("userAgent", userAgent.toString());

		flushTask = new Runnable() {
			@Override
			public void run() {
				flushGauges();
			}
		};
		scheduler.schedule(flushTask, timeSource);
	}

	@Override
	public void reportCountedProperty(String name, String value) {
		// A repeated name overwrites the earlier value.
		attributes.put(name, value);
	}

	@Override
	public final void reportTime(String eventName, MediaTime playBackTime) {
		send(eventName + ".timing=" + playBackTime.inMillis());
	}
	
	@Override
	public final void reportEventWithValue(String eventName, int value, String source) {
		send(eventName + ".count=" + value + " source=" + source);
	}

	@Override
	public final void reportCountedEvent(String eventName, int totalInErrorState, String newErrorReason) {
		send(eventName + ".error=" + totalInErrorState + " reason=" + newErrorReason);
	}

    @Override
    public void reportProperty(String name, String value) {
        Gauge gauge = new Gauge(name, value);
        // remove matches on the name alone, so the new value replaces any old one for that name
        // and moves to the end of the list.
        gauges.remove(gauge);
        gauges.add(gauge);
    }

    void flushGauges() {
        for(Gauge gauge : gauges) {
            // Each gauge becomes a separate post.
            send(gauge.name + ".gauge=" + gauge.value);
        }
    }

    @Override
    public void reportEvent(String eventName) {
        Gauge gauge = new Gauge(eventName, "");
        // Drops the gauge with that name, whatever its value, so it is no longer flushed.
        gauges.remove(gauge);
    }

    private void send(String rawData) {
        poster.post(rawData + buildAttributes(), "https://endpoint1.collection.eu.sumologic.com/receiver/v1/http/YOUR_COLLECTOR_TOKEN");
	}

	private String buildAttributes() {
		StringBuilder attributeString = new StringBuilder();

		for (String key : attributes.keySet()) {
			// HashMap iteration order is unspecified, so the order of attributes after the first
			// call is not guaranteed.
			attributeString.append(" " + key + "=" + attributes.get(key));
		}

		return attributeString.toString();
	}

    private class Gauge {
        private final String name;
        private final String value;

        public Gauge(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            Gauge other = (Gauge) o;
            // Equality ignores the value.
            return other.name.equals(this.name);
        }
    }
}
