/*
 * Formats dates with SimpleDateFormat in the device locale. Every call creates a new formatter, so
 * the methods share no formatter state.
 */
package app.common.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the lists and pickers show them, for example "25 Dec 2026" and "25 Dec 2026 07:30 PM".
 */
public class DateFormatter {

    private static final String DATE = "dd MMM yyyy";
    private static final String TIME = "hh:mm a";

    /**
     * Takes "yyyy-MM-dd". Text that does not parse is returned as it is.
     */
    public static String formatDate(String isoDate) {
        try {
            // The input is parsed with Locale.US and the output uses the device locale, so month
            // names follow the user's language.
            return new SimpleDateFormat(DATE, Locale.getDefault())
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(isoDate));
        } catch (ParseException e) {
            return isoDate;
        }
    }

    /**
     * month is zero-based, as in Calendar.
     */
    public static String formatDate(int dayOfMonth, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.set keeps the current time of day, and because the calendar is lenient an
        // overflowing day rolls on: day 32 of month 0 formats as the first of February.
        calendar.set(year, month, dayOfMonth);
        return new SimpleDateFormat(DATE, Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatDateTime(Calendar calendar) {
        return new SimpleDateFormat(DATE + " " + TIME, Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatTime(Calendar calendar) {
        return new SimpleDateFormat(TIME, Locale.getDefault()).format(calendar.getTime());
    }
}
