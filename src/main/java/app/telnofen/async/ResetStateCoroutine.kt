package app.telnofen.async

import app.telnofen.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal suspend fun resetState(activity: MainActivity) {
    val client = activity.subscriptions
    val firebaseToken = activity.firebaseToken
    // The push token is deregistered while apiToken is still set; firebaseToken is kept.
    client.deregisterFirebaseToken(firebaseToken)
    activity.apiToken = null
    activity.updateAccountHeader(null)
    activity.recentlyLoggedIn = false
    activity.navigateAfterLogin()
}

/**
 * resetState as the block SignOutCompleteListener launches. Java passes a null completion: launch
 * gives the coroutine its own.
 */
class ResetStateCoroutine(private val activity: MainActivity, @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = resetState(activity)
}
