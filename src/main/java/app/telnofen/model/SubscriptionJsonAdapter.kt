/*
 * Converts between a Subscription and a JSON object with the keys Code, Description, Enabled, Id,
 * Name and Subscribed. It uses one Moshi adapter per value type, all taken from the Moshi instance
 * passed in. fromJson collects each key into a nullable local and builds the object only after the
 * reader has closed the JSON object. toJson writes the same six keys back in a fixed order. The
 * key order in options is what links the index returned by selectName to the field that gets
 * assigned, so the two must change together.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SubscriptionJsonAdapter(moshi: Moshi) : JsonAdapter<Subscription>() {
    /**
     * selectName returns the matched key's position in this list, from 0 for Code to 5 for
     * Subscribed, or -1 when nothing matches. Matching is exact, so a lowercase "code" key counts
     * as unknown.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Code", "Description", "Enabled",
            "Id", "Name", "Subscribed")

    /**
     * The same string adapter serves code, description and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "code")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
            emptySet(), "enabled")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
            "id")

    override fun fromJson(reader: JsonReader): Subscription {
        var code: String? = null
        var description: String? = null
        var enabled: Boolean? = null
        var id: Long? = null
        var name: String? = null
        var subscribed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for any key fails here straight away. A key that never appears is
                // only caught after the loop. If a key appears twice, the later value replaces the
                // earlier one.
                0 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "Code", reader)
                1 -> description = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("description", "Description", reader)
                2 -> enabled = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("enabled", "Enabled", reader)
                3 -> id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
                4 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "Name", reader)
                5 -> subscribed = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("subscribed", "Subscribed", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // All six values are required. For input {"Code":"a","Id":1}, the first absent one,
        // Description, raises the missing-property error.
        return Subscription(
           code ?: throw Util.missingProperty("code", "Code", reader),
description ?: throw Util.missingProperty("description", "Description", reader),
enabled ?: throw Util.missingProperty("enabled", "Enabled", reader),
id ?: throw Util.missingProperty("id", "Id", reader),
name ?: throw Util.missingProperty("name", "Name", reader),
subscribed ?: throw Util.missingProperty("subscribed", "Subscribed", reader)
        )
    }

    /**
     * A null Subscription throws instead of being written. Callers that need JSON null must wrap
     * this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Subscription?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Code")
        stringAdapter.toJson(writer, value.code)
        writer.name("Description")
        stringAdapter.toJson(writer, value.description)
        writer.name("Enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("Id")
        longAdapter.toJson(writer, value.id)
        writer.name("Name")
        stringAdapter.toJson(writer, value.name)
        writer.name("Subscribed")
        booleanAdapter.toJson(writer, value.subscribed)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Subscription)"
}
