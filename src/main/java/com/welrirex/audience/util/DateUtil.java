/*
 * Static helpers that format and parse dates with SimpleDateFormat patterns and count whole days
 * between two dates.
 */
package com.welrirex.audience.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * Pattern for MySQL-style DATETIME text with a 24-hour clock and no milliseconds.
     */
    public static final String MYSQL_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDate(String format) {
        // A fresh formatter per call keeps the non-thread-safe SimpleDateFormat from being shared;
        // default time zone and locale apply.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date());
    }

    public static String getDateString(Date date, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * An unparseable string throws an IllegalArgumentException carrying the parse error.
     */
    public static Date getDate(String dateString, String format){
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date;
        try{
            // Parsing is lenient by default, so out-of-range fields roll over instead of failing.
            date = formatter.parse(dateString);
        }catch(ParseException x){
            throw new IllegalArgumentException("Unparseable date: " + dateString, x);
        }
        return date;
    }

    public static long getDifferenceInDays(Date storedDate, Date currentDate){
        Calendar storedCalendar = Calendar.getInstance();
        storedCalendar.setTime(storedDate);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);
        long diff = currentCalendar.getTimeInMillis() - storedCalendar.getTimeInMillis();
        // Integer division truncates toward zero: 36 hours gives 1, and -36 hours gives -1.
        return diff / (24 * 60 * 60 * 1000);
    }
}
