/*
 * Reads and writes an AndroidPurchase as a JSON object with the keys PurchaseToken and
 * SubscriptionCode, both of which may be absent or null. fromJson keeps whatever it finds and
 * skips other keys. toJson names both keys on every call.
 */
package app.telnofen.model.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AndroidPurchaseJsonAdapter(moshi: Moshi) : JsonAdapter<AndroidPurchase>() {
    private val options: JsonReader.Options = JsonReader.Options.of("PurchaseToken",
            "SubscriptionCode")

    /**
     * One nullable adapter serves both fields. A JSON null and a missing key both leave the
     * property null rather than failing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "purchaseToken")

    override fun fromJson(reader: JsonReader): AndroidPurchase {
        var purchaseToken: String? = null
        var subscriptionCode: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> purchaseToken = nullableStringAdapter.fromJson(reader)
                1 -> subscriptionCode = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AndroidPurchase(
            purchaseToken,
subscriptionCode)
    }

    /**
     * The purchase itself must not be null. Its null fields are passed to the string adapter as
     * they are, PurchaseToken first and then SubscriptionCode.
     */
    override fun toJson(writer: JsonWriter, value: AndroidPurchase?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("PurchaseToken")
        nullableStringAdapter.toJson(writer, value.purchaseToken)
        writer.name("SubscriptionCode")
        nullableStringAdapter.toJson(writer, value.subscriptionCode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AndroidPurchase)"
}
