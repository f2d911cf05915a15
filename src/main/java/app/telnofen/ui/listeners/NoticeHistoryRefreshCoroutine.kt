// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.NoticeHistoryFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * A suspend lambda spelled out as a state machine: notify the history adapter, then refresh the
 * fragment's history. launch calls invoke, which runs a copy made by create with launch's
 * completion.
 */
class NoticeHistoryRefreshCoroutine(private val fragment: NoticeHistoryFragment, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Resume point, 0 on a fresh copy; only invokeSuspend advances it.
     */
    private var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        // Label 0 is the first run and label 1 is the resume after refresh suspended. Any other
        // value means invokeSuspend ran before invoke set up the state.
        when (label) {
            0 -> {
                fragment.noticeHistoryListAdapter.notifyDataSetChanged()
                // Set before refresh so a resume lands on label 1 and finishes rather
                // than refreshing again.
                label = 1
                // Passing this as completion means a refresh that suspends later resumes this
                // object at label 1; a refresh that returns at once falls through to return Unit.
                if ((suspend { fragment.noticeHistory.refresh() }).startCoroutineUninterceptedOrReturn(this as Continuation<Unit>) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                // A failed refresh rethrows here and fails this coroutine.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return NoticeHistoryRefreshCoroutine(fragment, completion as kotlin.coroutines.Continuation<Any?>) as Continuation<Unit>
    }

    /**
     * The instance given to launch is never advanced itself; each invoke starts a fresh copy at
     * label 0 with a success Unit result.
     */
    public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as NoticeHistoryRefreshCoroutine).invokeSuspend(Result.success(Unit))
    }
}
