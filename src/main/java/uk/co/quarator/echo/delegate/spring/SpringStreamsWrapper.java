/*
 * Holds the SpringStreams instance obtained for a site, application and Android context, and
 * forwards each call to it unchanged. SpringDelegate therefore receives it as a constructor
 * argument instead of calling SpringStreams.getInstance itself. equals, hashCode and toString also
 * forward to the wrapped instance.
 */
package uk.co.quarator.echo.delegate.spring;

import de.ixravan.mobile.SpringStreams;
import de.ixravan.mobile.Stream;
import de.ixravan.mobile.StreamAdapter;

public class SpringStreamsWrapper {

    private SpringStreams springStreams;

    public SpringStreamsWrapper(java.lang.String site, java.lang.String application, android.content.Context context){
        // getInstance is called once per wrapper, and the instance it returns serves every later
        // call.
        springStreams = SpringStreams.getInstance(site,application,context);
    }

    @Override
    public boolean equals(java.lang.Object that) {
        return springStreams.equals(that);
    }

    public java.lang.String getApplication() {
        return springStreams.getApplication();
    }

    public int getTimeout() {
        return springStreams.getTimeout();
    }

    public java.lang.String getVersion() {
        return springStreams.getVersion();
    }

    @Override
    public int hashCode() {
        return springStreams.hashCode();
    }

    public boolean isDebug() {
        return springStreams.isDebug();
    }

    public boolean isOfflineMode() {
        return springStreams.isOfflineMode();
    }

    public boolean isTracking() {
        return springStreams.isTracking();
    }

    public void setDebug(boolean flag) {
        springStreams.setDebug(flag);
    }

    public void setOfflineMode(boolean flag) {
        // SpringDelegate's constructor calls this with the parsed "barb.offline" entry.
        springStreams.setOfflineMode(flag);
    }

    public void setTimeout(int sec) {
        springStreams.setTimeout(sec);
    }

    public void setTracking(boolean flag) {
        springStreams.setTracking(flag);
    }

    @Override
    public java.lang.String toString() {
        return springStreams.toString();
    }

    public Stream track(StreamAdapter adapter, java.util.Map<java.lang.String, java.lang.Object> attributes) {
        // SpringDelegate passes itself as the adapter, so its getPosition, getDuration, getWidth,
        // getHeight and getMeta supply the stream's values; it keeps the returned Stream and stops
        // it later.
        return springStreams.track(adapter,attributes);
    }

    public void unload() {
        springStreams.unload();
    }
}
