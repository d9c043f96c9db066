/*
 * Static helpers for dates: they parse and format timestamps, times with a zone, and plain dates
 * through shared SimpleDateFormat instances in the default locale. They also map weekday codes,
 * compute the delay to the next 00:10, and test whether a date falls on the current day. The parse
 * methods return null for empty input or a bad format instead of throwing.
 */
package com.fenrirel.edu.managementagent;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EduDateUtils {

	public static final String TAG = "EduDateUtils";

	public static long MIIILSECONDS_PER_DAY = 86400000;

	public static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
	
	public static SimpleDateFormat TIME_ONLY = new SimpleDateFormat("HH:mm:ssZ", Locale.getDefault());
	
	public static SimpleDateFormat DATE_ONLY = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	public static Date parseDateTime(String date) {
		Date d = null;
		if (date != null && !date.isEmpty()) {
			try {
				d = SIMPLE_DATE_FORMAT.parse(date);
			} catch (Exception e) {
				Log.e(TAG, "Invalid date format " + e.getMessage());
			}
		}
		return d;
	}

	public static String toString(Date date) {
		return date == null ? null : SIMPLE_DATE_FORMAT.format(date);
	}

	/**
	 * Time and zone are joined and parsed together; for example, "08:30:00" with "+0200" becomes
	 * "08:30:00+0200", and with no date fields the result falls on 1 January 1970.
	 */
	public static Date parseTime(String time, String timezone) {
		Date t = null;
		if (time != null && !time.isEmpty() && timezone != null && !timezone.isEmpty()) {
			try {
				String dateStr = time + timezone;
				t = TIME_ONLY.parse(dateStr);
			} catch (Exception e) {
				Log.e(TAG, "Invalid time format " + e.getMessage());
			}
		}
		return t;
	}
	
	public static Date parseDate(String date) {
		Date d = null;
		if (date != null && !date.isEmpty()) {
			try {
				d = DATE_ONLY.parse(date);
			} catch (Exception e) {
				Log.e(TAG, "Invalid time format " + e.getMessage());
			}
		}
		return d;
	}

	/**
	 * For example, "1,2,3" with "," gives {1, 2, 3}; any non-numeric piece throws
	 * NumberFormatException, including the single "" piece an empty string splits into.
	 */
	public static int[] convertStringToIntArray(String arrayStr, String regex) {
		String[] strArray = arrayStr.split(regex);
		int[] intArray = new int[strArray.length];
		for (int i = 0; i < strArray.length; i++) {
			intArray[i] = Integer.parseInt(strArray[i]);
		}
		return intArray;
	}

	/**
	 * Maps two-letter weekday codes, in any case, to Calendar constants; any other value,
	 * including null, gives null.
	 */
	public static Integer getCalendarDay(String day) {
		return "MO".equalsIgnoreCase(day) ? Integer.valueOf(Calendar.MONDAY)
				: "TU".equalsIgnoreCase(day) ? Integer.valueOf(Calendar.TUESDAY)
						: "WE".equalsIgnoreCase(day) ? Integer.valueOf(Calendar.WEDNESDAY)
								: "TH".equalsIgnoreCase(day) ? Integer.valueOf(Calendar.THURSDAY)
										: "FR".equalsIgnoreCase(day) ? Integer.valueOf(Calendar.FRIDAY)
												: "SA"
														.equalsIgnoreCase(day) ? Integer.valueOf(Calendar.SATURDAY)
														: "SU"
																.equalsIgnoreCase(day) ? Integer.valueOf(Calendar.SUNDAY)
																: null;

	}

	/**
	 * Returns the milliseconds until 00:10:00 tomorrow in local time, keeping the current
	 * millisecond field; at 22:00, for example, that is about 7,800,000 ms.
	 */
	public static long nextMidNightFromNow() {
		long nextMidNight = 0;

		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 10);
		calendar.set(Calendar.SECOND, 0);

		nextMidNight = calendar.getTimeInMillis() - System.currentTimeMillis();

		return nextMidNight;
	}

	/**
	 * Compares whole days since the epoch, so the day boundary falls at UTC midnight, not local
	 * midnight; d must not be null.
	 */
	public static boolean sameDayAsNow(Date d) {
		long daysFromEpoch = d.getTime() / MIIILSECONDS_PER_DAY;
		long daysFromEpochNow = System.currentTimeMillis()
				/ MIIILSECONDS_PER_DAY;
		return daysFromEpoch == daysFromEpochNow;
	}

}
