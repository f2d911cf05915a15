/*
 * Converts Notice objects to and from JSON objects with PascalCase keys, and hands each property
 * to a sub-adapter fetched once from the given Moshi instance. When reading, each recognised key
 * goes into a local variable. A bit mask records which of the five non-null properties were seen:
 * Id, IsAwarded, IsCancelled, IsFutureOpportunity and SourceId. If all five appeared, the Notice
 * is built with the plain constructor; otherwise a reflectively found defaults constructor fills
 * the gaps. When writing, every property goes out under its key, in the same order as the read
 * options.
 */
package app.telnofen.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.Types
import java.lang.reflect.Constructor
import java.time.OffsetDateTime

/**
 * Sub-adapters are fixed at construction, so the only state that changes after that is the cached
 * constructor.
 */
@Suppress("unused")
class NoticeJsonAdapter(moshi: Moshi) : JsonAdapter<Notice>() {

  /**
   * selectName returns a name's index in this list, so the when branches in fromJson are tied to
   * these positions. Inserting or reordering a name shifts every index after it. Matching is
   * exact, so a key with different casing counts as unknown and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Address", "AwardDetails",
      "Awarded", "Closing", "ContactDetails", "Created", "CustomerReference", "Description",
      "DuplicateNotice", "DuplicateNoticeId", "DuplicateNotices", "Keywords", "Id", "IsAwarded",
      "IsCancelled", "IsFutureOpportunity", "Modified", "Published", "NoticeHistory", "NoticeType",
      "Reference", "Regions", "SearchData", "SeeAlso", "Source", "SourceData", "SourceId", "Title",
      "TitleAddress")

  /**
   * Shared by every nullable String property, both when reading and when writing.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "address")

  private val nullableOffsetDateTimeAdapter: JsonAdapter<OffsetDateTime?> =
      moshi.adapter(OffsetDateTime::class.java, emptySet(), "awarded")

  /**
   * Obtained from the same Moshi instance, so a nested DuplicateNotice is parsed by the same
   * rules, recursively.
   */
  private val nullableNoticeAdapter: JsonAdapter<Notice?> = moshi.adapter(Notice::class.java,
      emptySet(), "duplicateNotice")

