/*
 * Fetches the newest batches once and posts a notification for item 0 only when its id differs
 * from the one saved under notified_batch_id. Every early return leaves the saved id and the tray
 * untouched, and the id is saved before the notification is built.
 */
package app.telnofen

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import app.notice.sort.SortOrder
import app.telnofen.client.NotificationBatchDataSource
import app.telnofen.model.NoticeSystem
import app.telnofen.model.api.NotificationBatchQuery

/**
 * Runs after login: looks at the newest [count] notification batches and, when the newest is one
 * this install hasn't told of yet and notice notifications are on, posts it on the default channel.
 * Tapping it opens the batch's notices (handleIntent reads NOTIFICATION_BATCH_ID). The API answers
 * the signed-in account's batches, so [versionCode] and [noticeSystem] only say who asks.
 */
suspend fun notificationBatchService(activity: MainActivity, count: Int, versionCode: Int, noticeSystem: NoticeSystem) {
    val pref = PreferenceManager.getDefaultSharedPreferences(activity)
    if (!pref.getBoolean("enable_notice_notifications", true)) return
    val batches = NotificationBatchDataSource(activity.okHttpClient)
    // Descending order is what makes item 0 below the newest batch.
    batches.notificationBatchQuery = NotificationBatchQuery(count, SortOrder.DESC, 0)
    batches.refresh()
    if (batches.totalCount == 0) return
    val newest = batches.getItem(0) ?: return
    // With nothing saved, the default 0 is compared, so a fresh install posts the first batch it
    // sees unless that id is 0.
    if (newest.id == pref.getLong("notified_batch_id", 0)) return
    pref.edit().putLong("notified_batch_id", newest.id).apply()

    val intent = Intent(activity, MainActivity::class.java).putExtra("NOTIFICATION_BATCH_ID", newest.id)
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every batch, replacing
    // its extra with the newest id.
    val notification = NotificationCompat.Builder(activity, activity.getString(R.string.default_notification_channel_id))
        .setSmallIcon(android.R.drawable.stat_notify_more)
        .setContentTitle(activity.getString(R.string.notification_batch_title))
        .setContentText(activity.getString(R.string.notification_batch_text, newest.new, newest.updated))
        .setContentIntent(PendingIntent.getActivity(activity, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
        .setAutoCancel(true)
        .build()
    // The Long id is truncated to Int; batches whose ids truncate alike share one notification
    // slot, and the later replaces the earlier.
    NotificationManagerCompat.from(activity).notify(newest.id.toInt(), notification)
}
