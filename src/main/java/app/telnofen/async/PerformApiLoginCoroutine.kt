package app.telnofen.async

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun performApiLogin(activity: MainActivity) {
    // Registration runs on the IO dispatcher, so main-thread callers only suspend here.
    withContext(Dispatchers.IO) {
        val client = activity.subscriptions
        client.registerFirebaseToken(activity.lastLoginHint)
    }
}
