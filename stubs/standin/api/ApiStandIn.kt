// Stand-in for the TelnoFen REST API (used by the start command and the tests): a small HTTP server
// (the JDK's com.sun.net.httpserver) on a free loopback port, answering the app's /api/v1 calls from
// ApiData. It holds the routes and who may call them: paths match without case and with or without a
// trailing slash; AuthenticateWithGoogle reads the sign-in stand-in's unsigned ID token and answers a
// fresh bearer token, which later calls send as "Authorization: Bearer ...". No account starts
// subscribed: only a test's own registerPurchaseToken or subscribe call leads to one.
package standin.api

import com.squareup.moshi.JsonDataException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Serves each request by having respond wrap answer, which finds the routes whose pattern matches
 * the lower-cased path (404 when none, 405 when none has the method) and checks access (401 with
 * no known bearer token, 403 for a non-administrator on an ADMIN route). The handler then runs
 * while holding the lock on data, the same lock the test helpers take, so the pooled threads never
 * touch ApiData at the same time. A Reply result is sent as it is, Unit becomes an empty 204, and
 * any other result is written as JSON with 200. An ApiError sends its own status, an unreadable
 * input (JSON, cast, number or I/O failure) sends 400, and any other exception is printed and
 * sends 500.
 */
class ApiStandIn {
    private enum class Access { OPEN, ACCOUNT, ADMIN }

    private class Call(val args: List<String>, val params: Map<String, List<String>>, val body: String, val account: Account?) {
        val me get() = account!!
        fun id(i: Int = 0) = args[i].toLong()
        fun ids() = params["ids"].orEmpty().map { it.toLongOrNull() ?: throw ApiError(400, "Bad id $it") }
    }

    private class Reply(val status: Int, val type: String, val body: ByteArray)

    private class Route(val method: String, path: String, val access: Access, val handle: (Call) -> Any?) {
        val path = Regex("/api/v1/$path")
    }

    private val data = ApiData.fromSeed()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** The base address, for instance http://127.0.0.1:41234; set the telnofen.api property to it. */
    val url: String get() = "http://127.0.0.1:${checkNotNull(server) { "The API stand-in is not started" }.address.port}"

    fun start(): ApiStandIn = apply {
        executor = Executors.newCachedThreadPool { Thread(it, "api-stand-in").apply { isDaemon = true } }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> try { respond(exchange) } finally { exchange.close() } }
            executor = this@ApiStandIn.executor
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** For tests only: verifyPurchase accepts this purchase token for the plan with that code. */
    fun registerPurchaseToken(token: String, code: String) {
        synchronized(data) { data.purchaseTokens[token] = code }
    }

    /** For tests only: the account with that email (made if new) is subscribed to the plan with that code. */
    fun subscribe(email: String, code: String) {
        synchronized(data) { data.subscribe(data.account(email), code) }
    }

    /** For tests: the device tokens registered for the account with that email. */
    fun deviceTokens(email: String): Set<String> = synchronized(data) { data.account(email).deviceTokens.toSet() }

