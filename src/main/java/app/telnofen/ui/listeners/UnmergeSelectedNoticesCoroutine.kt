// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.NoticesFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Unmerges a fixed array of notice ids through fragment.notices and then refreshes
 * fragment.noticeListAdapter, as a suspend function of a CoroutineScope. Label 0 starts the
 * unmerge, and label 1 resumes after it suspended.
 */
class UnmergeSelectedNoticesCoroutine(private val fragment: NoticesFragment, private val noticeIds: LongArray, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    private var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                val selectedIds = noticeIds
                // Set before unmerge so that, if it suspends, the resume skips to the adapter call
                // below instead of repeating the unmerge.
                this.label = 1
                // The unmerge block runs with this object as its continuation; on suspension the
                // marker goes to the caller, and nothing below runs until the resume.
                if ((suspend { fragment.notices.unmerge(selectedIds) }).startCoroutineUninterceptedOrReturn(this as Continuation<Unit>) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                // A failed unmerge throws here, so the adapter is not refreshed after a failure.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        // Reached both when unmerge returns directly and after a resume at label 1, so this runs
        // once per coroutine, after unmerge completes.
        fragment.noticeListAdapter.notifyDataSetChanged()
        return Unit
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The new instance shares the same id array; it is passed on, not copied.
        return UnmergeSelectedNoticesCoroutine(fragment, noticeIds, completion as kotlin.coroutines.Continuation<Any?>) as Continuation<Unit>
    }

    public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        // invoke always works on a new instance from create, so repeated launches each start at
        // label 0; create ignores p1.
        return (create(p1, p2) as UnmergeSelectedNoticesCoroutine).invokeSuspend(Result.success(Unit))
    }
}
