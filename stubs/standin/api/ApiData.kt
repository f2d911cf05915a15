// Stand-in for the TelnoFen REST API (used by the start command and the tests): its data and the
// work done on it. It holds what seed.json beside it gives (sources, regions, notices, history
// rows, notification batches, accounts, subscription plans) and what accounts do later (favourites,
// saved searches, device tokens, searches, bearer tokens); it filters, sorts and pages notices,
// counts statistics, merges and unmerges, and shapes all of it as the app's JSON (PascalCase keys).
// Callers hold the lock on the ApiData instance.
@file:Suppress("UNCHECKED_CAST")

package standin.api

import com.squareup.moshi.Moshi
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

internal typealias Obj = Map<String, Any?>

/** An answer other than 200: the server sends status and message. */
internal class ApiError(val status: Int, message: String) : Exception(message)

internal val ISO: DateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
/**
 * It casts rather than converts, so a missing or non-numeric value throws instead of giving a
 * default.
 */
internal fun Any?.long(): Long = (this as Number).toLong()
/**
 * Null stays null, but a string without a UTC offset makes parsing throw.
 */
private fun Any?.date(): OffsetDateTime? = (this as String?)?.let { OffsetDateTime.parse(it, ISO) }

/** Plain JSON: objects as maps, arrays as lists, whole numbers as Long; nulls are not written. */
internal object Json {
    /**
     * Moshi's adapter for Any reads every JSON number as a Double, which is why read passes its
     * result through tidy.
     */
    private val adapter = Moshi.Builder().build().adapter(Any::class.java)

    fun read(json: String): Any? = tidy(adapter.fromJson(json))
    /**
     * A top-level array, number or null gets a 400 instead of a cast failure.
     */
    fun obj(json: String): Obj = read(json) as? Obj ?: throw ApiError(400, "A JSON object is expected")
    fun write(value: Any?): String = adapter.toJson(value)

    /**
     * Whole doubles become Long and fractional ones stay, so 42.0 gives 42L and 2.5 stays 2.5;
     * maps and lists are rebuilt recursively.
     */
    private fun tidy(v: Any?): Any? = when (v) {
        is Double -> if (v % 1.0 == 0.0) v.toLong() else v
        is Map<*, *> -> v.entries.associate { it.key as String to tidy(it.value) }
        is List<*> -> v.map(::tidy)
        else -> v
    }
}

/**
 * Required fields are read at construction, so a seed notice without Id, Title, SourceId or
 * RegionIds fails when ApiData is built.
 */
internal class NoticeRecord(val fields: Obj) {
    val id = fields["Id"].long()
    val title = fields["Title"] as String
    val sourceId = fields["SourceId"].long()
    val regionIds = (fields["RegionIds"] as List<*>).map { it.long() }
    val closing = fields["Closing"].date()
    val awarded = fields["Awarded"].date()
    val isAwarded = fields["IsAwarded"] == true
    val isCancelled = fields["IsCancelled"] == true
    val isFutureOpportunity = fields["IsFutureOpportunity"] == true
    /**
     * These two change after loading (merge, unmerge and addHistory set them), while fields keeps
     * the seed values, so noticeJson reads the properties for DuplicateNoticeId and Modified.
     */
    var duplicateOf: Long? = fields["DuplicateNoticeId"]?.long()
    var modified: OffsetDateTime? = fields["Published"].date()

    fun text(key: String) = fields[key] as String?

    fun status(now: OffsetDateTime) = when {
        isCancelled -> "Cancelled"
        isAwarded -> "Awarded"
        isFutureOpportunity -> "FutureOpportunity"
        closing != null && !closing.isAfter(now) -> "Closed"
        else -> "Open"
    }
}

internal class Account(val email: String) {
    var givenName: String? = null
    var familyName: String? = null
    var fullName: String? = null
    var roles: List<String> = emptyList()
    var emailNotifications = false
    val favourites = linkedSetOf<Long>()
    val savedSearches = linkedMapOf<Long, Obj>()
    val deviceTokens = mutableSetOf<String>()
    val subscriptions = linkedSetOf<String>()
}

