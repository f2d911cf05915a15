/*
 * Converts PaginatedResults<T> to and from JSON, with the element type T supplied at construction
 * as a reflected Type. fromJson reads each known key into a local preset to that property's
 * default and clears one bit of a mask for each key it sees. After the object closes, the mask
 * picks the plain constructor when all six keys were present. Otherwise it picks a reflective
 * constructor that fills in defaults for the missing ones. toJson always writes all six keys in a
 * fixed order.
 */
package app.telnofen.model.api

import app.notice.type.Timestamped
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

class PaginatedResultsJsonAdapter<T : Timestamped>(moshi: Moshi, types: Array<Type>) : JsonAdapter<PaginatedResults<T>>() {
    init {
        // The adapter needs the type arguments of the requested PaginatedResults type, and exactly
        // one is required because types[0] builds the adapter for the InitialResults list.
        require(types.size == 1) { "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}" }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("AllIds", "Count", "Id", "InitialResults", "Start", "Total")

    private val nullableListOfLongAdapter: JsonAdapter<List<Long>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Long::class.javaObjectType), emptySet(), "allIds")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

    /**
     * This adapter is built for a List of the concrete T, so that element type must itself be
     * resolvable by the Moshi instance when this adapter is constructed.
     */
    private val nullableListOfTIApiAccessibleAdapter: JsonAdapter<List<T>?> = moshi.adapter(Types.newParameterizedType(List::class.java, types[0]), emptySet(), "initialResults")

    @Volatile
    private var constructorRef: Constructor<PaginatedResults<T>>? = null

    override fun fromJson(reader: JsonReader): PaginatedResults<T> {
        reader.beginObject()

        var allIds: List<Long>? = null
        var count = 0
        var id = 0L
        var initialResults: List<T>? = null
        var start = 0
        var total = 0
        // Each cleared bit marks a property that was present in the JSON
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    allIds = nullableListOfLongAdapter.fromJson(reader)
                    // Bit 1 stands for allIds. The later branches clear 2, 4, 8, 0x10 and 0x20 for
                    // count, id, initialResults, start and total, which matches the parameter
                    // order. The nullable lists accept a JSON null, while the Int and Long fields
                    // throw on it.
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "Count", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    initialResults = nullableListOfTIApiAccessibleAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "Start", reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "Total", reader)
                    mask0 = mask0 and 0x20.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Clearing all six low bits of -1 gives -64, so this branch runs only when every key
        // appeared. For example, JSON with only Count and Id clears bits 2 and 4, which leaves
        // mask0 at -7 and takes the defaults path.
        if (mask0 == -64) {
            return PaginatedResults<T>(
                allIds = allIds,
                count = count,
                id = id,
                initialResults = initialResults,
                start = start,
                total = total,
            )
        } else {
            // Missing properties are filled in by the defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<PaginatedResults<T>> = this.constructorRef
                ?: (PaginatedResults::class.java.getDeclaredConstructor(
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ) as Constructor<PaginatedResults<T>>).also { this.constructorRef = it }
            // The mask goes in as the extra Int parameter, and each bit still set makes that
            // parameter take its declared default. In the -7 case, allIds and initialResults
            // become null and start and total become 0, whatever locals are passed for them. The
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                allIds,
                count,
                id,
                initialResults,
                start,
                total,
                mask0,
                null,
            )
        }
    }

    /**
     * All six keys are written on every call, including fields still holding their defaults, so an
     * instance built from partial JSON comes back out with explicit zeros and nulls.
     */
    override fun toJson(writer: JsonWriter, value: PaginatedResults<T>?) {
        value ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.beginObject()
        writer.name("AllIds")
        nullableListOfLongAdapter.toJson(writer, value.allIds)

        writer.name("Count")
        intAdapter.toJson(writer, value.count)

        writer.name("Id")
        longAdapter.toJson(writer, value.id)

        writer.name("InitialResults")
        nullableListOfTIApiAccessibleAdapter.toJson(writer, value.initialResults)

        writer.name("Start")
        intAdapter.toJson(writer, value.start)

        writer.name("Total")
        intAdapter.toJson(writer, value.total)

        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(PaginatedResults)"
}
