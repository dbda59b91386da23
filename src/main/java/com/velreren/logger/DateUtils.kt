package com.velreren.logger

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    /**
     * Format a date as an ISO 8601 timestamp in UTC
     *
     * @param d The date to format
     * @return A formatted date
     */

    @JvmStatic
    fun formatIso8601(d: Date): String {
        // The pattern prints a literal 'Z', so the formatter's zone must stay UTC for that suffix
        // to hold.
        val strFormat = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        // A new formatter is built on each call because SimpleDateFormat instances cannot be
        // shared across threads.
        val formatter = SimpleDateFormat(strFormat, Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(d.time)
    }

    /**
     * Format a date such that it conforms to RFC1123
     *
     * @param date The date to format
     * @return A formatted date
     */
    @JvmStatic
    fun formatRfc1123(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date
        // The English locale keeps day and month names in forms like Mon and Jan, whatever the
        // device language.
        val format: SimpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
        // The zone must match the literal 'GMT' in the pattern.
        format.timeZone = (TimeZone.getTimeZone("GMT"))
        return format.format(cal.time)
    }

    fun formatBasicDate(date: Date): String {
        val format = SimpleDateFormat("yyyyMMdd", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.isLenient = false
        return format.format(date.time)
    }

    fun formatBasicDateTime(date: Date): String {
        // The output is eight date digits, then 'T', six time digits and 'Z', all in GMT.
        val format = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.isLenient = false
        return format.format(date.time)
    }

    fun parseRfc1123(dateString: String?): Date? {
        // Null and empty input return null without trying to parse.
        if (dateString == null || dateString.isEmpty()) return null
        var date: Date? = null
        val formatter: SimpleDateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH)
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        try {
            // Unparseable text is only logged, so the caller gets null rather than an exception.
            date = formatter.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date
    }

}
