/*
 * Rewrites a now/next pair into back-to-back one-minute slots, aligned to whole minutes since the
 * original start, and swaps which broadcast is current each minute. The same broadcast objects are
 * changed in place and then wrapped in a new NowNext, current one first.
 */
package uk.co.quarator.android.iplayerradiov2.modelServices.broadcasts;

import java.util.Arrays;
import java.util.Date;

import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.ConflictDataException;
import uk.co.quarator.android.iplayerradiov2.dataaccess.exceptions.InvalidDataException;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.Broadcast;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.BroadcastsList;
import uk.co.quarator.android.iplayerradiov2.model.broadcasts.NowNext;
import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class NitroScheduleServiceUtils {
	
	/**
	 * One minute in milliseconds.
	 */
	private final static long SHORT_DURATION = 1 * 60 * 1000;

	
	public static NowNext makeFastChangingForDebug(NowNext nowNext) throws ConflictDataException, InvalidDataException {
		Broadcast now = nowNext.getNow();
		Broadcast next = nowNext.getNext();

		long nowMillis = System.currentTimeMillis();
		long originalStartDate = now.getStartDate().getTime();
		long delta = nowMillis - originalStartDate;

		// Rounds the time elapsed since the original start down to whole minutes. With delta
		// 150000 ms the quotient is 2, so the slot begins 120000 ms after the original start, and
		// the following boundaries fall at 180000 and 240000.
		final long THREE_MINUTES_AGO = originalStartDate + (int) (delta/SHORT_DURATION) * SHORT_DURATION;
		final long ONE_MINUTE_LATER = THREE_MINUTES_AGO + SHORT_DURATION;
		final long TWO_MINUTES_LATER = ONE_MINUTE_LATER + SHORT_DURATION;

		// One minute is now, one is next, then it swaps over
		boolean expired = ((((int) (delta/SHORT_DURATION))&1) == 1);
		if (expired) {
			Broadcast temp = now;
			now = next;
			next = temp;
		}

		now.setStartDate(new Date(THREE_MINUTES_AGO));
		now.setEndDate(new Date(ONE_MINUTE_LATER));
		now.setDuration(SHORT_DURATION);

		next.setStartDate(new Date(ONE_MINUTE_LATER));
		next.setEndDate(new Date(TWO_MINUTES_LATER));
		next.setDuration(SHORT_DURATION);

		Logger.debug("FastSwapper", "NowStartDate: " + now.getStartDate());
		Logger.debug("FastSwapper", "NowEndDate:   " + now.getEndDate());

		BroadcastsList broadcastList = new BroadcastsList(Arrays.asList(now, next));
		return new NowNext(broadcastList);
	}
	
}