  /**
   * Boxed Long type, so DuplicateNoticeId can be null, unlike Id and SourceId, which use the
   * primitive longAdapter below.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "duplicateNoticeId")

  private val nullableListOfNoticeAdapter: JsonAdapter<List<Notice>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Notice::class.java), emptySet(),
          "duplicateNotices")

  /**
   * Shared by Id and SourceId; fromJson checks its result for null, so a null never reaches a
   * non-null Long.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "id")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isAwarded")

  private val nullableListOfNoticeHistoryAdapter: JsonAdapter<List<NoticeHistory>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NoticeHistory::class.java),
          emptySet(), "noticeHistory")

  private val nullableListOfNoticeSeeAlsoAdapter: JsonAdapter<List<NoticeSeeAlso>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, NoticeSeeAlso::class.java),
          emptySet(), "seeAlso")

  private val nullableSourceAdapter: JsonAdapter<Source?> = moshi.adapter(Source::class.java,
      emptySet(), "source")

  @Volatile
  private var constructorRef: Constructor<Notice>? = null

  /**
   * A key that appears twice in the object keeps the value read last.
   */
  override fun fromJson(reader: JsonReader): Notice {
    var address: String? = null
    var awardDetails: String? = null
    var awarded: OffsetDateTime? = null
    var closing: OffsetDateTime? = null
    var contactDetails: String? = null
    var created: OffsetDateTime? = null
    var customerReference: String? = null
    var description: String? = null
    var duplicateNotice: Notice? = null
    var duplicateNoticeId: Long? = null
    var duplicateNotices: List<Notice>? = null
    var keywords: String? = null
    // These zero and false values only stand in when the key is missing; in that case the mask
    // tells the defaults constructor to use Notice's own defaults instead.
    var id: Long = 0L
    var isAwarded: Boolean = false
    var isCancelled: Boolean = false
    var isFutureOpportunity: Boolean = false
    var modified: OffsetDateTime? = null
    var published: OffsetDateTime? = null
    var noticeHistory: List<NoticeHistory>? = null
    var noticeType: String? = null
    var reference: String? = null
    var regions: String? = null
    var searchData: String? = null
    var seeAlso: List<NoticeSeeAlso>? = null
    var source: Source? = null
    var sourceData: String? = null
    var sourceId: Long = 0L
    var title: String? = null
    var titleAddress: String? = null
    // A parameter's bit is cleared once its value has been read
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      // Each number is the key's position in options; -1 means the key matched none of them.
      when (reader.selectName(options)) {
        0 -> address = nullableStringAdapter.fromJson(reader)
        1 -> awardDetails = nullableStringAdapter.fromJson(reader)
        2 -> awarded = nullableOffsetDateTimeAdapter.fromJson(reader)
        3 -> closing = nullableOffsetDateTimeAdapter.fromJson(reader)
        4 -> contactDetails = nullableStringAdapter.fromJson(reader)
        5 -> created = nullableOffsetDateTimeAdapter.fromJson(reader)
        6 -> customerReference = nullableStringAdapter.fromJson(reader)
        7 -> description = nullableStringAdapter.fromJson(reader)
        8 -> duplicateNotice = nullableNoticeAdapter.fromJson(reader)
        9 -> duplicateNoticeId = nullableLongAdapter.fromJson(reader)
        10 -> duplicateNotices = nullableListOfNoticeAdapter.fromJson(reader)
        11 -> keywords = nullableStringAdapter.fromJson(reader)
        12 -> {
          // A null Id throws the exception built by Util.unexpectedNull, naming the property, the
          // JSON key and the reader's path. Clearing bit 12 records that Id was supplied.
          id = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id", reader)
          mask0 = mask0 and (1 shl 12).inv()
        }
        13 -> {
          // Same pattern for the three flags: bits 13, 14 and 15 mark IsAwarded, IsCancelled and
          // IsFutureOpportunity as read.
          isAwarded = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isAwarded",
              "IsAwarded", reader)
          mask0 = mask0 and (1 shl 13).inv()
        }
        14 -> {
          isCancelled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isCancelled",
              "IsCancelled", reader)
          mask0 = mask0 and (1 shl 14).inv()
        }
        15 -> {
          isFutureOpportunity = booleanAdapter.fromJson(reader)
              ?: throw Util.unexpectedNull("isFutureOpportunity", "IsFutureOpportunity", reader)
          mask0 = mask0 and (1 shl 15).inv()
        }
        16 -> modified = nullableOffsetDateTimeAdapter.fromJson(reader)
        17 -> published = nullableOffsetDateTimeAdapter.fromJson(reader)
        18 -> noticeHistory = nullableListOfNoticeHistoryAdapter.fromJson(reader)
        19 -> noticeType = nullableStringAdapter.fromJson(reader)
        20 -> reference = nullableStringAdapter.fromJson(reader)
        21 -> regions = nullableStringAdapter.fromJson(reader)
        22 -> searchData = nullableStringAdapter.fromJson(reader)
        23 -> seeAlso = nullableListOfNoticeSeeAlsoAdapter.fromJson(reader)
        24 -> source = nullableSourceAdapter.fromJson(reader)
        25 -> sourceData = nullableStringAdapter.fromJson(reader)
        26 -> {
          // SourceId is cleared at bit 26, which matches its position in the constructor's
          // parameter list.
          sourceId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sourceId",
              "SourceId", reader)
          mask0 = mask0 and (1 shl 26).inv()
        }
        27 -> title = nullableStringAdapter.fromJson(reader)
        28 -> titleAddress = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes the whole value, including nested objects or arrays, so the loop
          // resumes at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Starting from -1 (0xffffffff), clearing bits 12–15 gives 0xffff0fff, and clearing bit 26
    // then gives 0xfbff0fff. If SourceId was absent, bit 26 stays set, the mask is 0xffff0fff, and
    // the else branch runs.
    if (mask0 == 0xfbff0fff.toInt()) {
      // Every parameter with a default value was read, so the primary constructor is enough
      return Notice(
          address = address,
          awardDetails = awardDetails,
          awarded = awarded,
          closing = closing,
          contactDetails = contactDetails,
          created = created,
          customerReference = customerReference,
          description = description,
          duplicateNotice = duplicateNotice,
          duplicateNoticeId = duplicateNoticeId,
          duplicateNotices = duplicateNotices,
          keywords = keywords,
          id = id,
          isAwarded = isAwarded,
          isCancelled = isCancelled,
          isFutureOpportunity = isFutureOpportunity,
          modified = modified,
          published = published,
          noticeHistory = noticeHistory,
          noticeType = noticeType,
          reference = reference,
          regions = regions,
          searchData = searchData,
          seeAlso = seeAlso,
          source = source,
          sourceData = sourceData,
          sourceId = sourceId,
          title = title,
          titleAddress = titleAddress
      )
    } else {
      // The synthetic defaults constructor fills in the parameters that were not read
      val localConstructor: Constructor<Notice> = this.constructorRef
          ?: Notice::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              OffsetDateTime::class.java, OffsetDateTime::class.java, String::class.java,
              OffsetDateTime::class.java, String::class.java, String::class.java, Notice::class.java,
              Long::class.javaObjectType, List::class.java, String::class.java,
              Long::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
              OffsetDateTime::class.java, OffsetDateTime::class.java, List::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              List::class.java, Source::class.java, String::class.java, Long::class.javaPrimitiveType,
              String::class.java, String::class.java, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Arguments follow the constructor's parameter order, then the mask, then a null marker that
      // only selects this signature. Set mask bits make the constructor substitute defaults for
      // those parameters. Exceptions thrown while Notice initialises arrive wrapped in
      // InvocationTargetException.
      return localConstructor.newInstance(
          address,
          awardDetails,
          awarded,
          closing,
          contactDetails,
          created,
          customerReference,
          description,
          duplicateNotice,
          duplicateNoticeId,
          duplicateNotices,
          keywords,
          id,
          isAwarded,
          isCancelled,
          isFutureOpportunity,
          modified,
          published,
          noticeHistory,
          noticeType,
          reference,
          regions,
          searchData,
          seeAlso,
          source,
          sourceData,
          sourceId,
          title,
          titleAddress,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  /**
   * Only non-null values are accepted; callers wanting null support wrap this adapter with
   * nullSafe().
   */
  override fun toJson(writer: JsonWriter, value: Notice?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the options order, which keeps the key order of the output stable across
    // writes.
    writer.beginObject()
    writer.name("Address")
    nullableStringAdapter.toJson(writer, value.address)

    writer.name("AwardDetails")
    nullableStringAdapter.toJson(writer, value.awardDetails)

    writer.name("Awarded")
    nullableOffsetDateTimeAdapter.toJson(writer, value.awarded)

    writer.name("Closing")
    nullableOffsetDateTimeAdapter.toJson(writer, value.closing)

    writer.name("ContactDetails")
    nullableStringAdapter.toJson(writer, value.contactDetails)

    writer.name("Created")
    nullableOffsetDateTimeAdapter.toJson(writer, value.created)

    writer.name("CustomerReference")
    nullableStringAdapter.toJson(writer, value.customerReference)

    writer.name("Description")
    nullableStringAdapter.toJson(writer, value.description)

    writer.name("DuplicateNotice")
    nullableNoticeAdapter.toJson(writer, value.duplicateNotice)

    writer.name("DuplicateNoticeId")
    nullableLongAdapter.toJson(writer, value.duplicateNoticeId)

    writer.name("DuplicateNotices")
    nullableListOfNoticeAdapter.toJson(writer, value.duplicateNotices)

    writer.name("Keywords")
    nullableStringAdapter.toJson(writer, value.keywords)

    writer.name("Id")
    // Id, the three flags and SourceId go through non-null adapters, so their values are always
    // written.
    longAdapter.toJson(writer, value.id)

    writer.name("IsAwarded")
    booleanAdapter.toJson(writer, value.isAwarded)

    writer.name("IsCancelled")
    booleanAdapter.toJson(writer, value.isCancelled)

    writer.name("IsFutureOpportunity")
    booleanAdapter.toJson(writer, value.isFutureOpportunity)

    writer.name("Modified")
    nullableOffsetDateTimeAdapter.toJson(writer, value.modified)

    writer.name("Published")
    nullableOffsetDateTimeAdapter.toJson(writer, value.published)

    writer.name("NoticeHistory")
    nullableListOfNoticeHistoryAdapter.toJson(writer, value.noticeHistory)

    writer.name("NoticeType")
    nullableStringAdapter.toJson(writer, value.noticeType)

    writer.name("Reference")
    nullableStringAdapter.toJson(writer, value.reference)

    writer.name("Regions")
    nullableStringAdapter.toJson(writer, value.regions)

    writer.name("SearchData")
    nullableStringAdapter.toJson(writer, value.searchData)

    writer.name("SeeAlso")
    nullableListOfNoticeSeeAlsoAdapter.toJson(writer, value.seeAlso)

    writer.name("Source")
    nullableSourceAdapter.toJson(writer, value.source)

    writer.name("SourceData")
    nullableStringAdapter.toJson(writer, value.sourceData)

    writer.name("SourceId")
    longAdapter.toJson(writer, value.sourceId)

    writer.name("Title")
    nullableStringAdapter.toJson(writer, value.title)

    writer.name("TitleAddress")
    nullableStringAdapter.toJson(writer, value.titleAddress)

    writer.endObject()
  }

  /**
   * Identifies this adapter when it is printed, for example while debugging.
   */
  override fun toString(): String = "GeneratedJsonAdapter(Notice)"
}
