/*
 * Calendar.DECEMBER is 11, so MONTHS[11] gives the "Dec" that such paths use.
 */
package app.common.util.dates;

/**
 * Month labels indexed by Calendar.MONTH, as the database paths use them ("Dec2019").
 */
public class MonthLabels {
    public static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun",
            "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
}
