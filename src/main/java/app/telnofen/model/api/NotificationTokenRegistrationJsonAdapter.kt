/*
 * Converts NotificationTokenRegistration to and from a JSON object with one optional key, "Token".
 * Unlike the required-field adapters, fromJson here never fails for an absent or null value; it
 * only reads the object and skips unknown keys. toJson writes the token through the same nullable
 * string adapter.
 */
package app.telnofen.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NotificationTokenRegistrationJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationTokenRegistration>() {

    private val options: JsonReader.Options = JsonReader.Options.of("Token")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): NotificationTokenRegistration {
        reader.beginObject()
        var token: String? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null and a missing key both leave the token null, so the
                    // two cases cannot be told apart after parsing.
                    token = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // No missing-property check applies because null is an accepted token; an empty object
        // yields a registration with a null token.
        return NotificationTokenRegistration(
            token = token,
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationTokenRegistration?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("Token")
        nullableStringAdapter.toJson(writer, value.token)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationTokenRegistration)"
}
