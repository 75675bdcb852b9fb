package defaultpackage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A point in time compared by calendar day and month, with the gallery's section labels. */
public class CalendarDate {
    private final Calendar calendar = Calendar.getInstance();

    public CalendarDate(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    public void setTimeInMillis(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(CalendarDate other) {
        return dayNumber() == other.dayNumber();
    }

    /** True when this date lies on the calendar day before other's. */
    public boolean isDayBefore(CalendarDate other) {
        return other.dayNumber() - dayNumber() == 1;
    }

    public boolean isSameMonth(CalendarDate other) {
        return calendar.get(Calendar.YEAR) == other.calendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == other.calendar.get(Calendar.MONTH);
    }

    /** True when this date lies on other's day or on one of the days - 1 days before it. */
    public boolean isWithinDays(CalendarDate other, int days) {
        long diff = other.dayNumber() - dayNumber();
        return diff >= 0 && diff < days;
    }

    /** The weekday's name, e.g. "Monday". */
    public String getWeekLabel() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    /** The month and year, e.g. "March 2024". */
    public String getMonthYearLabel() {
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /** Days since the epoch in the local time zone. */
    private long dayNumber() {
        long offset = calendar.getTimeZone().getOffset(calendar.getTimeInMillis());
        return Math.floorDiv(calendar.getTimeInMillis() + offset, 24L * 60 * 60 * 1000);
    }
}
