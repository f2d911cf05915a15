/*
 * Converts SearchStatistics to and from a JSON object whose three keys each hold a map of counts.
 * Both map adapters are obtained from Moshi once, at construction. fromJson matches each key by
 * its index in options, decodes the value with one of those adapters, and builds the object only
 * after the whole JSON object has been read. toJson writes the three keys in a fixed order. One
 * String-to-Int adapter serves both NoticesPerSource and WordCloud.
 */
package app.telnofen.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class SearchStatisticsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SearchStatistics>() {
    /**
     * selectName returns the index of the matched name in this list, so the branches 0, 1 and 2 in
     * fromJson depend on this order. Adding or reordering a name means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "NoticesClosingPerYear",
            "NoticesPerSource",
            "WordCloud")

    /**
     * Boxed Int types are used because map type arguments must be object types. JSON object keys
     * are always strings, so Moshi's map adapter turns a key such as "10" into the Int 10 for this
     * map.
     */
    private val mapOfIntIntAdapter: JsonAdapter<Map<Int, Int>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java,
                    Int::class.javaObjectType, Int::class.javaObjectType), emptySet(),
                    "noticesClosingPerYear")

    private val mapOfStringIntAdapter: JsonAdapter<Map<String, Int>> =
            moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
                    Int::class.javaObjectType), emptySet(), "noticesPerSource")

    override fun fromJson(reader: JsonReader): SearchStatistics {
        var noticesClosingPerYear: Map<Int, Int>? = null
        var noticesPerSource: Map<String, Int>? = null
        var wordCloud: Map<String, Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites its earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                // A key that is present but holds JSON null throws here; it is not stored as null.
                0 -> noticesClosingPerYear = mapOfIntIntAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("noticesClosingPerYear",
                        "NoticesClosingPerYear", reader)
                1 -> noticesPerSource = mapOfStringIntAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("noticesPerSource",
                        "NoticesPerSource", reader)
                2 -> wordCloud = mapOfStringIntAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("wordCloud",
                        "WordCloud", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and throws missingProperty here, so all
        // three keys are required.
        return SearchStatistics(
                noticesClosingPerYear = noticesClosingPerYear ?: throw Util.missingProperty(
                        "noticesClosingPerYear", "NoticesClosingPerYear", reader),
                noticesPerSource = noticesPerSource
                        ?: throw Util.missingProperty("noticesPerSource", "NoticesPerSource",
                                reader),
                wordCloud = wordCloud ?: throw Util.missingProperty("wordCloud",
                        "WordCloud", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: SearchStatistics?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in the same order as options, whatever order they had when they
        // were read.
        writer.beginObject()
        writer.name("NoticesClosingPerYear")
        mapOfIntIntAdapter.toJson(writer, value_.noticesClosingPerYear)
        writer.name("NoticesPerSource")
        mapOfStringIntAdapter.toJson(writer, value_.noticesPerSource)
        writer.name("WordCloud")
        mapOfStringIntAdapter.toJson(writer, value_.wordCloud)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SearchStatistics)"
    }
}
