/*
 * Holds a day, month and year as mutable public fields and moves them forward one day at a time,
 * rolling over month and year ends using fixed month lengths and a leap-year test.
 */
package unnamed;

public final class CalendarDate {
	public int day;
	public int month;
	public int year;

	public CalendarDate(int y, int m, int d) {
		year = y;
		month = m;
		day = d;
	}

	public CalendarDate() {
		year = 2006;
		month = 1;
		day = 1;
	}

	/**
	 * Only years divisible by 4 but not by 100 give February 29 days. Year 12 therefore reaches
	 * Feb 29, while years 100 and 400 go from Feb 28 straight to Mar 1. A month outside 1 to 12
	 * falls to default and leaves the date unchanged.
	 */
	public final void advanceDay() {
		if (year % 4 == 0 && year % 100 != 0) {
			switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					// A day of 31 or more rolls to day 1 of the next month; in December it rolls
					// to 1 January of the next year.
					if (day < 31)
						day++;
					else if (month < 12) {
						month++;
						day = 1;
					} else {
						year++;
						month = 1;
						day = 1;
					}
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					if (day < 30)
						day++;
					else if (month < 12) {
						month++;
						day = 1;
					} else {
						year++;
						month = 1;
						day = 1;
					}
					break;
				case 2:
					if (day < 29)
						day++;
					else if (month < 12) {
						month++;
						day = 1;
					} else {
						year++;
						month = 1;
						day = 1;
					}
					break;
				default:
					break;
			}
		} else
			switch (month) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					if (day < 31) {
						day++;
						return;
					}
					if (month < 12) {
						month++;
						day = 1;
						return;
					}
					year++;
					month = 1;
					day = 1;
					return;
				case 4:
				case 6:
				case 9:
				case 11:
					if (day < 30) {
						day++;
						return;
					}
					if (month < 12) {
						month++;
						day = 1;
						return;
					}
					year++;
					month = 1;
					day = 1;
					return;
				case 2:
					if (day < 28) {
						day++;
						return;
					}
					if (month < 12) {
						month++;
						day = 1;
						return;
					}
					year++;
					month = 1;
					day = 1;
					return;
				default:
					break;
			}
	}
}
