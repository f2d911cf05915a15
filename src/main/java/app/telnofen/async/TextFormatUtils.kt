/*
 * Formats an optional offset timestamp as a localized medium date and time followed by a short
 * zone name, and turns HTML into a Spanned whose bullet spans are replaced by RadiusBulletSpan.
 * Both functions keep no state and read the device's default zone, locale and display metrics on
 * each call.
 */
package app.telnofen.async

import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.util.TypedValue
import app.search.view.RadiusBulletSpan
import java.text.DateFormat
import java.time.OffsetDateTime
import java.time.ZoneId
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TextFormatUtils {
    fun formatDateTime(time: OffsetDateTime?): String {
        // A null time gives an empty string instead of an error.
        return if (time == null) {
            ""
        } else {
            val zoned =
                time.atZoneSameInstant(ZoneId.systemDefault())
            val date = Date.from(zoned.toInstant())
            val cal = Calendar.getInstance()
            cal.time = date
            // A nonzero daylight-saving offset at that instant selects the zone's daylight display
            // name rather than its standard one.
            val isDst = cal[Calendar.DST_OFFSET] != 0
            val tz = cal.timeZone
                .getDisplayName(isDst, TimeZone.SHORT, Locale.getDefault())
            val formatted =
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault())
                    .format(date)
            "$formatted $tz"
        }
    }

    @Suppress("DEPRECATION")
    fun htmlToSpanned(html: String): Spanned {
        val html = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // From API 24 this flag separates list items with single line breaks; older releases
            // hand list tags to ListTagHandler instead.
            Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
        else Html.fromHtml(html, null, ListTagHandler.INSTANCE)
        val result = SpannableStringBuilder(html)
        // Swap the platform bullets for custom ones with dp-based gap and radius
        val bulletSpans = result.getSpans(0, result.length, BulletSpan::class.java)
        for (span in bulletSpans) {
            val spanStart = result.getSpanStart(span)
            val spanEnd = result.getSpanEnd(span)
            result.removeSpan(span)
            // At density 2.0 the 3dp and 8dp sizes become 6 and 16 pixels, truncated by toInt.
            result.setSpan(
                RadiusBulletSpan(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics).toInt(),
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).toInt()
                ),
                spanStart,
                spanEnd,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        return result
    }
}