/** A SearchQuery as the app posts it. Text holds keywords, one a line; all of them must match. */
internal class Query(m: Obj) {
    /**
     * A missing number reads as 0, and page treats a Count of 0 as every item.
     */
    val count = (m["Count"] as Number? ?: 0).toInt()
    val offset = (m["Offset"] as Number? ?: 0).toInt()
    val desc = m["Direction"] == "Desc"
    /**
     * An OrderBy that find doesn't know falls back to id order.
     */
    val orderBy = m["OrderBy"] as String? ?: "Id"
    val status = m["NoticeStatus"] as String? ?: "All"
    val favourites = m["Favourites"] == true
    val batchId = (m["NotificationBatchId"] as Number? ?: 0).toLong()
    val summaryOnly = m["SummaryOnly"] == true
    val noticeTypes = list(m["NoticeType"])
    /**
     * Region is a comma list: "3, 7" gives [3, 7], and any non-numeric entry is refused with 400.
     */
    val regionIds = list(m["Region"]).map { it.toLongOrNull() ?: throw ApiError(400, "Bad region id $it") }
    /**
     * Blank lines and surrounding spaces are dropped, so "road\n\n bridge " gives road and bridge;
     * an empty Text adds no word filter.
     */
    val words = (m["Text"] as String?).orEmpty().lines().map { it.trim() }.filter { it.isNotEmpty() }

    private fun list(v: Any?) = (v as String?).orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
}

internal class ApiData(seed: Obj) {
    /**
     * Seed keys win over the defaults because the seed map is added last: a source with Rank 5
     * keeps 5, and one without Rank gets 0.
     */
    val sources = (seed["Sources"] as List<Obj>).associate { it["Id"].long() to mapOf("Enabled" to true, "Rank" to 0) + it }
    val regions = seed["Regions"] as List<Obj>
    private val regionById = regions.associateBy { it["Id"].long() }
    /**
     * Sorting before associateBy makes the map iterate in id order, the order find starts from; a
     * repeated id keeps the last record.
     */
    val notices = (seed["Notices"] as List<Obj>).map(::NoticeRecord).sortedBy { it.id }.associateBy { it.id }
    private val history = (seed["History"] as List<Obj>).toMutableList()
    private val batches = seed["NotificationBatches"] as List<Obj>
    val plans = seed["Subscriptions"] as List<Obj>
    /**
     * Keyed by lowercased email, so sign-ins that differ only in case share one account.
     */
    private val accounts = mutableMapOf<String, Account>()
    private val bearers = mutableMapOf<String, Account>()
    private val searches = mutableMapOf<Long, Pair<Query, Account>>()
    val purchaseTokens = mutableMapOf<String, String>()
    /**
     * One counter serves searches, history rows, saved searches and batch pages, so the first id
     * handed out is 10001.
     */
    private var lastId = 10_000L
    private val random = SecureRandom()

    /**
     * This block must stay below lastId, because initializers and init blocks run in written order
     * and saveSearch calls newId. Seeded saved searches get new ids, and one with a bad Region
     * stops startup.
     */
    init {
        for (a in seed["Accounts"] as List<Obj>) {
            account(a["Email"] as String).apply {
                givenName = a["GivenName"] as String?
                familyName = a["FamilyName"] as String?
                roles = a["Roles"] as List<String>
                emailNotifications = a["EmailNotifications"] == true
                (a["Favourites"] as List<*>?)?.forEach { favourites += it.long() }
                (a["SavedSearches"] as List<Obj>?)?.forEach { saveSearch(this, it) }
            }
        }
    }

    private fun newId() = ++lastId

    /**
     * Lookup ignores case and creates the account on first use, so any email yields one.
     */
    fun account(email: String) = accounts.getOrPut(email.lowercase()) { Account(email.lowercase()) }
    fun accountFor(bearer: String) = bearers[bearer]

