/*
 * Converts OffsetDateTime values to and from ISO offset date-time strings. Moshi picks up the two
 * annotated methods when an instance of this class is added as an adapter.
 */
package app.telnofen.json

import androidx.annotation.Keep
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

@Keep
class ModelAdapters {

  /**
   * Pass custom JsonAdapters to resolve data types during parsing.
   */

  @Keep
  @FromJson
  fun isoOffsetDateTimeFromJson(value: String): OffsetDateTime {
    // A string with no offset, or one that is malformed, throws DateTimeParseException.
    return OffsetDateTime.parse(value, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
  }

  @Keep
  @ToJson
  fun isoOffsetDateTimeToJson(value: OffsetDateTime): String {
    return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(value)
  }
}
