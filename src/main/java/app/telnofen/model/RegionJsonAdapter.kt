/*
 * Converts Region to and from JSON, including nested Parent and Regions values that are themselves
 * regions. fromJson walks the object's keys and sends each one to one of seven delegate adapters
 * fetched from Moshi at construction. It builds the Region after the closing brace, and toJson
 * writes the seven keys in a fixed order. Parent and child regions go through
 * nullableRegionAdapter, which also handles Region. A region tree is therefore read and written by
 * recursion, down to regions whose Parent and Regions are null or absent.
 */
package app.telnofen.model

import com.squareup.moshi.Types
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter for [Region]
 */
class RegionJsonAdapter(moshi: Moshi) : JsonAdapter<Region>() {
    /**
     * Positions here are the indices used by the when in fromJson, from Enabled at 0 up to
     * SourceRegions at 6.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Enabled", "Id", "Name",
            "Parent", "ParentId", "Regions", "SourceRegions")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "enabled")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "id")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "name")
    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(Region::class.java,
            emptySet(), "parent")
    /**
     * Boxed Long type, so a JSON null is accepted for ParentId instead of failing as it would for
     * Id.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "parentId")
    /**
     * Types.newParameterizedType builds the List<Region> type, so Moshi returns a list adapter
     * whose elements go through the Region adapter.
     */
    private val nullableListOfRegionAdapter: JsonAdapter<List<Region>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Region::class.java),
            emptySet(), "regions")
    private val nullableListOfSourceRegionAdapter: JsonAdapter<List<SourceRegion>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            SourceRegion::class.java), emptySet(), "sourceRegions")

    override fun fromJson(reader: JsonReader): Region {
        var enabled: Boolean? = null
        var id: Long? = null
        var name: String? = null
        var parent: Region? = null
        var parentId: Long? = null
        var regions: List<Region>? = null
        var sourceRegions: List<SourceRegion>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Required fields (Enabled, Id, Name) throw on an explicit null; optional ones store
            // whatever the delegate returns, null included.
            when (reader.selectName(options)) {
                0 -> {
                    enabled = booleanAdapter.fromJson(reader)
                    if (enabled == null) {
                        throw Util.unexpectedNull("enabled", "Enabled", reader)
                    }
                }
                1 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "Id", reader)
                    }
                }
                2 -> {
                    name = stringAdapter.fromJson(reader)
                    if (name == null) {
                        throw Util.unexpectedNull("name", "Name", reader)
                    }
                }
                // parent and parentId are read independently, so either can be present without the
                // other.
                3 -> parent = nullableRegionAdapter.fromJson(reader)
                4 -> parentId = nullableLongAdapter.fromJson(reader)
                5 -> regions = nullableListOfRegionAdapter.fromJson(reader)
                6 -> sourceRegions = nullableListOfSourceRegionAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes a whole nested object or array, so the loop resumes at
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing Enabled, Id or Name fails here; for example {"Id":3,"Name":"x"} throws for
        // Enabled.
        return Region(
                enabled = enabled ?: throw Util.missingProperty("enabled", "Enabled", reader),
                id = id ?: throw Util.missingProperty("id", "Id", reader),
                name = name ?: throw Util.missingProperty("name", "Name", reader),
                parent = parent,
                parentId = parentId,
                regions = regions,
                sourceRegions = sourceRegions
        )
    }

    override fun toJson(writer: JsonWriter, value: Region?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("Enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("Id")
        // timestamp is set from id in Region, so Id round-trips unchanged.
        longAdapter.toJson(writer, value.timestamp)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Parent")
        // Nested regions are written by a Region adapter again, recursing until a null parent or
        // list.
        nullableRegionAdapter.toJson(writer, value.parent)
        writer.name("ParentId")
        nullableLongAdapter.toJson(writer, value.parentId)
        writer.name("Regions")
        nullableListOfRegionAdapter.toJson(writer, value.regions)
        writer.name("SourceRegions")
        nullableListOfSourceRegionAdapter.toJson(writer, value.sourceRegions)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Region)"
}
