/*
 * Checks CalendarDate.advanceDay across a plain day, month ends, February in leap and common
 * years, and the year end. Each date is compared as year-month-day with no zero padding.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalendarDateTest {
	/**
	 * Builds the date, steps it one day and joins its public fields. For example, 2006-1-31 comes
	 * out as "2006-2-1".
	 */
	private static String next(int year, int month, int day) {
		CalendarDate date = new CalendarDate(year, month, day);
		date.advanceDay();
		return date.year + "-" + date.month + "-" + date.day;
	}

	@Test
	public void advanceDayRollsOverMonthsFebruaryAndTheYear() {
		assertEquals("2006-1-16", next(2006, 1, 15));
		assertEquals("2006-5-1", next(2006, 4, 30));
		assertEquals("2006-2-1", next(2006, 1, 31));
		assertEquals("2008-2-29", next(2008, 2, 28));
		assertEquals("2008-3-1", next(2008, 2, 29));
		assertEquals("2007-3-1", next(2007, 2, 28));
		// 1900 is divisible by 4 but is a century not divisible by 400, so the Gregorian rule
		// makes it a common year and February 28 rolls to March 1.
		assertEquals("1900-3-1", next(1900, 2, 28));
		assertEquals("2007-1-1", next(2006, 12, 31));
		assertEquals("2009-1-1", next(2008, 12, 31));
	}
}
