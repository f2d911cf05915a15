/*
 * A Robolectric shadow that catches SnackbarManager's show and onDismissed calls. Each call first
 * adds the callback to, or removes it from, a static set of strong references. It then runs the
 * manager's real method with the same arguments through Shadow.directlyOn.
 */
package app.telnofen

import org.robolectric.annotation.ClassName
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's hold on queued snackbars. Material's SnackbarManager keeps a snackbar that waits for
 * the one on screen to animate out by a weak reference alone, so a garbage collection in that
 * window drops it and it never shows: whether a test saw it depended on when the JVM collected.
 * This keeps each snackbar from its show until the manager hears it was dismissed.
 */
@Implements(className = HeldSnackbars.MANAGER, isInAndroidSdk = false)
class HeldSnackbars {
    @RealObject
    private lateinit var manager: Any

    @Implementation
    fun show(duration: Int, @ClassName(CALLBACK) callback: Any) {
        held += callback
        Shadow.directlyOn<Unit>(manager, MANAGER, "show", ClassParameter(Int::class.java, duration), callback(callback))
    }

    @Implementation
    fun onDismissed(@ClassName(CALLBACK) callback: Any) {
        held -= callback
        Shadow.directlyOn<Unit>(manager, MANAGER, "onDismissed", callback(callback))
    }

    /**
     * Builds the typed argument directlyOn needs to find the real method by its signature. The
     * callback class is loaded by name because this code knows its type only as a string.
     */
    @Suppress("UNCHECKED_CAST")
    private fun callback(callback: Any) = ClassParameter(Class.forName(CALLBACK) as Class<Any>, callback)

    companion object {
        const val MANAGER = "com.google.android.material.snackbar.SnackbarManager"
        const val CALLBACK = "$MANAGER\$Callback"
        // Static, so it outlives any one manager or shadow. Only onDismissed removes an entry, so
        // a callback that is shown but never dismissed stays in the set. A callback shown twice is
        // held once, and one dismissal frees it.
        private val held = mutableSetOf<Any>()
    }
}
