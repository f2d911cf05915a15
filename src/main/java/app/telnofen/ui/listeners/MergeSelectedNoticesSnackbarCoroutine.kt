// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.R
import app.telnofen.ui.fragments.NoticesFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Runs a hand-written suspend lambda that merges the given notice ids through
 * fragment.notices.merge, then clears the selection, refreshes the notice list and shows a long
 * Snackbar whose Undo action gets the scope, fragment and ids. A call enters through invoke, which
 * uses create to build a fresh instance holding the CoroutineScope receiver and then runs
 * invokeSuspend on it at label 0. If merge suspends, the resumption re-enters invokeSuspend at
 * label 1. The UI steps run only once merge has returned normally.
 */
class MergeSelectedNoticesSnackbarCoroutine(private val fragment: NoticesFragment, private val noticeIds: LongArray, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Set only in create, so an instance must go through create before reaching the Undo listener,
     * or reading this throws.
     */
    private lateinit var scope: CoroutineScope
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                label = 1
                // label becomes 1 before merge starts so a later resume lands in branch 1; passing
                // this as the continuation makes merge's result resume this coroutine, while an
                // immediate return falls straight through to the UI steps.
                if ((suspend { fragment.notices.merge(noticeIds) }).startCoroutineUninterceptedOrReturn(this as Continuation<Unit>) === coroutine_suspended) return coroutine_suspended
            }
            1 -> {
                // Rethrows a failed merge, so neither the selection reset nor the Snackbar
                // happens.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        fragment.tracker.clearSelection()
        // The whole list is refreshed, since merging can change several rows at once.
        fragment.noticeListAdapter.notifyDataSetChanged()
        Snackbar.make(fragment.requireView(), R.string.merge_complete, BaseTransientBottomBar.LENGTH_LONG)
            .setAction(R.string.undo, NoticesUndoMergeClickListener(scope, fragment, noticeIds))
            .show()
        return Unit
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val coroutine = MergeSelectedNoticesSnackbarCoroutine(fragment, noticeIds, completion as Continuation<Any?>)
        // value is the CoroutineScope receiver given to invoke, kept for the Undo listener.
        coroutine.scope = value as CoroutineScope
        return coroutine as Continuation<Unit>
    }

    public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        // Runs a new instance from create at label 0, never the receiver itself.
        return (create(p1, p2) as MergeSelectedNoticesSnackbarCoroutine).invokeSuspend(Result.success(Unit))
    }
}

/**
 * Merges the selected notices as MergeSelectedNoticesSnackbarCoroutine does, with the fragment as
 * the scope its Undo launches in, so the unmerge still runs after this coroutine has finished.
 */
suspend fun mergeSelectedNotices(fragment: NoticesFragment, noticeIds: LongArray) {
    @Suppress("UNCHECKED_CAST")
    val merge = MergeSelectedNoticesSnackbarCoroutine(fragment, noticeIds, null) as suspend (CoroutineScope) -> Unit
    // The fragment is the receiver, so create stores it as the scope handed to the Undo listener.
    merge(fragment)
}
