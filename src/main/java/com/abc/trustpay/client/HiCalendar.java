package com.abc.trustpay.client;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendar subclass that adds a strftime-like toString(String) with English and local name tables.
 * Everything else is inherited unchanged.
 */
public class HiCalendar extends GregorianCalendar{

    /**
     * These shadow the inherited Calendar constants with the same values, so get() and set()
     * accept either form.
     */
    public static final int YEAR = Calendar.YEAR;
    public static final int MONTH = Calendar.MONTH;
    public static final int DATE = Calendar.DATE;
    public static final int HOUR = Calendar.HOUR;
    public static final int MINUTE = Calendar.MINUTE;
    public static final int SECOND = Calendar.SECOND;

    // Month and weekday names: full, local, short and local short forms
    protected static String sMonthName [] = {"January" , "February" , "March" , "April" , "May" , "June" , "July" , "August" , "September" , "October" , "November" , "December"};
    /**
     * The week tables are indexed by DAY_OF_WEEK - 1, so Sunday must stay first. The month tables
     * are indexed by MONTH, where 0 is January.
     */
    protected static String sWeekName  [] = {"Sunday" , "Monday" , "Tuesday" , "Wednesday" , "Thursday" , "Friday" , "Saturday"};
    protected static String sLocalMonthName [] = {"一月" , "二月" , "三月" , "四月" , "五月" , "六月" , "七月" , "八月" , "九月" , "十月" , "十一月" , "十二月"};
    protected static String sLocalWeekName  [] = {"星期日" , "星期一" , "星期二" , "星期三" , "星期四" , "星期五" , "星期六"};
    protected static String sShortMonthName [] = {"Jan" , "Feb" , "Mar" , "Apr" , "May" , "Jun" , "Jul" , "Aug" , "Sep" , "Oct" , "Nov" , "Dec"};
    /**
     * The short names are not all three letters ("Tues", "Thur"), so the width of %a output
     * varies.
     */
    protected static String sShortWeekName  [] = {"Sun" , "Mon" , "Tues" , "Wed" , "Thur" , "Fri" , "Sat"};
    protected static String sLocalShortMonthName [] = {"一" , "二" , "三" , "四" , "五" , "六" , "七" , "八" , "九" , "十" , "十一" , "十二"};
    protected static String sLocalShortWeekName  [] = {"日" , "一" , "二" , "三" , "四" , "五" , "六"};

    public HiCalendar() {
        super();
    }

    /**
     * Constructs a GregorianCalendar with the given date set in the default time zone
     * with the default locale.
     * @param aYear the value used to set the YEAR calendar field in the calendar.
     * @param aMonth the value used to set the MONTH calendar field in the calendar.
     *               Month value is 0-based. e.g., 0 for January.
     * @param aDate the value used to set the DATE calendar field in the calendar.
     */
    public HiCalendar(int aYear, int aMonth, int aDate) {
        super(aYear , aMonth , aDate);
    }

    /**
     * Constructs a GregorianCalendar with the given date and time set for the
     * default time zone with the default locale.
     * @param aYear the value used to set the YEAR calendar field in the calendar.
     * @param aMonth the value used to set the MONTH calendar field in the calendar.
     *               Month value is 0-based. e.g., 0 for January.
     * @param aDate the value used to set the DATE calendar field in the calendar.
     * @param aHour the value used to set the HOUR_OF_DAY calendar field in the calendar.
     * @param aMinute the value used to set the MINUTE calendar field in the calendar.
     */
    public HiCalendar(int aYear, int aMonth, int aDate, int aHour, int aMinute) {
        super(aYear , aMonth , aDate , aHour , aMinute);
    }

    /**
     * Constructs a GregorianCalendar with the given date and time set for the
     * default time zone with the default locale.
     * @param aYear the value used to set the YEAR calendar field in the calendar.
     * @param aMonth the value used to set the MONTH calendar field in the calendar.
     *               Month value is 0-based. e.g., 0 for January.
     * @param aDate the value used to set the DATE calendar field in the calendar.
     * @param aHour the value used to set the HOUR_OF_DAY calendar field in the calendar.
     * @param aMinute the value used to set the MINUTE calendar field in the calendar.
     * @param aSecond the value used to set the SECOND calendar field in the calendar.
     */
    public HiCalendar(int aYear, int aMonth, int aDate, int aHour, int aMinute, int aSecond) {
        super(aYear , aMonth , aDate , aHour , aMinute , aSecond);
    }

