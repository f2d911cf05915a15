/*
 * Converts NotificationBatchSummary to and from a JSON object with keys Id, New, Notified and
 * Updated. fromJson reads the keys in any order and routes each to a Long, Int or nullable
 * OffsetDateTime adapter taken from Moshi. It builds the summary only after the object closes, and
 * toJson writes the four keys back in a fixed order. The constructor asks Moshi for an
 * OffsetDateTime adapter, so the Moshi instance must be able to supply one.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.OffsetDateTime

/**
 * Generated JSON adapter for [NotificationBatchSummary]
 */
class NotificationBatchSummaryJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationBatchSummary>() {
    /**
     * selectName returns 0 for Id through 3 for Updated, and the when branches below depend on
     * that order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Id", "New", "Notified",
            "Updated")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    /**
     * One Int adapter serves both New and Updated.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "new")
    private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
            moshi.adapter(OffsetDateTime::class.java, emptySet(), "notified")

    override fun fromJson(reader: JsonReader): NotificationBatchSummary {
        var id: Long? = null
        var new: Int? = null
        var notified: OffsetDateTime? = null
        var updated: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "Id", reader)
                    }
                }
                1 -> {
                    new = intAdapter.fromJson(reader)
                    if (new == null) {
                        throw Util.unexpectedNull("new", "New", reader)
                    }
                }
                // Notified may be null or missing, and either leaves notified null.
                2 -> notified = nullableOffsetDateTimeAdapter.fromJson(reader)
                3 -> {
                    updated = intAdapter.fromJson(reader)
                    if (updated == null) {
                        throw Util.unexpectedNull("updated", "Updated", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing Id, New or Updated throws here; for example {"Id":7,"New":2} has no Updated
        // and fails.
        return NotificationBatchSummary(
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                new = new ?: throw Util.missingProperty("new", "New", reader),
                notified = notified,
                updated = updated ?: throw Util.missingProperty("updated", "Updated", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationBatchSummary?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        // timestamp is initialised from id in NotificationBatchSummary, so writing it under Id
        // emits the same number as id.
        longAdapter.toJson(writer, value.timestamp)
        writer.name("New")
        intAdapter.toJson(writer, value.new)
        writer.name("Notified")
        nullableOffsetDateTimeAdapter.toJson(writer, value.notified)
        writer.name("Updated")
        intAdapter.toJson(writer, value.updated)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationBatchSummary)"
}
