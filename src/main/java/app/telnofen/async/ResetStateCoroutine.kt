package app.telnofen.async

internal suspend fun resetState(activity: MainActivity) {
    val client = activity.subscriptions
    val lastLoginHint = activity.lastLoginHint
    // The push token is deregistered while apiToken is still set; lastLoginHint is kept.
    client.deregisterFirebaseToken(lastLoginHint)
    activity.apiToken = null
    activity.updateAccountHeader(null)
    activity.intentHandled = false
    activity.navigateAfterLogin()
}
