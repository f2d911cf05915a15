/*
 * Dialog listener that starts SaveProfileCoroutine on each click, handing it the dialog, the
 * notices fragment and the input field. The fragment, which must implement CoroutineScope, is the
 * launch receiver, so the save is a child job cancelled along with that scope.
 */
package app.telnofen.ui.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.telnofen.ui.fragments.NoticesFragment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * A click event listener for notices input dialogs.
 * <p>
 *     Coroutine is launched using the structured concurrency paradigm.
 * </p>
 *
 */
public final class NoticesSaveProfileListener implements DialogInterface.OnClickListener
{
    /** Container fragment. */
    public final NoticesFragment noticesFragment;

    /** Text input for the dialog. */
    public final EditText inputField;

    /**
     * Callback with a fragment and dialog input field.
     *
     * @param noticesFragment container fragment
     * @param inputField the dialog's input field
     */
    public NoticesSaveProfileListener(NoticesFragment noticesFragment, EditText inputField)
    {
        // Both references are held for the listener's life and reused by every click; each click
        // starts its own coroutine, so two clicks start two saves.
        this.noticesFragment = noticesFragment;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Launches the save coroutine in the fragment's scope with the dialog and the input field.
        // The field is passed itself, not its text, so the coroutine decides when to read it.
        BuildersKt.launch(
                noticesFragment,
                EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT,
                new SaveProfileCoroutine(
                        dialogInterface,
                        noticesFragment,
                        inputField,
                        null
                )
        );
    }
}
