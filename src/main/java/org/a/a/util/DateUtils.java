/*
 * Stored dates use Calendar's zero-based month, and parseDate and formatDate round-trip because
 * neither adjusts it: 5 March 2020 formats as "2020-2-5" and parses back to March.
 */
package org.a.a.util;

import java.util.Calendar;

/**
 * DateUtils 用于对日期(yyyy-MM-dd)的处理（主要是String->Calendar和Calendar->String的转换）
 * 并封装一些常用API
 */
public class DateUtils {

	/**
	 * An empty string gives -1; otherwise the whole number of days since "2017-6-1": "2017-6-11"
	 * gives 10, and "2018-6-1" gives 365.
	 */
	public static int daysSinceStart(String date){
		if (date.isEmpty()){
			return -1;
		}
		Calendar c1 = Calendar.getInstance();
		String date1 = "2017-6-1";
		String[] dateSs = date1.split("-");
		// The month text goes straight into Calendar.set, which counts from zero, so "2017-6-1" is
		// 1 July; both dates are read the same way, so the difference still counts whole days.
		c1.set(Integer.valueOf(dateSs[0]),	Integer.valueOf(dateSs[1]),	Integer.valueOf(dateSs[2]));

		Calendar c2 = Calendar.getInstance();
		dateSs = date.split("-");
		c2.set(Integer.valueOf(dateSs[0]),	Integer.valueOf(dateSs[1]),	Integer.valueOf(dateSs[2]));

		// Both calendars keep the current time of day, so rounding the quotient absorbs the small
		// gap between the two getInstance calls and any one-hour daylight-saving shift.
		return Math.round((c2.getTimeInMillis() - c1.getTimeInMillis()) / 86400000f);
	}

	/**
	 * 
	 * @param c1 不可为空
	 * @param c2 不可为空
	 * @return <b>c2 晚于 c1 返回 1 <br/>
	 * c2 早于 c1 返回 -1，同一天返回 0 </b>
	 */
	public static int compareDates(Calendar c1, Calendar c2) {
		// Starts at 1 so every case not caught below, meaning c2 is later, returns 1; the time of
		// day is ignored.
		int outDate = 1;

		int year1 = c1.get(Calendar.YEAR);
		int month1 = c1.get(Calendar.MONTH);
		int date1 = c1.get(Calendar.DAY_OF_MONTH);

		int year2 = c2.get(Calendar.YEAR);
		int month2 = c2.get(Calendar.MONTH);
		int date2 = c2.get(Calendar.DAY_OF_MONTH);

		if (year2 < year1) {
			outDate = -1;
		} else if (year2 == year1) {
			if (month2 < month1) {
				outDate = -1;
			} else if (month2 == month1) {
				if (date2 < date1) {
					outDate = -1;
				} else if (date2 == date1) {
					outDate = 0;
				}
			}
		}
		return outDate;
	}

	public static String formatDate(Calendar cal) {
		StringBuffer buf = new StringBuffer();
		buf.append(cal.get(Calendar.YEAR)).append("-")
				.append(cal.get(Calendar.MONTH)).append("-")
				.append(cal.get(Calendar.DAY_OF_MONTH));
		return buf.toString();
	}

	public static Calendar parseDate(String s) {
		String[] dateSs = s.split("-");
		Calendar cal = Calendar.getInstance();
		cal.set(Integer.valueOf(dateSs[0]),	Integer.valueOf(dateSs[1]),	Integer.valueOf(dateSs[2]));
		return cal;
	}
}
