/*
 * Unmerges the notice on the details pager's current page once its confirmation dialog is
 * accepted. The notice comes from the pager's NoticeRecyclerViewAdapter. Its own timestamp and the
 * ids it is linked to go to fragment.notices.unmerge in one array, and the adapter is then told
 * its data changed. UnmergeNoticeCoroutine exposes this as a suspend (CoroutineScope) -> Unit
 * block.
 */
package app.telnofen.ui.listeners

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import app.telnofen.ui.fragments.NoticeDetailsFragment
import app.telnofen.ui.notices.NoticeRecyclerViewAdapter

/** Called when the confirmation button is clicked in the dialog prompt. */
suspend fun unmergeShownNotice(dialog: DialogInterface, fragment: NoticeDetailsFragment) {
  // The dialog is closed first, so it goes away even when nothing is unmerged.
  dialog.dismiss()

  val binding = fragment.binding
  // A missing binding or adapter leaves the notice null, which leads to the early return.
  val adapter = binding?.noticePager?.adapter as NoticeRecyclerViewAdapter?
  val notice = if (binding == null || adapter == null) null else adapter.getNotice(binding.noticePager.currentItem)

  // A duplicateNoticeId takes priority over seeAlso; with neither, the adapter is not refreshed.
  if (notice?.duplicateNoticeId != null)
      fragment.notices.unmerge(longArrayOf(
          notice.timestamp,
          notice.duplicateNoticeId!!
      ))
  else if (notice?.seeAlso != null && !notice.seeAlso.isNullOrEmpty()) {
    // For a timestamp of 100 with seeAlso ids 5 and 7, this gives [5, 7, 100], with the linked ids
    // first and the timestamp last.
    val duplicateIds =
        notice.seeAlso!!
            .map { it.noticeId }
            .plus(notice.timestamp)
            .toLongArray()
    fragment.notices.unmerge(duplicateIds)
  } else {
    return
  }

  // This line is reached only with a notice, and a notice needs a non-null adapter, so the ?.
  // never skips the refresh.
  adapter?.notifyDataSetChanged()
}

/**
 * unmergeShownNotice as the block NoticeDetailsUnmergeListener launches. Java passes a null
 * completion: launch gives the coroutine its own.
 */
class UnmergeNoticeCoroutine(
    private val dialog: DialogInterface,
    private val fragment: NoticeDetailsFragment,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = unmergeShownNotice(dialog, fragment)
}
