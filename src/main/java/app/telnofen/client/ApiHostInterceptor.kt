/*
 * An OkHttp interceptor that rereads the override property on every request, so setting or
 * clearing it affects the next call without rebuilding the client.
 */
package app.telnofen.client

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * When the system property telnofen.api names an address (for instance http://127.0.0.1:8080),
 * every request goes to its scheme, host and port, keeping path and query. Unset, nothing changes.
 */
class ApiHostInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val target = System.getProperty("telnofen.api")?.toHttpUrlOrNull()
            ?: return chain.proceed(chain.request())
        // A target without an explicit port takes its scheme's default, 443 for https.
        val url = chain.request().url.newBuilder()
            .scheme(target.scheme).host(target.host).port(target.port).build()
        return chain.proceed(chain.request().newBuilder().url(url).build())
    }
}
