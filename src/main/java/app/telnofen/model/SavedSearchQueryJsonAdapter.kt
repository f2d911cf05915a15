/*
 * Converts SavedSearchQuery to and from a JSON object whose keys are capitalized property names.
 * The constructor fetches one Moshi adapter per value type, and several fields share each adapter.
 * fromJson reads keys in any order into nullable locals. It then builds the object, failing if a
 * required key was absent or held JSON null. toJson writes all thirteen keys in one fixed order.
 */
package app.telnofen.model

import app.notice.sort.SortOrder
import app.telnofen.model.api.NoticeSorting
import app.telnofen.model.api.NoticeStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SavedSearchQueryJsonAdapter(moshi: Moshi) : JsonAdapter<SavedSearchQuery>() {

    /**
     * The position of each name here is the index selectName returns, so the when in fromJson
     * depends on this order: inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "Count",
        "Direction",
        "Favourites",
        "Id",
        "Name",
        "NoticeStatus",
        "NoticeType",
        "NotificationBatchId",
        "Offset",
        "OrderBy",
        "Region",
        "SummaryOnly",
        "Text"
    )


    /**
     * Each adapter serves every field of its type; for example, intAdapter reads and writes both
     * Count and Offset. The trailing string is the field name handed to Moshi for its lookup.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "count")

    private val orderByDirectionAdapter: JsonAdapter<SortOrder> =
        moshi.adapter(SortOrder::class.java, emptySet(), "direction")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType, emptySet(), "favourites")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "id")

    /**
     * This adapter serves Name, NoticeType, Region and Text, and it yields null for a JSON null,
     * which those four fields accept without a check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "name")

    private val noticeStatusAdapter: JsonAdapter<NoticeStatus> =
        moshi.adapter(NoticeStatus::class.java, emptySet(), "noticeStatus")

    private val noticeSortingAdapter: JsonAdapter<NoticeSorting> =
        moshi.adapter(NoticeSorting::class.java, emptySet(), "orderBy")

    override fun fromJson(reader: JsonReader): SavedSearchQuery {
        // For a required field, a null local after the loop means its key never appeared. For the
        // four string fields, null covers both an absent key and an explicit JSON null.
        var count: Int? = null
        var direction: SortOrder? = null
        var favourites: Boolean? = null
        var id: Long? = null
        var name: String? = null
        var noticeStatus: NoticeStatus? = null
        var noticeType: String? = null
        var notificationBatchId: Long? = null
        var offset: Int? = null
        var orderBy: NoticeSorting? = null
        var region: String? = null
        var summaryOnly: Boolean? = null
        var text: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for an unknown key. If a key
            // appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required field fails here with unexpectedNull, which
                // is a different error from the missingProperty raised after the loop.
                0 -> count = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("count", "Count", reader)

                1 -> direction = orderByDirectionAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("direction", "Direction", reader)

                2 -> favourites = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("favourites", "Favourites", reader)

                3 -> id = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "Id", reader)

                // There is no null check, so {"Name": null} leaves name null.
                4 -> name = nullableStringAdapter.fromJson (reader)

                5 -> noticeStatus = noticeStatusAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("noticeStatus", "NoticeStatus", reader)

                6 -> noticeType = nullableStringAdapter.fromJson(reader)

                7 -> notificationBatchId = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("notificationBatchId", "NotificationBatchId", reader)

                8 -> offset = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("offset", "Offset", reader)

                9 -> orderBy = noticeSortingAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("orderBy", "OrderBy", reader)

                10 -> region = nullableStringAdapter.fromJson(reader)

                11 -> summaryOnly = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("summaryOnly", "SummaryOnly", reader)

                12 -> text = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // On -1 the unmatched name is still pending, so both the name and its value
                    // are consumed. For example, {"Extra": [1,2]} is skipped whole and ignored.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required values are checked in argument order, so input holding only {"Count": 10} fails
        // on Direction, the first absent key.
        return SavedSearchQuery(
            count = count ?: throw Util.missingProperty("count", "Count", reader),
            direction = direction ?: throw Util.missingProperty("direction", "Direction", reader),
            favourites = favourites ?: throw Util.missingProperty("favourites", "Favourites", reader),
            id = id ?: throw Util.missingProperty("id", "Id", reader),
            name = name,
            noticeStatus = noticeStatus ?: throw Util.missingProperty("noticeStatus", "NoticeStatus", reader),
            noticeType = noticeType,
            notificationBatchId = notificationBatchId ?: throw Util.missingProperty(
                "notificationBatchId",
                "NotificationBatchId",
                reader
            ),
            offset = offset ?: throw Util.missingProperty("offset", "Offset", reader),
            orderBy = orderBy ?: throw Util.missingProperty("orderBy", "OrderBy", reader),
            region = region,
            summaryOnly = summaryOnly ?: throw Util.missingProperty("summaryOnly", "SummaryOnly", reader),
            text = text,
        )
    }

    override fun toJson(writer: JsonWriter, value_: SavedSearchQuery?) {
        // A null value is rejected outright; callers needing null support wrap the adapter with
        // nullSafe().
        val value: SavedSearchQuery = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // The keys go out in the same order as options, and every required field is always
        // written, so this output can be read back by fromJson.
        writer.beginObject()
        writer.name("Count")
        intAdapter.toJson(writer, value.count)
        writer.name("Direction")
        orderByDirectionAdapter.toJson(writer, value.direction)
        writer.name("Favourites")
        booleanAdapter.toJson(writer, value.favourites)
        writer.name("Id")
        longAdapter.toJson(writer, value.id)
        writer.name("Name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("NoticeStatus")
        noticeStatusAdapter.toJson(writer, value.noticeStatus)
        writer.name("NoticeType")
        nullableStringAdapter.toJson(writer, value.noticeType)
        writer.name("NotificationBatchId")
        longAdapter.toJson(writer, value.notificationBatchId)
        writer.name("Offset")
        intAdapter.toJson(writer, value.offset)
        writer.name("OrderBy")
        noticeSortingAdapter.toJson(writer, value.orderBy)
        writer.name("Region")
        nullableStringAdapter.toJson(writer, value.region)
        writer.name("SummaryOnly")
        booleanAdapter.toJson(writer, value.summaryOnly)
        writer.name("Text")
        nullableStringAdapter.toJson(writer, value.text)
        writer.endObject()
    }

    /**
     * This label identifies the adapter in Moshi diagnostics.
     */
    override fun toString(): String = "GeneratedJsonAdapter(SavedSearchQuery)"
}
