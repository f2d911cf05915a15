/*
 * Converts SourceRegion to and from JSON with Moshi. fromJson collects the four keys in any order
 * and builds the object only after the closing brace. All four are required and none may be null.
 * The nested Source is read and written through whatever adapter Moshi supplies for Source.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SourceRegionJsonAdapter(moshi: Moshi) : JsonAdapter<SourceRegion>() {
    /**
     * Indices 0 to 3 of this table are the branch numbers in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Region", "RegionId", "Source", "SourceId")

    private val regionAdapter: JsonAdapter<Region> = moshi.adapter(Region::class.java,
            emptySet(), "region")

    /**
     * One instance serves both RegionId and SourceId.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(),
            "regionId")

    /**
     * Each Source carries its own SourceRegions list, so reading a SourceRegion can nest back
     * through Source and SourceRegion adapters as deep as the JSON goes.
     */
    private val sourceAdapter: JsonAdapter<Source> = moshi.adapter(Source::class.java, emptySet(),
            "source")

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SourceRegion").append(')') }

    /**
     * Absent keys are reported only after the whole object is consumed, and the first missing
     * property in declaration order is the one named.
     */
    override fun fromJson(reader: JsonReader): SourceRegion {
        var result0: Region? = null
        var result1: Long? = null
        var result2: Source? = null
        var result3: Long? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                // Explicit nulls fail immediately, naming both the Kotlin property and the JSON
                // key.
                0 -> result0 = regionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("region",
                        "Region", reader)

                1 -> result1 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("regionId",
                        "RegionId", reader)

                2 -> result2 = sourceAdapter.fromJson(reader) ?: throw Util.unexpectedNull("source",
                        "Source", reader)

                3 -> result3 = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceId",
                        "SourceId", reader)

            }
        }
        reader.endObject()
        // Each field either has a value or throws here, so a SourceRegion is never built with a
        // missing field.
        return SourceRegion(
                region = result0 ?: throw Util.missingProperty("region", "Region", reader),
                regionId = result1 ?: throw Util.missingProperty("regionId", "RegionId", reader),
                source = result2 ?: throw Util.missingProperty("source", "Source", reader),
                sourceId = result3 ?: throw Util.missingProperty("sourceId", "SourceId", reader)
        )
    }

    /**
     * Writes all four keys in a fixed order and rejects a null value; use nullSafe() for nullable
     * positions.
     */
    override fun toJson(writer: JsonWriter, value_: SourceRegion?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Region")
        regionAdapter.toJson(writer, value_.region)
        writer.name("RegionId")
        longAdapter.toJson(writer, value_.regionId)
        writer.name("Source")
        sourceAdapter.toJson(writer, value_.source)
        writer.name("SourceId")
        longAdapter.toJson(writer, value_.sourceId)
        writer.endObject()
    }
}
