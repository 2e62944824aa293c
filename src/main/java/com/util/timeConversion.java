/*
 * Converts between fixed-width "yyyy-MM-dd HH:mm:ss" text and Date values, shifts such text by a
 * zone offset in either direction, and builds short elapsed-time labels from Android string
 * resources. parseTimeStr2Date is the shared parser and date2String(Date) the shared formatter;
 * each shift method parses, adds or subtracts milliseconds, then formats again. An instance only
 * captures the default zone's raw offset at construction, which parseLocaleTime2Uct and
 * parseSvrTime2Locale apply; all other members are static.
 */
package com.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.ixdevel.tracker.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class timeConversion {
    public static final String TAG = "timeConversion";
    /**
     * Raw offset of the default zone in ms, read once when the object is built, so daylight saving
     * and later zone changes are not reflected; e.g. 28800000 for UTC+8.
     */
    private int m_iZoneMs = TimeZone.getDefault().getRawOffset();

    public timeConversion()
    {
        Log.i("TimeZone", "TimeZone = " + m_iZoneMs);
    }

    public int getTimeZoneMs()
    {
        return m_iZoneMs;
    }

    /**
     * Reads six fields from fixed positions of a 19-character string without checking the
     * separator characters. Any other length yields null, a null argument throws
     * NullPointerException, and a non-digit field throws NumberFormatException.
     */
    public static Date parseTimeStr2Date(String szSvrTimeStr)
    {
        Date    date = null;

        if (19 == szSvrTimeStr.length()) {
            int     year, month, day, hour, minute, second;

            year    = Integer.parseInt(szSvrTimeStr.substring(0, 4), 10);
            month   = Integer.parseInt(szSvrTimeStr.substring(5, 7), 10);
            day     = Integer.parseInt(szSvrTimeStr.substring(8, 10), 10);
            hour    = Integer.parseInt(szSvrTimeStr.substring(11, 13), 10);
            minute  = Integer.parseInt(szSvrTimeStr.substring(14, 16), 10);
            second  = Integer.parseInt(szSvrTimeStr.substring(17, 19), 10);

            // The deprecated constructor treats year as an offset from 1900 and uses the default
            // zone; date2String(Date) reads getYear(), the same offset, so the text year comes
            // back unchanged. Month is made zero-based here.
            date = new Date(year, month - 1, day, hour, minute, second);
        }

        return date;
    }

    /**
     * Subtracts the given offset and reformats; e.g. "2024-01-01 08:00:00" with 28800000 gives
     * "2024-01-01 00:00:00". Unparsable input returns the pattern text itself, which
     * parseSvrTime2Locale passes through unchanged.
     */
    public static String parseLocaleTime2UctWithZone(String szLocaleTimeStr, long iZoneMs)
    {
        String      szUct = "yyyy-MM-dd HH:mm:ss";
        Date        date;

        date = parseTimeStr2Date(szLocaleTimeStr);
        if (null != date) {
            date.setTime(date.getTime() - iZoneMs); // 当前服务器时区时间 - 当前时区与UCT之间的时间偏差 = UCT
            szUct = timeConversion.date2String(date);
        }

        return szUct;
    }

    /**
     * Same as parseLocaleTime2UctWithZone, but uses the offset captured by the constructor.
     */
    public String parseLocaleTime2Uct(String szLocaleTimeStr)
    {
        String      szUct = "yyyy-MM-dd HH:mm:ss";
        Date        date;

        date = parseTimeStr2Date(szLocaleTimeStr);
        if (null != date) {
            date.setTime(date.getTime() - m_iZoneMs); // 当前服务器时区时间 - 当前时区与UCT之间的时间偏差 = UCT
            szUct = timeConversion.date2String(date);
        }

        return szUct;
    }

    // szSvrTime2 - szSvrTime1 in ms; -1 if szSvrTime1 can't be parsed, -2 if szSvrTime2 can't
    public static long getOffsetMs(final String szSvrTime1, final String szSvrTime2)
    {
        long    lOffset = -1;
        Date    date1 = parseTimeStr2Date(szSvrTime1);
        Date    date2 = parseTimeStr2Date(szSvrTime2);

        // When the first string fails to parse, -1 is returned whatever the second holds.
        if (null != date1) {
            if (null == date2) {
                lOffset = -2;
            } else {
                // E.g. "2024-01-01 00:00:00" then "2024-01-01 00:01:00" gives 60000; swapping the
                // arguments flips the sign.
                lOffset = date2.getTime() - date1.getTime();
            }
        }
        return lOffset;
    }

    /**
     * Inverse of parseLocaleTime2Uct: adds the captured offset, so "2024-01-01 00:00:00" becomes
     * "2024-01-01 08:00:00" at UTC+8.
     */
    public String parseSvrTime2Locale(String szSvrTimeStr)
    {
        String      szLac = "yyyy-MM-dd HH:mm:ss";

        // The pattern text is what the conversions return on failure, so it is echoed back instead
        // of being parsed. A null argument throws here.
        if (szSvrTimeStr.equalsIgnoreCase(szLac)) {

            return szLac;
        }

        Date        date = parseTimeStr2Date(szSvrTimeStr);
        if(null != date)
        {
            long    lTime;

            lTime = date.getTime() + m_iZoneMs; // 服务器时间 = utc时间 + utc与服务器时区所在时区之间的时间偏差
            date.setTime(lTime);
            szLac = timeConversion.date2String(date);
        }

        return szLac;
    }

    /**
     * Formats fields that are already one-based, with zero padding and a fixed ":00" seconds part;
     * e.g. (2024, 3, 5, 9, 7) gives "2024-03-05 09:07:00". Padding sets only a minimum width, so
     * wider values are not cut.
     */
    public static String date2String(int nYear, int nMonth, int nDay, int nHour, int nMinute)
    {
        String      szSvrTime = "";
        String      szPrefix;
        szPrefix = new DecimalFormat("0000").format(nYear);
        szSvrTime += szPrefix;
        szSvrTime += "-";

        szPrefix = new DecimalFormat("00").format(nMonth);
        szSvrTime += szPrefix;
        szSvrTime += "-";

        szPrefix = new DecimalFormat("00").format(nDay);
        szSvrTime += szPrefix;
        szSvrTime += " ";

        szPrefix = new DecimalFormat("00").format(nHour);
        szSvrTime += szPrefix;
        szSvrTime += ":";

        szPrefix = new DecimalFormat("00").format(nMinute);
        szSvrTime += szPrefix;
        szSvrTime += ":00";

        return szSvrTime;
    }

    /**
     * Null gives an empty string. Fields come from the deprecated getters, which use the default
     * zone.
     */
    public static String date2String(Date date)
    {
        String      szSvrTime = "";
        String      szPrefix;
        if(null != date) {
            int iVal;
            iVal = date.getYear();
            szPrefix = new DecimalFormat("0000").format(iVal);
            szSvrTime += szPrefix;
            szSvrTime += "-";

            // getMonth() is zero-based.
            iVal = date.getMonth() + 1;
            szPrefix = new DecimalFormat("00").format(iVal);
            szSvrTime += szPrefix;
            szSvrTime += "-";

            iVal = date.getDate();
            szPrefix = new DecimalFormat("00").format(iVal);
            szSvrTime += szPrefix;
            szSvrTime += " ";

            iVal = date.getHours();
            szPrefix = new DecimalFormat("00").format(iVal);
            szSvrTime += szPrefix;
            szSvrTime += ":";

            iVal = date.getMinutes();
            szPrefix = new DecimalFormat("00").format(iVal);
            szSvrTime += szPrefix;
            szSvrTime += ":";

            iVal = date.getSeconds();
            szPrefix = new DecimalFormat("00").format(iVal);
            szSvrTime += szPrefix;
        }

        return szSvrTime;
    }

    /**
     * Current local time from the default Calendar, in the same 19-character layout as
     * date2String(Date).
     */
    public static String getCurTime()
    {
        String      szSvrTime = "";
        String      szPrefix;
        Calendar    cale = null;

        cale = Calendar.getInstance();

        szPrefix = new DecimalFormat("0000").format(cale.get(Calendar.YEAR));
        szSvrTime += szPrefix;
        szSvrTime += "-";

        // Calendar.MONTH is zero-based
        szPrefix = new DecimalFormat("00").format(cale.get(Calendar.MONTH) + 1);
        szSvrTime += szPrefix;
        szSvrTime += "-";

        szPrefix = new DecimalFormat("00").format(cale.get(Calendar.DATE));
        szSvrTime += szPrefix;
        szSvrTime += " ";

        szPrefix = new DecimalFormat("00").format(cale.get(Calendar.HOUR_OF_DAY));
        szSvrTime += szPrefix;
        szSvrTime += ":";

        szPrefix = new DecimalFormat("00").format(cale.get(Calendar.MINUTE));
        szSvrTime += szPrefix;
        szSvrTime += ":";

        szPrefix = new DecimalFormat("00").format(cale.get(Calendar.SECOND));
        szSvrTime += szPrefix;

        return szSvrTime;
    }

    /**
     * Returns how far the local clock runs ahead of a server time given as UTC text. The text is
     * parsed as local time, so adding the raw offset yields the true UTC instant; e.g. at UTC+8
     * with local 08:00:05 and server text 00:00:00 of the same day, the result is 5000. A parse
     * failure is printed and gives 0.
     */
    @SuppressLint("SimpleDateFormat")
    public static long utcSvrOffset2Locale(String szSvrTimeStr) {
        long offset = 0;

        DateFormat szDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date ed = szDf.parse(szSvrTimeStr);

            long now = Calendar.getInstance().getTimeInMillis();
            int iZoneMs = Calendar.getInstance().getTimeZone().getRawOffset();

            offset = now - (iZoneMs + ed.getTime());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return offset;
    }

    /**
     * Splits the span into whole days, hours and minutes and shows only the largest non-zero unit,
     * with days and hours prefixed by the exceed string; e.g. 90000000 ms (1 day 1 hour) shows
     * exceed, 1 and the day text, 600000 ms shows 10 minutes, and anything under a minute,
     * negatives included, shows the now text. The result is wrapped in the left and right symbol
     * strings.
     */
    public static String time2Description(long timeMs, Context cxt)
    {
        long nDay = timeMs / (24 * 60 * 60 * 1000);
        timeMs -= (nDay * 24 * 60 * 60 * 1000);

        long nHour = timeMs / (60 * 60 * 1000);
        timeMs -= (nHour * 60 * 60 * 1000);

        long nMinute = timeMs / (60 * 1000);

        String szTime;
        if (nDay > 0) {
            // "超过"
            szTime = cxt.getString(R.string.str_global_exceed) + " " + nDay + " " + cxt.getString(R.string.str_global_time_day);
        } else if (nHour > 0){
            // "超过"
            szTime = cxt.getString(R.string.str_global_exceed) + " " + nHour + " " + cxt.getString(R.string.str_global_hour);
        } else if (nMinute > 0){
            szTime = nMinute + " " + cxt.getString(R.string.str_global_minute);
        } else {
            szTime = cxt.getString(R.string.str_global_now);
        }

        return cxt.getString(R.string.str_global_symbol_left) + szTime + cxt.getString(R.string.str_global_symbol_right);
    }

    /**
     * Like time2Description, but days count in whole two-day blocks and are shown doubled; e.g. 3
     * days gives one block, shown as 2 days, while 1.5 days gives no block and falls through to 36
     * hours.
     */
    public static String time2Desp4Gpt09(long timeMs, Context cxt)
    {
        long nDay = timeMs / (2 * 24 * 60 * 60 * 1000);
        timeMs -= (nDay * 2 * 24 * 60 * 60 * 1000);

        long nHour = timeMs / (60 * 60 * 1000);
        timeMs -= (nHour * 60 * 60 * 1000);

        long nMinute = timeMs / (60 * 1000);

        String szTime;
        if (nDay > 0) {
            // "超过"
            szTime = cxt.getString(R.string.str_global_exceed) + " " + 2 * nDay + " " + cxt.getString(R.string.str_global_time_day);
        } else if (nHour > 0){
            // "超过"
            szTime = cxt.getString(R.string.str_global_exceed) + " " + nHour + " " + cxt.getString(R.string.str_global_hour);
        } else if (nMinute > 0){
            szTime = nMinute + " " + cxt.getString(R.string.str_global_minute);
        } else {
            szTime = cxt.getString(R.string.str_global_now);
        }

        return cxt.getString(R.string.str_global_symbol_left) + szTime + cxt.getString(R.string.str_global_symbol_right);
    }
}
