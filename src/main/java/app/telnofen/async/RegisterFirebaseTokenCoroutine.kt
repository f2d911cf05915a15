/*
 * Sends the activity's Firebase token to its subscriptions client, and exposes that call as a
 * suspend function type that launch can run.
 */
package app.telnofen.async

import app.telnofen.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun registerFirebaseToken(activity: MainActivity) {
    // Registration runs on the IO dispatcher, so main-thread callers only suspend here.
    withContext(Dispatchers.IO) {
        val client = activity.subscriptions
        client.registerFirebaseToken(activity.firebaseToken)
    }
}

/**
 * registerFirebaseToken as the block NoticeTokenListener launches. Java passes a null completion: launch
 * gives the coroutine its own.
 */
class RegisterFirebaseTokenCoroutine(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * Each invoke performs one registration; an exception from it propagates and fails the
     * launched coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope) = registerFirebaseToken(activity)
}
