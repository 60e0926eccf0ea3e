/*
 * createPlayer makes a new HssPlayerEngine around a new HSSPlayer on the application context on
 * every call.
 */
package bbc.co.uk.mobiledrm.v3.hss;

import android.content.Context;

import com.cytavex.hss.HSSPlayer;

public final class HssPlayerEngineFactory implements PlayerEngineFactory {

    private Context appContext;

    public HssPlayerEngineFactory(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public PlayerEngine createPlayer() {
        return new HssPlayerEngine(new HSSPlayer(appContext));
    }
}
