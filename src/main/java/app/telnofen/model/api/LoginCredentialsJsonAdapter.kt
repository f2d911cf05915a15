/*
 * Maps LoginCredentials to and from a JSON object keyed Email, NoticeSystem, Password and Token.
 * The three string fields share one nullable string adapter, so each may be null or missing.
 * NoticeSystem is decoded by the adapter Moshi supplies for that type and must be present and
 * non-null. Unknown keys are skipped.
 */
package app.telnofen.model.api

import app.telnofen.model.NoticeSystem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginCredentialsJsonAdapter(moshi: Moshi) : JsonAdapter<LoginCredentials>() {
    private val options: JsonReader.Options = JsonReader.Options.of("Email", "NoticeSystem",
            "Password", "Token")

    /**
     * Labelled "email", but also used for password and token.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(),
            "email")

    private val noticeSystemAdapter: JsonAdapter<NoticeSystem> =
        moshi.adapter<NoticeSystem>(NoticeSystem::class.java, emptySet(), "noticeSystem")

    override fun fromJson(reader: JsonReader): LoginCredentials {
        var email: String? = null
        var noticeSystem: NoticeSystem? = null
        var password: String? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> email = nullableStringAdapter.fromJson(reader)
                // A JSON null here fails at once, and the error names both the property and the
                // JSON key.
                1 -> noticeSystem =
                        noticeSystemAdapter.fromJson(reader) ?:
                                throw Util.unexpectedNull("noticeSystem", "NoticeSystem", reader)
                2 -> password = nullableStringAdapter.fromJson(reader)
                3 -> token = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only noticeSystem is checked here. {"Token":"t"} fails because it has no NoticeSystem
        // key. The same object with a NoticeSystem key yields email and password as null.
        return LoginCredentials(email,
noticeSystem ?: throw Util.missingProperty("noticeSystem", "NoticeSystem", reader),
password, token)
    }

    /**
     * Calls writer.name for all four keys, in the same order as options.
     */
    override fun toJson(writer: JsonWriter, value: LoginCredentials?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("NoticeSystem")
        noticeSystemAdapter.toJson(writer, value.noticeSystem)
        writer.name("Password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("Token")
        nullableStringAdapter.toJson(writer, value.token)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(LoginCredentials)"
}
