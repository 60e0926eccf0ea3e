/*
 * Returns a per-install random seed kept in private SharedPreferences, creating it with
 * SecureRandom on first use.
 */
package uk.co.quarator.android.iplayerradiov2.notice;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class SeedStore {

    public long loadSeed(final Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "seed_store",
                Context.MODE_PRIVATE);

        if (!prefs.contains("seed_key")) {
            long seed = new SecureRandom().nextLong();
            prefs.edit().putLong("seed_key", seed).apply();
        }

        // apply writes to disk later but updates the in-memory preferences at once, so this reads
        // back the seed just stored.
        return prefs.getLong("seed_key", 0);
    }

}
