/*
 * Reads and writes NotificationBatchQuery as a JSON object whose three keys, "Count", "Direction"
 * and "Offset", are all required. fromJson walks the object once, so keys may come in any order,
 * and keeps each value in a nullable local. It builds the query only after endObject. toJson
 * writes the three keys back in a fixed order.
 */
package app.telnofen.model.api

import app.notice.sort.SortOrder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationBatchQueryJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationBatchQuery>() {
    /**
     * selectName returns the index of the matched name in this list, so the order here must match
     * the 0, 1 and 2 branches below; reordering it would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Count", "Direction", "Offset")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    private val orderByDirectionAdapter: JsonAdapter<SortOrder> = moshi.adapter(SortOrder::class.java, emptySet(), "direction")

    override fun fromJson(reader: JsonReader): NotificationBatchQuery {
        reader.beginObject()

        var count: Int? = null
        var direction: SortOrder? = null
        var offset: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A key given twice keeps its last value, and an explicit JSON null throws
                    // here rather than counting as absent.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "Count", reader)
                }
                1 -> {
                    direction = orderByDirectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction", "Direction", reader)
                }
                2 -> {
                    offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "Offset", reader)
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, so extra fields do not
                    // fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A key that never appeared leaves its local null, and the first such key throws, naming
        // both the Kotlin and the JSON property.
        return NotificationBatchQuery(
            count = count ?: throw Util.missingProperty("count", "Count", reader),
            direction = direction ?: throw Util.missingProperty("direction", "Direction", reader),
            offset = offset ?: throw Util.missingProperty("offset", "Offset", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationBatchQuery?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("Count")
        intAdapter.toJson(writer, value.count)

        writer.name("Direction")
        orderByDirectionAdapter.toJson(writer, value.direction)

        writer.name("Offset")
        intAdapter.toJson(writer, value.offset)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationBatchQuery)"
}
