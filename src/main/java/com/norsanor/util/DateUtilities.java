package com.norsanor.util;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtilities {

    /**
     * Find out which weekday the first day in a particular month is.
     *
     * @param date The date to find the first day of month weekday for.
     *
     * @return the weekday the first day of the month of the given date resides on.
     */
    public static int getFirstDayOfMonth(Date date) {
        return getFirstDayOfMonth(date,Locale.getDefault());
    }

    /**
     * Find out which weekday the first day in a particular month is.
     *
     * @param date The date to find the first day of month weekday for.
     * @param locale The locale to use to determine the calendar system
     *
     * @return the weekday the first day of the month of the given date resides on.
     */
    public static int getFirstDayOfMonth(Date date, Locale locale) {
        GregorianCalendar calendar = new GregorianCalendar(locale);
        calendar.setTime(date);
        //set the date to the first day of month
        calendar.set(GregorianCalendar.DAY_OF_MONTH,1);
        return calendar.get(GregorianCalendar.DAY_OF_WEEK); //get the weekday this date is for month 1.
    }
    /**
     * Get an array with weekdays. 0 element contains weekday being first day of week in
     * locale specified calendar system, 1 element second day of week and so on.
     *
     * @return mapping array.
     */
    public static int[] getWeekdayMapping() {
        return getWeekdayMapping(Locale.getDefault());
    }
    /**
     * Get an array with weekdays. 0 element contains weekday being first day of week in
     * locale specified calendar system, 1 element second day of week and so on.
     *
     * @param locale the locale to use to fetch the weekday mapping for.
     *
     * @return mapping array.
     */
    public static int[] getWeekdayMapping(Locale locale) {
        GregorianCalendar cal = new GregorianCalendar(locale);
        int minDay = cal.getMinimum(GregorianCalendar.DAY_OF_WEEK);
        int maxDay = cal.getMaximum(GregorianCalendar.DAY_OF_WEEK);
        int[] mapping = new int[maxDay - minDay + 1];
        int first = cal.getFirstDayOfWeek();
        for(int i = 0; i < mapping.length; ++i) {
            mapping[i] = first;
            ++first;
            if(first > maxDay) first = minDay;
        }
        return mapping;
    }
}
