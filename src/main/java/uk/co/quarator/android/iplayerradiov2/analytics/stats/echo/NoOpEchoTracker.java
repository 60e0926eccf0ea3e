package uk.co.quarator.android.iplayerradiov2.analytics.stats.echo;

import java.util.HashMap;
import java.util.Set;

import uk.co.quarator.echo.a_2;
import uk.co.quarator.d.c.i;
import uk.co.quarator.echo.d_2;
import uk.co.quarator.d.f.e;

// Placeholder tracker that ignores every call until a real one is available
class NoOpEchoTracker implements e {
    /**
     * Every method here is empty on purpose. ensureTracker uses an instanceof check on this type
     * to decide when to swap in the real tracker, so that check must keep matching only the
     * placeholder.
     */
    @Override
    public void a(i eventType, String s) {

    }

    @Override
    public void a(String s, String s1, HashMap<String, String> hashMap) {

    }

    @Override
    public void a(String s, String s1, long l, HashMap<String, String> hashMap) {

    }

    @Override
    public void d(long l, HashMap<String, String> hashMap) {

    }

    @Override
    public void c(HashMap<String, String> metadata) {

    }

    @Override
    public void b(HashMap<String, String> metadata) {

    }

    @Override
    public void a(d_2 mediaevent) {

    }

    @Override
    public void a(long length) {

    }

    @Override
    public void a(HashMap<String, String> metadata) {

    }

    @Override
    public void a(Set<String> keys) {

    }

    @Override
    public void c(String key) {

    }

    @Override
    public void b(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void c(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void a(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void e(long l, HashMap<String, String> metadata) {

    }

    @Override
    public void a(String s, HashMap<String, String> metadata) {

    }

    @Override
    public void a(String name) {

    }

    @Override
    public void b(String version) {

    }

    @Override
    public void a(a_2 session) {

    }

    /**
     * Like every other method here, this does nothing, and events sent before the swap are lost
     * rather than queued.
     */
    @Override
    public void a() {

    }
}
