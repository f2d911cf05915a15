// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.NoticesFragment
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2

/**
 * A suspend lambda spelled out as an explicit state machine for launch: notify the notices
 * adapter, then run the fragment's notices refresh, resuming through invokeSuspend if that
 * suspends.
 */
class NoticesRefreshCoroutine(private val fragment: NoticesFragment, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    /**
     * Starts at 0 on each copy made by create; 1 means the refresh has been started.
     */
    private var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                // Called before refresh starts, so it happens even if refresh suspends or throws.
                fragment.noticeListAdapter.notifyDataSetChanged()
                // Set before refresh so a resume finishes at label 1 instead of refreshing again.
                // Other labels mean a resume came before invoke.
                label = 1
                // With this as completion, a suspended refresh later calls back into
                // invokeSuspend, where label 1 finishes; an immediate result falls through to
                // return Unit.
                if ((suspend { fragment.notices.refresh() }).startCoroutineUninterceptedOrReturn(this as Continuation<Unit>) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                // getOrThrow turns a failed refresh into an exception that fails this coroutine.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The copy keeps the same fragment and adopts launch's completion as its parent
        // continuation.
        return NoticesRefreshCoroutine(fragment, completion as kotlin.coroutines.Continuation<Any?>) as Continuation<Unit>
    }

    public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        // invoke runs the fresh copy, not this instance, starting it with a success Unit result.
        return (create(p1, p2) as NoticesRefreshCoroutine).invokeSuspend(Result.success(Unit))
    }
}
