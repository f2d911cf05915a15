/*
 * Reads a NoticeHistory object one key at a time with a JsonReader and writes it back with a
 * JsonWriter. Each value is delegated to an adapter that the constructor obtains from the given
 * Moshi instance. Required fields are held in nullable locals and checked only after the object
 * ends, and unknown keys are skipped.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.OffsetDateTime

class NoticeHistoryJsonAdapter(moshi: Moshi) : JsonAdapter<NoticeHistory>() {
    /**
     * The index order here must match the when branches in fromJson: Created is 0 and NoticeId is
     * 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Created", "Description", "Id",
            "Notice", "NoticeId")

    private val offsetDateTimeAdapter: JsonAdapter<OffsetDateTime> = moshi.adapter(OffsetDateTime::class.java,
            emptySet(), "created")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "description")

    /**
     * One Long adapter serves both Id and NoticeId; the name passed only labels errors.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")

    private val nullableNoticeAdapter: JsonAdapter<Notice?> = moshi.adapter(Notice::class.java,
            emptySet(), "notice")

    override fun fromJson(reader: JsonReader): NoticeHistory {
        var created: OffsetDateTime? = null
        var description: String? = null
        var id: Long? = null
        var notice: Notice? = null
        var noticeId: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the option index for a known key and -1 otherwise. A repeated key
            // overwrites the earlier value, so the last one wins.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails at once, while a missing key is
                // caught after the loop.
                0 -> created = offsetDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("created",
                        "Created", reader)

                1 -> description = nullableStringAdapter.fromJson(reader)

                2 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)

                3 -> notice = nullableNoticeAdapter.fromJson(reader)

                4 -> noticeId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noticeId",
                        "NoticeId", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skips are needed: skipName consumes the unknown key and skipValue its
                    // whole value, which leaves the reader on the next name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object holding only Created and Id reaches this point with noticeId null
        // and throws missingProperty for NoticeId.
        return NoticeHistory(
                created = created ?: throw Util.missingProperty("created", "Created", reader),
                description = description,
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                notice = notice,
                noticeId = noticeId ?: throw Util.missingProperty("noticeId", "NoticeId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: NoticeHistory?) {
        // Null is rejected instead of being written as JSON null; wrapping the adapter with
        // nullSafe() handles null values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in the same fixed order as the options list.
        writer.beginObject()
        writer.name("Created")
        offsetDateTimeAdapter.toJson(writer, value.created)

        writer.name("Description")
        nullableStringAdapter.toJson(writer, value.description)

        writer.name("Id")
        longAdapter.toJson(writer, value.id)

        writer.name("Notice")
        nullableNoticeAdapter.toJson(writer, value.notice)

        writer.name("NoticeId")
        longAdapter.toJson(writer, value.noticeId)
        writer.endObject()
    }

    override fun toString(): String = buildString { append("GeneratedJsonAdapter(").append("NoticeHistory").append(')') }
}
