// ContinuationImpl is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import app.telnofen.ui.fragments.NoticeDetailsFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class UpdateFavouritesMenuContinuation(private val fragment: NoticeDetailsFragment, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var resumeLabel = 0
    var receiver: Any? = null

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this as a resume, so updateAddToFavouritesMenuItem continues
        // from resumeLabel instead of starting afresh.
        this.resumeLabel = resumeLabel or Int.MIN_VALUE
        return NoticeDetailsFragment.updateAddToFavouritesMenuItem(fragment, 0, this)
    }
}
