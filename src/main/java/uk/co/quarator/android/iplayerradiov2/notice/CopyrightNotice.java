/*
 * Builds a 32-character string from a long seed. java.util.Random, seeded with it, draws 32
 * positions; a fresh Stepper scales each one through a Scalar, and the notice character at the
 * scaled index is appended. Seeds come from SeedStore, so one install gets the same string on each
 * call.
 */
package uk.co.quarator.android.iplayerradiov2.notice;

import android.content.Context;

import java.util.Random;

public class CopyrightNotice {

    public String noticeFromContext(final Context ctx) {
        SeedStore seeds = new SeedStore();
        long seed = seeds.loadSeed(ctx);
        return noticeFromSeed(seed);
    }

    public String noticeFromSeed(final long seed) {
        int[] positions = new int[32];

        Random rand = new Random(seed);
        for (int i = 0; i < positions.length; i++) {
            positions[i] = rand.nextInt(544);
        }

        String noticeText =
                "All rights, including copyright, in the content of these XYZ web pages are owned or controlled for these purposes by the XYZ. In accessing the XYZ's web pages, you agree that you may only download the content for your own personal non-commercial use. Except where expressly stated otherwise, you are not permitted to copy, broadcast, download, store (in any medium), transmit, show or play in public, adapt or change in any way the content of these XYZ web pages for any other purpose whatsoever without the prior written permission of the XYZ.";
        String msg = "";

        for (int loc : positions) {
            Scalar x = new Scalar(loc);
            // A new Stepper is needed for each position, because its step counter makes the first
            // call multiply by 1.2 and the second divide by 3.0; a draw of 100 gives 120, then 40.
            Stepper move = new Stepper();
            move.applyStep(x);
            move.applyStep(x);
            loc = (int) x.getValue();

            msg += noticeText.substring(loc, loc + 1);
        }
        return msg;
    }
}
