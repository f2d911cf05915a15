/*
 * Reads and writes SearchQuery as a JSON object whose keys are the Json names on its properties.
 * Reading collects each recognised key into a nullable local and skips unknown keys. It builds the
 * query only after the object closes, so the order of keys in the input does not matter. Writing
 * emits all eleven keys in one fixed order. Several properties share one delegate adapter: count
 * and offset use the same Int adapter, and the three text filters use the same String adapter.
 */
package app.telnofen.model.api

import app.notice.sort.SortOrder
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SearchQueryJsonAdapter(moshi: Moshi) : JsonAdapter<SearchQuery>() {
    /**
     * The position of each name is the index selectName returns, so it must line up with the
     * branches in fromJson: Count is 0 and Text is 10.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "Count", "Direction", "Favourites", "NoticeStatus",
            "NoticeType", "NotificationBatchId", "Offset", "OrderBy",
            "Region", "SummaryOnly", "Text",
        )
    /**
     * The last argument only names the property in error messages; this adapter also serves
     * offset.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "count")
    private val orderByDirectionAdapter: com.squareup.moshi.JsonAdapter<SortOrder> =
        moshi.adapter(SortOrder::class.java, emptySet(), "direction")
    /**
     * Also reads and writes summaryOnly.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "favourites")
    private val noticeStatusAdapter: com.squareup.moshi.JsonAdapter<NoticeStatus> =
        moshi.adapter(NoticeStatus::class.java, emptySet(), "noticeStatus")
    /**
     * Shared by noticeType, region and text. Their branches accept a null result instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "noticeType")
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "notificationBatchId")
    private val noticeSortingAdapter: com.squareup.moshi.JsonAdapter<NoticeSorting> =
        moshi.adapter(NoticeSorting::class.java, emptySet(), "orderBy")

    /**
     * A key seen twice keeps its last value. For a required property, a null result from its
     * delegate throws unexpectedNull, naming both the Kotlin and JSON names.
     */
    override fun fromJson(reader: JsonReader): SearchQuery {
        var count: Int? = null
        var direction: SortOrder? = null
        var favourites: Boolean? = null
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
            // selectName gives -1 for a name outside options, and that branch skips both the name
            // and its value.
            when (reader.selectName(options)) {
                0 -> { count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "Count", reader) }
                1 -> { direction = orderByDirectionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction", "Direction", reader) }
                2 -> { favourites = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favourites", "Favourites", reader) }
                3 -> { noticeStatus = noticeStatusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("noticeStatus", "NoticeStatus", reader) }
                4 -> { noticeType = nullableStringAdapter.fromJson(reader) }
                5 -> { notificationBatchId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("notificationBatchId", "NotificationBatchId", reader) }
                6 -> { offset = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("offset", "Offset", reader) }
                7 -> { orderBy = noticeSortingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orderBy", "OrderBy", reader) }
                8 -> { region = nullableStringAdapter.fromJson(reader) }
                9 -> { summaryOnly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summaryOnly", "SummaryOnly", reader) }
                10 -> { text = nullableStringAdapter.fromJson(reader) }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // A required local that is still null here means its key never appeared, which throws
        // missingProperty. The three string filters simply stay null when absent.
        return SearchQuery(
            count = count ?: throw Util.missingProperty("count", "Count", reader),
            direction = direction ?: throw Util.missingProperty("direction", "Direction", reader),
            favourites = favourites ?: throw Util.missingProperty("favourites", "Favourites", reader),
            noticeStatus = noticeStatus ?: throw Util.missingProperty("noticeStatus", "NoticeStatus", reader),
            noticeType = noticeType,
            notificationBatchId = notificationBatchId ?: throw Util.missingProperty("notificationBatchId", "NotificationBatchId", reader),
            offset = offset ?: throw Util.missingProperty("offset", "Offset", reader),
            orderBy = orderBy ?: throw Util.missingProperty("orderBy", "OrderBy", reader),
            region = region,
            summaryOnly = summaryOnly ?: throw Util.missingProperty("summaryOnly", "SummaryOnly", reader),
            text = text,
        )
    }

    /**
     * A null value throws at once rather than writing JSON null; wrapping this adapter with
     * nullSafe() allows it. Null string properties are passed to the writer, which may drop them
     * depending on its serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: SearchQuery?) {
        val value = value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("Count")
        intAdapter.toJson(writer, value.count)
        writer.name("Direction")
        orderByDirectionAdapter.toJson(writer, value.direction)
        writer.name("Favourites")
        booleanAdapter.toJson(writer, value.favourites)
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
     * Returns a fixed label naming the target type, not the query contents.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(SearchQuery)"
    }
}
