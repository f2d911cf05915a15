// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.NoticeDetailsFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateFavouritesMenuContinuation(private val fragment: NoticeDetailsFragment, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var resumeLabel = 0
    var receiver: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit marks a resume: the update has run, and its result is this continuation's.
        if (resumeLabel and Int.MIN_VALUE != 0) return result.getOrThrow()
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return (suspend { fragment.updateFavouriteState(fragment.noticeId) }).startCoroutineUninterceptedOrReturn(this)
    }
}