    /**
     * Constructs a GregorianCalendar based on the current time in the default time zone
     * with the given locale.
     * @param aLocale defines locale-specific features to this class.
     */
    public HiCalendar(Locale aLocale) {
        super(aLocale);
    }

    /**
     * Constructs a gregorianCalendar based on the current time in the given time zone
     * with the default locale.
     * @param aZone the given time zone.
     */
    public HiCalendar(TimeZone aZone) {
        super(aZone);
    }

    /**
     * Constructs a GregorianCalendar based on the current time in the given time zone
     * with the given locale.
     * @param aZone the given time zone.
     * @param aLocale defines locale-specific features to this class.
     */
    public HiCalendar(TimeZone aZone, Locale aLocale) {
        super(aZone, aLocale);
    }

    /**
     * Compares this GregorianCalendar to the specified Object. The result is true if
     * and only if the argument is not null and is a GregorianCalendar object that
     * represents the same time value (millisecond offset from the Epoch) under the
     * same Calendar parameters and Gregorian change date as this object.
     * @param obj the object to compare with.
     * @return true if this object is equal to obj, false otherwise.
     */
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Called by the garbage collector on an object when garbage collection determines that
     * there are no more references to the object.
     * @throws Throwable the Exception raised by this method.
     */
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Generates the hash code for this GregorianCalendar object.
     * @return the hash code for this GregorianCalendar object.
     */
    public int hashCode() {
        return super.hashCode();
    }

    public String toString() {
        return super.toString();
    }