    /** Signs in the account with that email (a new plain one if unknown) and gives it a new bearer token. */
    fun signIn(email: String, givenName: String?, familyName: String?, fullName: String?): Obj {
        val a = account(email)
        // Null names leave earlier values in place, so a sign-in without names keeps what the seed
        // gave.
        givenName?.let { a.givenName = it }
        familyName?.let { a.familyName = it }
        fullName?.let { a.fullName = it }
        // 24 random bytes in unpadded URL-safe Base64 make a 32-character token. The account's
        // earlier tokens stay in bearers and keep working.
        val bearer = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))
        bearers[bearer] = a
        // FullName falls back to the given and family names joined by a space: Ann with no family
        // name gives Ann, and neither name gives an empty string.
        return mapOf(
            "Email" to a.email, "EmailNotifications" to a.emailNotifications, "FamilyName" to a.familyName,
            "FullName" to (a.fullName ?: listOfNotNull(a.givenName, a.familyName).joinToString(" ")),
            "GivenName" to a.givenName, "Roles" to a.roles, "Subscriptions" to a.subscriptions.toList(), "Token" to bearer,
        )
    }

    fun notice(id: Long) = notices[id] ?: throw ApiError(404, "No notice $id")

    private fun regionName(id: Long) = regionById[id]?.get("Name") as String?
    private fun sourceName(n: NoticeRecord) = sources[n.sourceId]?.get("Name") as String? ?: "Unknown"
    /**
     * "Road & Bridge Works!" gives road-bridge-works; any character outside a-z and 0-9, accented
     * letters included, becomes a hyphen.
     */
    private fun slug(title: String) = title.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')
    private fun duplicatesOf(id: Long) = notices.values.filter { it.duplicateOf == id }
    fun historyOf(id: Long) = history.filter { it["NoticeId"].long() == id }

    /**
     * Raw seed keys are copied first, then computed keys override or add to them. Unknown region
     * ids are left out of Regions, and Source is the whole source map or null.
     */
    fun noticeJson(n: NoticeRecord, summaryOnly: Boolean): Obj {
        val m = linkedMapOf<String, Any?>()
        for (key in listOf("Address", "Awarded", "Closing", "CustomerReference", "Keywords", "NoticeType", "Published", "Reference", "Title")) {
            m[key] = n.fields[key]
        }
        m += mapOf(
            "Id" to n.id, "IsAwarded" to n.isAwarded, "IsCancelled" to n.isCancelled, "IsFutureOpportunity" to n.isFutureOpportunity,
            "SourceId" to n.sourceId, "Source" to sources[n.sourceId], "Regions" to n.regionIds.mapNotNull(::regionName).joinToString("\n"),
            "TitleAddress" to slug(n.title), "Created" to n.fields["Published"], "Modified" to n.modified?.format(ISO),
            "DuplicateNoticeId" to n.duplicateOf,
        )
        // Summaries omit the long texts and the history. Nested duplicates are always rendered as
        // summaries, so nesting stops at one level.
        if (!summaryOnly) {
            for (key in listOf("Description", "ContactDetails", "AwardDetails")) m[key] = n.fields[key]
            m["NoticeHistory"] = historyOf(n.id)
            m["DuplicateNotice"] = n.duplicateOf?.let { noticeJson(notice(it), true) }
            val duplicates = duplicatesOf(n.id)
            if (duplicates.isNotEmpty()) {
                m["DuplicateNotices"] = duplicates.map { noticeJson(it, true) }
                // Row ids are 1-based positions, so two duplicates give rows 1 and 2.
                m["SeeAlso"] = duplicates.mapIndexed { row, it ->
                    mapOf("Id" to row + 1L, "NoticeId" to it.id, "SourceName" to sourceName(it), "Title" to it.title, "TitleAddress" to slug(it.title))
                }
            }
        }
        return m
    }

    /** The notices the query finds for the account, in its order; merged-away duplicates left out. */
    fun find(q: Query, account: Account): List<NoticeRecord> {
        val now = OffsetDateTime.now()
        // A batch id of 0 gives null, meaning no filter, but an unknown batch id gives an empty
        // list, so nothing matches.
        val batch = if (q.batchId == 0L) null else batches.find { it["Id"].long() == q.batchId }
            ?.let { (it["New"] as List<*> + it["Updated"] as List<*>).map { id -> id.long() } }.orEmpty()
        // It walks each region up through its ParentId ancestors until one has no parent or is
        // unknown. With region 12 under 3, a query for Region 3 finds a notice in 12.
        fun inRegions(n: NoticeRecord) = n.regionIds.any { r -> generateSequence(r) { regionById[it]?.get("ParentId")?.long() }.any { it in q.regionIds } }
        // A case-insensitive substring test, so road also matches Railroad.
        fun hasWord(n: NoticeRecord, w: String) = listOf(n.title, n.text("Description"), n.text("Keywords")).any { it?.contains(w, true) == true }
        // Merged-away duplicates are always dropped, and every status is computed against the same
        // now.
        val found = notices.values.filter { n ->
            n.duplicateOf == null &&
                (q.status == "All" || n.status(now) == q.status) &&
                (q.noticeTypes.isEmpty() || q.noticeTypes.any { it.equals(n.text("NoticeType"), true) }) &&
                (q.regionIds.isEmpty() || inRegions(n)) &&
                (!q.favourites || n.id in account.favourites) &&
                (batch == null || n.id in batch) &&
                q.words.all { hasWord(n, it) }
        }
        // Keys may be null, and compareBy puts null before any value.
        val key: (NoticeRecord) -> Comparable<*>? = when (q.orderBy) {
            "Title" -> { n -> n.title.lowercase() }
            "Closing" -> { n -> n.closing }
            "Awarded" -> { n -> n.awarded }
            "Reference" -> { n -> n.text("Reference")?.lowercase() }
            else -> { n -> n.id }
        }
        // Ascending puts missing values first and breaks ties by id; descending is its exact reverse.
        val order = compareBy<NoticeRecord>(key, { it.id })
        return found.sortedWith(if (q.desc) order.reversed() else order)
    }

    fun search(q: Query, account: Account): Obj {
        val found = find(q, account)
        // Each search gets a fresh id and is kept for rerun, even when it finds nothing.
        val id = newId()
        searches[id] = q to account
        // AllIds and Total cover every match, while InitialResults holds only the requested slice,
        // as summaries if SummaryOnly was set.
        return page(id, found.map { it.id }, found.map { noticeJson(it, q.summaryOnly) }, q.offset, q.count)
    }

    /** A kept search run again on today's data; only the account that ran it may. */
    fun rerun(searchId: Long, account: Account): List<NoticeRecord> {
        // A search owned by another account gets the same 404 as an unknown id. Running the kept
        // query again reflects current favourites, merges and statuses.
        val (q, owner) = searches[searchId]?.takeIf { it.second == account } ?: throw ApiError(404, "No search $searchId")
        return find(q, owner)
    }

    /** PaginatedResults: the items at offset, count of them (0 means all). */
    private fun page(id: Long, ids: List<Long>, items: List<Any?>, offset: Int, count: Int): Obj {
        // With 25 items, offset 20 and count 10 show 5 (Count 5, Total 25); an offset past the end
        // shows none, and a negative count shows all.
        val shown = items.drop(offset).let { if (count > 0) it.take(count) else it }
        return mapOf("Id" to id, "Total" to ids.size, "AllIds" to ids, "InitialResults" to shown, "Start" to offset, "Count" to shown.size)
    }

    /**
     * Notices without a closing date are left out of the per-year counts. The word cloud splits
     * titles on non-letters and keeps words longer than two letters that aren't stop words, so
     * "Road and Bridge Repairs" counts road, bridge and repairs.
     */
    fun statistics(found: List<NoticeRecord>): Obj = mapOf(
        "NoticesClosingPerYear" to found.mapNotNull { it.closing?.year?.toString() }.groupingBy { it }.eachCount().toSortedMap(),
        "NoticesPerSource" to found.groupingBy(::sourceName).eachCount(),
        "WordCloud" to found.flatMap { n -> n.title.lowercase().split(Regex("[^\\p{L}]+")).filter { it.length > 2 && it !in STOP_WORDS } }
            .groupingBy { it }.eachCount(),
    )

    fun csv(found: List<NoticeRecord>): String {
        val now = OffsetDateTime.now()
        val header = listOf("Id", "Reference", "Title", "Notice type", "Status", "Source", "Regions", "Published", "Closing", "Awarded")
        val rows = found.map { n ->
            listOf(n.id.toString(), n.text("Reference"), n.title, n.text("NoticeType"), n.status(now), sourceName(n),
                n.regionIds.mapNotNull(::regionName).joinToString("; "), n.text("Published"), n.text("Closing"), n.text("Awarded"))
        }
        // Null gives an empty cell. A value with a comma, quote or line break is quoted with its
        // quotes doubled, so a"b,c becomes "a""b,c".
        fun cell(s: String?) = s.orEmpty().let { if (it.any { c -> c in ",\"\r\n" }) "\"" + it.replace("\"", "\"\"") + "\"" else it }
        // Every row, the last included, ends with CRLF.
        return (listOf(header) + rows).joinToString("") { row -> row.joinToString(",", transform = ::cell) + "\r\n" }
    }

    /** The first notice survives; the others (and what was merged into them) become its duplicates. */
    fun merge(ids: List<Long>): NoticeRecord {
        // Ids are de-duplicated first, so [5, 5] counts as one notice and is refused; an unknown
        // id fails with 404 before anything changes.
        val named = ids.distinct().map(::notice)
        if (named.size < 2) throw ApiError(400, "Merging needs two notices or more")
        val survivor = named.first()
        // The survivor may not itself be a duplicate. A later notice may be one, and it is then
        // moved to the new survivor.
        survivor.duplicateOf?.let { throw ApiError(400, "Notice ${survivor.id} is already merged into notice $it") }
        for (n in named.drop(1)) {
            // Repointing the notice's own duplicates first leaves no chains: merging [1, 2] when 3
            // was merged into 2 makes both 2 and 3 point at 1.
            duplicatesOf(n.id).forEach { it.duplicateOf = survivor.id }
            n.duplicateOf = survivor.id
            // Both sides get a history row, which also stamps their modified time.
            addHistory(n, "Merged into notice ${survivor.id}")
            addHistory(survivor, "Notice ${n.id} merged into this notice")
        }
        return survivor
    }

    /**
     * Sets notices apart again and gives them: each named duplicate, and all duplicates of each named
     * survivor none of whose duplicates are named.
     */
    fun unmerge(ids: List<Long>): List<NoticeRecord> {
        val named = ids.distinct().map(::notice)
        val duplicates = named.filter { it.duplicateOf != null }
        // With 2 and 3 merged into 1, the ids [2] give 2 then 1, [1] gives 2, 3, 1, and [1, 2]
        // sets only 2 apart, so 3 stays merged.
        val apart = (duplicates + named.filter { s -> duplicates.none { it.duplicateOf == s.id } }.flatMap { duplicatesOf(it.id) }).distinct()
        // Survivors are read from duplicateOf, so they must be collected before the loop clears
        // it; they get no history row of their own.
        val survivors = apart.mapNotNull { it.duplicateOf }.distinct().map(::notice)
        for (n in apart) {
            // The message reads duplicateOf, so it must run before the next line clears it.
            addHistory(n, "Set apart from notice ${n.duplicateOf}")
            n.duplicateOf = null
        }
        return apart + survivors
    }

    private fun addHistory(n: NoticeRecord, description: String) {
        val now = OffsetDateTime.now()
        history += mapOf("Id" to newId(), "NoticeId" to n.id, "Created" to now.format(ISO), "Description" to description)
        n.modified = now
    }

    fun batchPage(m: Obj): Obj {
        // Batches ignore OrderBy and every filter; only Direction, Offset and Count are read.
        val ordered = batches.sortedBy { it["Id"].long() }.let { if (m["Direction"] == "Desc") it.reversed() else it }
        val summaries = ordered.map { b ->
            mapOf("Id" to b["Id"], "New" to (b["New"] as List<*>).size, "Notified" to b["Notified"], "Updated" to (b["Updated"] as List<*>).size)
        }
        // The page id comes from newId but isn't stored in searches, so rerun can't find it.
        return page(newId(), ordered.map { it["Id"].long() }, summaries, (m["Offset"] as Number? ?: 0).toInt(), (m["Count"] as Number? ?: 0).toInt())
    }

    fun saveSearch(account: Account, m: Obj): Obj {
        Query(m) // a query it can't read is refused
        // A posted Id is replaced, because the right-hand pair wins in a map plus.
        val saved = m + ("Id" to newId())
        account.savedSearches[saved["Id"].long()] = saved
        return saved
    }

    fun planJson(plan: Obj, account: Account) = plan + ("Subscribed" to (plan["Code"] in account.subscriptions))

    fun subscribe(account: Account, code: String): Obj {
        val plan = plans.find { it["Code"] == code } ?: throw ApiError(404, "No subscription $code")
        // The set keeps one entry, so subscribing twice gives the same result.
        account.subscriptions += code
        return planJson(plan, account)
    }

    companion object {
        /**
         * Words under three letters are dropped before this set is checked, so it lists only
         * longer ones.
         */
        private val STOP_WORDS = setOf("and", "the", "for", "with", "from", "into", "over", "under", "its", "our", "per", "new")

        fun fromSeed(): ApiData {
            // seed.json is looked up in this class's package on the classpath; if it is absent,
            // the !! throws.
            val text = ApiData::class.java.getResourceAsStream("seed.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
            return ApiData(Json.obj(text))
        }
    }
}
