// SuspendLambda is internal to the Kotlin standard library
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.telnofen.ui.listeners

import android.content.DialogInterface
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import app.telnofen.R
import app.telnofen.model.SavedSearchQuery
import app.telnofen.client.SavedSearchQueryDataSource
import app.telnofen.ui.fragments.NoticesFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Saves the current search as a named profile: it dismisses the dialog, shows the activity's
 * shared progress dialog labelled as saving, posts a SavedSearchQuery built from the fragment's
 * query and the typed name, then dismisses the progress dialog. A call goes through invoke, which
 * builds a fresh instance with create and runs invokeSuspend at label 0; there the setup happens
 * and the post starts. If the post suspends, the resumption enters at label 1, and in either case
 * the progress dialog is dismissed only after the post has returned.
 */
class SaveProfileCoroutine(private val dialog: DialogInterface, private val fragment: NoticesFragment, private val nameField: EditText, completion: kotlin.coroutines.Continuation<Any?>?) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {
    private var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val coroutine_suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                dialog.dismiss()
                // The label text is set only when the view is found, but the progress dialog is
                // shown either way.
                val view = fragment.mainActivity.progressDialog.findViewById<AppCompatTextView>(R.id.loading_dialog_text)
                if (view != null) view.setText(R.string.saving)
                fragment.mainActivity.progressDialog.show()
                // The name is read after dismissing the dialog, taken as typed with no trimming or
                // empty check.
                val name = nameField.text.toString()
                val profile = SavedSearchQuery(fragment.searchQuery, 0, name)
                val dataSource = SavedSearchQueryDataSource(fragment.mainActivity.okHttpClient)
                label = 1
                // label is 1 before posting so a resume reaches branch 1; a non-suspending post
                // falls straight through to the dismiss.
                if ((suspend { dataSource.post(profile) }).startCoroutineUninterceptedOrReturn(this) === coroutine_suspended) {
                    return coroutine_suspended
                }
            }
            1 -> {
                // Rethrows a failed post to the caller instead of continuing.
                result.getOrThrow()
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        fragment.mainActivity.progressDialog.dismiss()
        return Unit
    }

    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The scope passed as value is dropped, as the body never uses it.
        return SaveProfileCoroutine(dialog, fragment, nameField, completion as Continuation<Any?>) as Continuation<Unit>
    }

    public override fun invoke(p1: CoroutineScope, p2: Continuation<Unit>): Any? {
        return (create(p1, p2) as SaveProfileCoroutine).invokeSuspend(Result.success(Unit))
    }
}