    private val routes = listOf(
        Route("POST", "auth/authenticatewithgoogle", Access.OPEN) { c -> signIn(Json.obj(c.body)) },
        Route("POST", "notifications/registerfirebase", Access.ACCOUNT) { c -> c.me.deviceTokens += deviceToken(c) },
        Route("POST", "notifications/deregisterfirebase", Access.ACCOUNT) { c -> c.me.deviceTokens -= deviceToken(c) },
        Route("POST", "notifications/search", Access.ACCOUNT) { c -> data.batchPage(Json.obj(c.body)) },
        Route("POST", "notifications/updatepreferences", Access.ACCOUNT) { c ->
            c.me.emailNotifications = Json.obj(c.body)["EmailNotifications"] as Boolean? ?: throw ApiError(400, "EmailNotifications is missing")
        },
        Route("POST", "notices/search", Access.ACCOUNT) { c -> data.search(Query(Json.obj(c.body)), c.me) },
        Route("GET", "notices", Access.ACCOUNT) { c ->
            val summaryOnly = c.params["summaryonly"]?.firstOrNull().toBoolean()
            c.ids().mapNotNull { data.notices[it] }.map { data.noticeJson(it, summaryOnly) }
        },
        Route("GET", "notices/(\\d+)", Access.ACCOUNT) { c -> data.noticeJson(data.notice(c.id()), false) },
        Route("GET", "public/notice/(?:.*-)?(\\d+)", Access.OPEN) { c -> data.noticeJson(data.notice(c.id()), false) },
        Route("POST", "notices/merge", Access.ADMIN) { c -> data.noticeJson(data.merge(c.ids()), false) },
        Route("POST", "notices/unmerge", Access.ADMIN) { c -> data.unmerge(c.ids()).map { data.noticeJson(it, false) } },
        Route("GET", "notices/statistics/(\\d+)", Access.ACCOUNT) { c -> data.statistics(data.rerun(c.id(), c.me)) },
        Route("POST", "notices/statistics", Access.ACCOUNT) { c -> data.statistics(data.find(Query(Json.obj(c.body)), c.me)) },
        Route("GET", "notices/history/(\\d+)", Access.ADMIN) { c -> data.historyOf(data.notice(c.id()).id) },
        Route("GET", "regions", Access.OPEN) { data.regions },
        Route("GET", "savedsearchqueries", Access.ACCOUNT) { c -> c.me.savedSearches.values.toList() },
        Route("POST", "savedsearchqueries", Access.ACCOUNT) { c -> data.saveSearch(c.me, Json.obj(c.body)) },
        Route("DELETE", "savedsearchqueries/(\\d+)", Access.ACCOUNT) { c ->
            c.me.savedSearches.remove(c.id()) ?: throw ApiError(404, "No saved search ${c.id()}")
        },
        Route("GET", "favourites", Access.ACCOUNT) { c -> c.me.favourites.toList() },
        Route("PUT", "favourites/(\\d+)", Access.ACCOUNT) { c -> c.me.favourites += data.notice(c.id()).id },
        Route("DELETE", "favourites/(\\d+)", Access.ACCOUNT) { c ->
            if (!c.me.favourites.remove(c.id())) throw ApiError(404, "Notice ${c.id()} is not a favourite")
        },
        Route("GET", "subscriptions", Access.ACCOUNT) { c -> data.plans.map { data.planJson(it, c.me) } },
        Route("POST", "subscriptions/verifypurchase", Access.ACCOUNT) { c ->
            val purchase = Json.obj(c.body)
            val code = data.purchaseTokens[purchase["PurchaseToken"]]
            if (code == null || purchase["SubscriptionCode"].let { it != null && it != code }) throw ApiError(400, "The purchase could not be verified")
            data.subscribe(c.me, code)
        },
        Route("GET", "download/searchresults/(\\d+)/(csv|xlsx?)", Access.ACCOUNT) { c ->
            if (c.me.subscriptions.isEmpty()) throw ApiError(403, "Exporting needs a subscription")
            val type = when (c.args[1]) {
                "xls" -> "application/vnd.ms-excel"
                "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                else -> "text/csv; charset=utf-8"
            }
            Reply(200, type, data.csv(data.rerun(c.id(), c.me)).toByteArray())
        },
    )

    private fun deviceToken(c: Call) = Json.obj(c.body)["Token"] as String? ?: throw ApiError(400, "Token is missing")

    /** The Token is base64url(header).base64url(payload).signature; the payload names the account. */
    private fun signIn(credentials: Obj): Obj {
        val claims = try {
            Json.obj(String(Base64.getUrlDecoder().decode((credentials["Token"] as String).split('.')[1]), Charsets.UTF_8))
        } catch (e: Exception) {
            throw ApiError(400, "The ID token can't be read")
        }
        val email = (claims["email"] as? String)?.takeIf { '@' in it } ?: throw ApiError(400, "The ID token names no email")
        return data.signIn(email, claims["given_name"] as? String, claims["family_name"] as? String, claims["name"] as? String)
    }

    private fun respond(exchange: HttpExchange) {
        val reply = try {
            answer(exchange)
        } catch (e: ApiError) {
            Reply(e.status, "text/plain; charset=utf-8", e.message.orEmpty().toByteArray())
        } catch (e: Exception) {
            val unreadable = e is JsonDataException || e is IOException || e is ClassCastException || e is IllegalArgumentException
            if (!unreadable) e.printStackTrace()
            Reply(if (unreadable) 400 else 500, "text/plain; charset=utf-8", e.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        if (reply.status == 401) exchange.responseHeaders.add("WWW-Authenticate", "Bearer")
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
    }

    private fun answer(exchange: HttpExchange): Reply {
        val path = exchange.requestURI.path.lowercase().trimEnd('/')
        val matches = routes.mapNotNull { route -> route.path.matchEntire(path)?.let { route to it } }
        if (matches.isEmpty()) throw ApiError(404, "No such path: $path")
        val (route, match) = matches.find { it.first.method == exchange.requestMethod } ?: throw ApiError(405, "${exchange.requestMethod} is not allowed here")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        synchronized(data) {
            val account = bearer?.let(data::accountFor)
            if (route.access != Access.OPEN && account == null) throw ApiError(401, "Sign in first")
            if (route.access == Access.ADMIN && "Administrator" !in account!!.roles) throw ApiError(403, "For administrators only")
            return when (val result = route.handle(Call(match.groupValues.drop(1), params(exchange.requestURI.rawQuery), body, account))) {
                is Reply -> result
                is Unit -> Reply(204, "text/plain", ByteArray(0))
                else -> Reply(200, "application/json; charset=utf-8", Json.write(result).toByteArray())
            }
        }
    }

    /** Query parameters by lower-case name; a name may repeat (ids=1&ids=2). */
    private fun params(query: String?): Map<String, List<String>> = query.orEmpty().split('&').filter { it.isNotEmpty() }
        .map { it.split('=', limit = 2) }
        .groupBy({ URLDecoder.decode(it[0], "UTF-8").lowercase() }, { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") })
}
