package me.taldenex.simpleprints.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

    private static final String TAG = TimeUtil.class.getSimpleName();

    // Server times are ISO-8601 in UTC; fractions and zone suffixes after the seconds are ignored.
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String SERVER_DAY_FORMAT = "yyyy-MM-dd";
    private static final String DISPLAY_DATE_FORMAT = "MMM dd, yyyy";
    private static final String DELIVERY_DATE_FORMAT = "EEEE, MMM d";

    public static Date getDateFromStringTime(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(time);
        } catch (Exception e) {
            Log.e(TAG, "getDateFromStringTime", e);
            return null;
        }
    }

    public static String getStringTimeFromDate(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * Seconds since the epoch to a display date in the device time zone, e.g. "Jul 14, 2017".
     */
    public static String convertTimestampToString(long timestamp) {
        return getStringTimeFromDate(new Date(timestamp * 1000L));
    }

    /**
     * A deliver_by day such as "2020-01-15" becomes "Wednesday, Jan 15". Text that is not such a
     * day is returned unchanged.
     */
    public static String convertDeliveryByTime(String deliverBy) {
        try {
            Date date = new SimpleDateFormat(SERVER_DAY_FORMAT, Locale.US).parse(deliverBy);
            return new SimpleDateFormat(DELIVERY_DATE_FORMAT, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return deliverBy;
        }
    }

    /**
     * The current time in seconds since the epoch, with milliseconds as the fraction.
     */
    public static double getEventTimestamp() {
        return System.currentTimeMillis() / 1000.0;
    }
}
