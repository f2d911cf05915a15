/*
 * Converts Source objects to and from JSON objects with capitalized keys using Moshi. The
 * constructor takes one delegate adapter per field type from the given Moshi instance. fromJson
 * matches each key against a fixed options table and keeps each value in a local slot. It then
 * builds a Source either directly or through Kotlin's defaults constructor, depending on which
 * defaulted keys appeared. toJson writes all eleven keys in a fixed order. The reflectively found
 * constructor is cached in a field shared by later calls.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.time.OffsetDateTime

class SourceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Source>() {
    /**
     * The position of each key here is the index selectName returns, and the when branches in
     * fromJson match on those indices, so inserting a key shifts every later branch.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Abbreviation", "Address",
            "Enabled", "Id", "LastIndexed", "LastIndexedAddress", "Name", "Notices", "Rank",
            "SourceRegions", "TimeZone")

    /**
     * One instance serves all five nullable string fields: Abbreviation, Address,
     * LastIndexedAddress, Name and TimeZone.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "abbreviation")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "enabled")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")

    private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
            moshi.adapter(OffsetDateTime::class.java, emptySet(), "lastIndexed")

    private val nullableListOfNoticeAdapter: JsonAdapter<List<Notice>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Notice::class.java),
            emptySet(), "notices")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "rank")

    private val nullableListOfSourceRegionAdapter: JsonAdapter<List<SourceRegion>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, SourceRegion::class.java),
            emptySet(), "sourceRegions")

    /**
     * Stays null until the first call that needs the defaults constructor, which then stores it
     * here for reuse; volatile so other threads see the stored reference.
     */
    @Volatile
    private var constructorRef: Constructor<Source>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Source").append(')') }

    /**
     * Reads one JSON object into a Source; Id is required, Enabled and Rank may be absent, and
     * every other field may be absent or null.
     */
    override fun fromJson(reader: JsonReader): Source {
        var result0: String? = null
        var result1: String? = null
        // The false here and the 0 for result8 are placeholders: when their key is absent, the
        // mask bit makes the defaults constructor use Source's own default instead.
        var result2: Boolean? = false
        var result3: Long? = null
        var result4: OffsetDateTime? = null
        var result5: String? = null
        var result6: String? = null
        var result7: List<Notice>? = null
        var result8: Int? = 0
        var result9: List<SourceRegion>? = null
        var result10: String? = null
        // Bit n set means constructor parameter n was not read from JSON; only bit 2 (enabled) and
        // bit 8 (rank) are ever cleared.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their whole value, nested objects
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }

                // A repeated key overwrites the earlier value, so the last occurrence wins; JSON
                // null is accepted for nullable fields.
                0 -> result0 = nullableStringAdapter.fromJson(reader)
                1 -> result1 = nullableStringAdapter.fromJson(reader)
                2 -> {
                    // Enabled may be absent, but an explicit null is rejected because the property
                    // is a non-null Boolean.
                    result2 = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled",
                            "Enabled", reader)

                    // Clears bit 2, so -1 becomes 0xFFFFFFFB.
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                // Id has no default, so null is rejected here and a missing key is rejected when
                // the Source is built.
                3 -> result3 = longAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "Id", reader)

                4 -> result4 = nullableOffsetDateTimeAdapter.fromJson(reader)
                5 -> result5 = nullableStringAdapter.fromJson(reader)
                6 -> result6 = nullableStringAdapter.fromJson(reader)
                7 -> result7 = nullableListOfNoticeAdapter.fromJson(reader)
                8 -> {
                    result8 = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("rank", "Rank",
                            reader)

                    // Clears bit 8; after both Enabled and Rank are read, -1 becomes 0xFFFFFEFB.
                    mask0 = mask0 and 0xFFFFFEFF.toInt()
                }

                9 -> result9 = nullableListOfSourceRegionAdapter.fromJson(reader)
                10 -> result10 = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Example: JSON with Enabled and Rank gives 0xFFFFFEFB and the direct call; JSON with only
        // Rank gives 0xFFFFFEFF, so the reflective path fills in the default for enabled.
        return if (mask0 == 0xFFFFFEFB.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            Source(
                    abbreviation = result0,
                    address = result1,
                    enabled = result2!!,
                    id = result3 ?: throw Util.missingProperty("id", "Id", reader),
                    lastIndexed = result4,
                    lastIndexedAddress = result5,
                    name = result6,
                    notices = result7,
                    rank = result8!!,
                    sourceRegions = result9,
                    timeZone = result10
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor = this.constructorRef ?:
                    Source::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Boolean::class.java,
                            Long::class.javaPrimitiveType, OffsetDateTime::class.java, String::class.java,
                    String::class.java, MutableList::class.java, Int::class.javaPrimitiveType,
                    MutableList::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells Kotlin's defaults constructor which arguments to replace with
            // defaults, and the trailing null fills the marker parameter.
            localConstructor.newInstance(
                    result0,
                    result1,
                    result2,
                    result3 ?: throw Util.missingProperty("id", "Id", reader),
                    result4,
                    result5,
                    result6,
                    result7,
                    result8,
                    result9,
                    result10,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes every property, nullable ones included, in the same key order as the options table,
     * so output reads back through fromJson.
     */
    override fun toJson(writer: JsonWriter, value_: Source?) {
        if (value_ == null) {
            // Only non-null values are accepted; callers holding a nullable Source must use the
            // nullSafe() wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Abbreviation")
        nullableStringAdapter.toJson(writer, value_.abbreviation)
        writer.name("Address")
        nullableStringAdapter.toJson(writer, value_.address)
        writer.name("Enabled")
        booleanAdapter.toJson(writer, value_.enabled)
        writer.name("Id")
        longAdapter.toJson(writer, value_.id)
        writer.name("LastIndexed")
        nullableOffsetDateTimeAdapter.toJson(writer, value_.lastIndexed)
        writer.name("LastIndexedAddress")
        nullableStringAdapter.toJson(writer, value_.lastIndexedAddress)
        writer.name("Name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("Notices")
        nullableListOfNoticeAdapter.toJson(writer, value_.notices)
        writer.name("Rank")
        intAdapter.toJson(writer, value_.rank)
        writer.name("SourceRegions")
        nullableListOfSourceRegionAdapter.toJson(writer, value_.sourceRegions)
        writer.name("TimeZone")
        nullableStringAdapter.toJson(writer, value_.timeZone)
        writer.endObject()
    }
}
