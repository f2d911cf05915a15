/*
 * Converts UserAccount to and from a JSON object with eight keys. fromJson collects each field
 * into a nullable local while it scans the keys, then checks the required fields once the object
 * is closed. toJson writes all eight keys in a fixed order. The adapter chosen for each field
 * decides whether null is accepted: the nullable string and list adapters let null through, while
 * the boolean, roles and token branches check for null and throw unexpectedNull.
 */
package app.telnofen.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UserAccountJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserAccount>() {
    /**
     * Each name's index here is the branch number in fromJson, from 0 for Email to 7 for Token.
     * Changing this order means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "Email",
            "EmailNotifications",
            "FamilyName",
            "FullName",
            "GivenName",
            "Roles",
            "Subscriptions",
            "Token")

    /**
     * This one adapter is shared by the four optional string fields: Email, FamilyName, FullName
     * and GivenName.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "email")

    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "emailNotifications")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "roles")

    /**
     * This has the same element type as listOfStringAdapter but is typed as nullable, so a JSON
     * null for Subscriptions is kept as null instead of being rejected.
     */
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java),
                    emptySet(), "subscriptions")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "token")

    override fun fromJson(reader: JsonReader): UserAccount {
        var email: String? = null
        // emailNotifications stays boxed and null until its key is read, so a missing key is
        // detected after the loop instead of defaulting to false.
        var emailNotifications: Boolean? = null
        var familyName: String? = null
        var fullName: String? = null
        var givenName: String? = null
        var roles: List<String>? = null
        var subscriptions: List<String>? = null
        var token: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null and an absent Email both leave email null, so the resulting object
                // cannot tell the two apart.
                0 -> email = nullableStringAdapter.fromJson(reader)
                1 -> emailNotifications = booleanAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("emailNotifications", "EmailNotifications", reader)
                2 -> familyName = nullableStringAdapter.fromJson(reader)
                3 -> fullName = nullableStringAdapter.fromJson(reader)
                4 -> givenName = nullableStringAdapter.fromJson(reader)
                5 -> roles = listOfStringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("roles", "Roles", reader)
                6 -> subscriptions = nullableListOfStringAdapter.fromJson(reader)
                7 -> token = stringAdapter.fromJson(reader) ?: throw Util
                        .unexpectedNull("token", "Token", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Optional fields pass through as null when they are missing. Each of the three required
        // fields throws missingProperty, naming both its Kotlin property and its JSON key.
        return UserAccount(
                email = email,
                emailNotifications = emailNotifications ?: throw Util
                        .missingProperty("emailNotifications", "EmailNotifications", reader),
                familyName = familyName,
                fullName = fullName,
                givenName = givenName,
                roles = roles ?: throw Util.missingProperty("roles", "Roles", reader),
                subscriptions = subscriptions,
                token = token ?: throw Util.missingProperty("token", "Token", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserAccount?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Email")
        // Whether a null email is written as "Email": null or left out depends on the writer's
        // serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("EmailNotifications")
        booleanAdapter.toJson(writer, value_.emailNotifications)
        writer.name("FamilyName")
        nullableStringAdapter.toJson(writer, value_.familyName)
        writer.name("FullName")
        nullableStringAdapter.toJson(writer, value_.fullName)
        writer.name("GivenName")
        nullableStringAdapter.toJson(writer, value_.givenName)
        writer.name("Roles")
        listOfStringAdapter.toJson(writer, value_.roles)
        writer.name("Subscriptions")
        nullableListOfStringAdapter.toJson(writer, value_.subscriptions)
        writer.name("Token")
        // Token is written last, so the key order matches the options list used for reading.
        stringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(UserAccount)"
    }
}
