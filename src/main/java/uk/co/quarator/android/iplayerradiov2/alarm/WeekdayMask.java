/*
 * Stores weekdays as bits, where Calendar DAY_OF_WEEK value d (1 to 7) is bit 1<<d; bit 0 matches
 * no day. The builder edits a working int and produces a new mask on build.
 */
package uk.co.quarator.android.iplayerradiov2.alarm;

import java.util.Calendar;

@SuppressWarnings("PointlessBitwiseExpression")
public final class WeekdayMask {

	public final static WeekdayMask WEEKDAYS = new WeekdayMask(dayBit(Calendar.MONDAY)
														| dayBit(Calendar.TUESDAY)
														| dayBit(Calendar.WEDNESDAY)
														| dayBit(Calendar.THURSDAY)
														| dayBit(Calendar.FRIDAY));

	/**
	 * Sets all sixteen low bits, including bits 1 to 7, so every Calendar day matches.
	 */
	public final static WeekdayMask EVERY_DAY = new WeekdayMask(0xffff);

	private int bits;

	public WeekdayMask(final int bits) {
		this.bits = bits;
	}

	public boolean includesDay(final int day) {
		return (bits & dayBit(day)) != 0;
	}

	/**
	 * Any non-zero value counts, even bits outside 1 to 7 that match no day.
	 */
	public boolean hasDays() {
		return bits != 0;
	}

	public int getBits() {
		return bits;
	}

	/**
	 * Example: Calendar.MONDAY (2) maps to 1<<2, which is 4.
	 */
	private static int dayBit(final int day) {
		return 1 << day;
	}

	public static class WeekdayMaskBuilder {
		private int bits;

		public WeekdayMaskBuilder addDay(final int day) {
			bits |= dayBit(day);
			return this;
		}

		public WeekdayMaskBuilder removeDay(final int day) {
			bits &= ~dayBit(day);
			return this;
		}

		public WeekdayMaskBuilder clear() {
			bits = 0;
			return this;
		}

		public WeekdayMaskBuilder setDays(final WeekdayMask mask) {
			bits = mask.getBits();
			return this;
		}

		public WeekdayMask build() {
			return new WeekdayMask(bits);
		}

	}

}
