/*
 * Converts NoticeSeeAlso objects to and from JSON objects with capitalised keys such as Id and
 * TitleAddress. fromJson matches each key against options and hands its value to one of three
 * delegate adapters taken from Moshi. It builds the object only after the closing brace is read.
 * toJson writes all six keys back in a fixed order through the same delegates. The Long adapter is
 * shared by id and noticeId, and the nullable String adapter by sourceName, title and
 * titleAddress.
 */
package app.telnofen.model

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for [NoticeSeeAlso]
 */
class NoticeSeeAlsoJsonAdapter(moshi: Moshi) : JsonAdapter<NoticeSeeAlso>() {
    /**
     * Key order here fixes the indices the when in fromJson switches on: Id is 0 and TitleAddress
     * is 5, so adding or moving a name means renumbering the branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Id", "Notice", "NoticeId",
            "SourceName", "Title", "TitleAddress")
    /**
     * Non-null primitive adapter; the third argument is the property name Moshi uses in its error
     * messages.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    private val nullableNoticeAdapter: JsonAdapter<Notice?> = moshi.adapter(Notice::class.java,
            emptySet(), "notice")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "sourceName")

    override fun fromJson(reader: JsonReader): NoticeSeeAlso {
        // Each local stays null until its key is seen, and a key that appears twice keeps its last
        // value.
        var id: Long? = null
        var notice: Notice? = null
        var noticeId: Long? = null
        var sourceName: String? = null
        var title: String? = null
        var titleAddress: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = longAdapter.fromJson(reader)
                    // An explicit JSON null for Id fails here at once, rather than at the
                    // missing-property check after the loop.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "Id", reader)
                    }
                }
                // Notice may be null or absent, and both cases leave notice null, so the two
                // cannot be told apart afterwards.
                1 -> notice = nullableNoticeAdapter.fromJson(reader)
                2 -> {
                    noticeId = longAdapter.fromJson(reader)
                    if (noticeId == null) {
                        throw Util.unexpectedNull("noticeId", "NoticeId", reader)
                    }
                }
                3 -> sourceName = nullableStringAdapter.fromJson(reader)
                4 -> title = nullableStringAdapter.fromJson(reader)
                5 -> titleAddress = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Required id and noticeId throw a missing-property error here if their keys never
        // appeared; for example {"Id":1} fails on NoticeId.
        return NoticeSeeAlso(
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                notice = notice,
                noticeId = noticeId ?: throw Util.missingProperty("noticeId", "NoticeId",
                        reader),
                sourceName = sourceName,
                title = title,
                titleAddress = titleAddress
        )
    }

    override fun toJson(writer: JsonWriter, value: NoticeSeeAlso?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Id")
        longAdapter.toJson(writer, value.id)
        writer.name("Notice")
        nullableNoticeAdapter.toJson(writer, value.notice)
        writer.name("NoticeId")
        longAdapter.toJson(writer, value.noticeId)
        writer.name("SourceName")
        nullableStringAdapter.toJson(writer, value.sourceName)
        writer.name("Title")
        nullableStringAdapter.toJson(writer, value.title)
        writer.name("TitleAddress")
        nullableStringAdapter.toJson(writer, value.titleAddress)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NoticeSeeAlso)"
}