    /**
     * Formats this calendar with strftime-like '%' codes.
     * @param aTimeFormat the format pattern.
     * @return the formatted string.
     */
    public String toString(String aTimeFormat) {

        // Each '%' takes the next character as a code. An unknown code emits that character, so
        // "%%" gives "%". A '%' at the very end is copied as is. A null format throws
        // NullPointerException here.
        int tFormatLength = aTimeFormat.length();
        int tValue;
        String tFormatedString = "" , tString;

        for (int i = 0 ; i < tFormatLength ; i++) {
            if (aTimeFormat.charAt(i) == '%' &&
                            i!= (tFormatLength - 1)) {
                // The pre-increment moves i onto the code character, so the loop's own i++ resumes
                // after it.
                switch (aTimeFormat.charAt(++i)){
                    case 'A' :   //Full weekday name
                        tFormatedString += sWeekName [get(Calendar.DAY_OF_WEEK) - 1];
                        break;

                    case 'a' :  //Abbreviated weekday name
                        tFormatedString += sShortWeekName [get(Calendar.DAY_OF_WEEK) - 1];
                        break;

                    case 'B' :  //Full month name
                        tFormatedString += sMonthName [get(Calendar.MONTH)];
                        break;

                    case 'b' :  //Abbreviated month name
                        tFormatedString += sShortMonthName [get(Calendar.MONTH)];
                        break;

                    // Recursive call, so %c is exactly %x followed by a space and %X, giving
                    // "%m/%d/%y %H:%M:%S".
                    case 'c' :  //Date and time representation appropriate for locale
                        tFormatedString += toString("%x %X");
                        break;

                    // The two-digit codes pad only below 10, so a value of 7 prints "07".
                    case 'd' :  //Day of month as decimal number (01-31): function date()
                        tValue = get(Calendar.DATE);
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'H' :  //Hour in 24-hour format (00-23): function hour ()
                        tValue = get(Calendar.HOUR_OF_DAY);
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'I' :  //Hour in 12-hour format (01-12)
                        tValue = get(Calendar.HOUR);
                        // HOUR is 0 at noon and midnight, which the 12-hour clock calls 12.
                        if (tValue == 0)
                            tValue = 12;
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    // The padding stops at two digits, so day 5 prints "05" and day 45 prints
                    // "45". Output is two or three characters wide.
                    case 'j' :  //current day of year: function day ()
                        tValue = get(Calendar.DAY_OF_YEAR);
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    // %L consumes one more code character. If %L ends the format, nothing is
                    // emitted. An unknown sub-code emits that character alone.
                    case 'L' :  //Special representation
                        if (i != (tFormatLength - 1)) {
                            i ++;
                            switch (aTimeFormat.charAt(i)) {
                                case 'A' :  //Full Local weekday name
                                    tFormatedString += sLocalWeekName [get(Calendar.DAY_OF_WEEK) - 1];
                                    break;
                                case 'a' :  //Abbreviated Local weekday name
                                    tFormatedString += sLocalShortWeekName [get(Calendar.DAY_OF_WEEK) - 1];
                                    break;
                                case 'B' :  //Full Local month name
                                    tFormatedString += sLocalMonthName [get(Calendar.MONTH)];
                                    break;
                                case 'b' :  //Abbreviated Local month name
                                    tFormatedString += sLocalShortMonthName [get(Calendar.MONTH)];
                                    break;
                                case 'Y' :  //Local year number
                                    // %LY and %Ly both subtract 1911 from YEAR. Only %LY appends
                                    // the suffix character.
                                    tValue = get(Calendar.YEAR) - 1911;
                                    tFormatedString += String.valueOf(tValue) + "年";
                                    break;
                                case 'y' :  //Local year number
                                    tValue = get(Calendar.YEAR) - 1911;
                                    tFormatedString += String.valueOf(tValue);
                                    break;
                                default  :
                                    tFormatedString += aTimeFormat.charAt(i);
                            }
                        }
                        break;

                    case 'M' :  //Minute in decimal format (00-59): function minute()
                        tValue = get(Calendar.MINUTE);
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'm' :  //Current month (01-12): function month()
                        tValue = get(Calendar.MONTH) + 1;
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    // Always English AM/PM, whatever the locale.
                    case 'p' :  //AM or PM
                        if (get(Calendar.AM_PM) == Calendar.AM)
                            tFormatedString += "AM";
                        else
                            tFormatedString += "PM";
                        break;

                    case 'S' :  //Seconds in decimal format (00-59): function second()
                        tValue = get(Calendar.SECOND);
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'U' :  //Week number of current year, 1st day is 1st Sunday
                        //of year as 1st day (00-53): function week()
                        // Counted from the day of year and weekday, whatever the locale's week
                        // rules: the days before the first Sunday are week 00.
                        tValue = (get(Calendar.DAY_OF_YEAR) + 7 - get(Calendar.DAY_OF_WEEK)) / 7;
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'W' :  //Week number of current year, 1st day is 1st Monday
                        //of year as 1st day (00-53): function week()
                        // As %U, with Monday as weekday 0 and Sunday as 6.
                        tValue = (get(Calendar.DAY_OF_YEAR) + 6 - (get(Calendar.DAY_OF_WEEK) + 5) % 7) / 7;
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'w' :  //Current day of week (0-6)
                        // Sunday is 0. Padding still applies, so the output runs "00" to "06".
                        tValue = get(Calendar.DAY_OF_WEEK) - 1;
                        if (tValue < 10)
                            tFormatedString += "0";
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'x' :  //Date representation for current locale
                        tFormatedString += toString("%m/%d/%y");
                        break;

                    case 'X' :  //Time representation for current locale
                        // At 9:05:03, %X prints "09:05:03".
                        tFormatedString += toString("%H:%M:%S");
                        break;

                    case 'Y' :  //Year with century: function date()
                        tValue = get(Calendar.YEAR);
                        tFormatedString += String.valueOf(tValue);
                        break;

                    case 'y' :  //Year without century: function date()
                        tString = String.valueOf(get(Calendar.YEAR));
                        // Characters 2 and 3 of the year string, so the year must have four
                        // digits. A YEAR of 1999 gives "99".
                        tFormatedString += tString.substring(2,4);
                        break;

                    case 'Z' :  //Time zone name
                        // Prints the zone ID, not a display name.
                        tFormatedString += getTimeZone().getID();
                        break;

                    default  :
                        tFormatedString += aTimeFormat.charAt(i);
                }
            }
            else
                tFormatedString += aTimeFormat.charAt(i);
        }
        return tFormatedString;
    }
}
