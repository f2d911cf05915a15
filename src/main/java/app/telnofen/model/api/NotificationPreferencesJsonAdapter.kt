/*
 * Converts NotificationPreferences to and from a JSON object with the single required key
 * "EmailNotifications". fromJson keeps the flag in a nullable local, so a missing key can be told
 * apart from false, and builds the result after endObject. toJson writes the key back with the
 * flag's current value.
 */
package app.telnofen.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NotificationPreferencesJsonAdapter(moshi: Moshi) : JsonAdapter<NotificationPreferences>() {

    private val options: JsonReader.Options = JsonReader.Options.of("EmailNotifications")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "emailNotifications")

    override fun fromJson(reader: JsonReader): NotificationPreferences {
        reader.beginObject()
        var emailNotifications: Boolean? = null

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null here throws at once instead of defaulting to false.
                    emailNotifications = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("emailNotifications", "EmailNotifications", reader)
                }
                -1 -> {
                    // Other keys are skipped, so the object may carry fields this type does not
                    // know.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // If the key never appeared, the local is still null and parsing fails with a
        // missing-property error.
        return NotificationPreferences(
            emailNotifications = emailNotifications ?: throw Util.missingProperty("emailNotifications", "EmailNotifications", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: NotificationPreferences?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("EmailNotifications")
        booleanAdapter.toJson(writer, value.emailNotifications)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(NotificationPreferences)"
}
