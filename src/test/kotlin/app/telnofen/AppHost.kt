/*
 * Test harness for the Robolectric tests. Constructing it starts the ApiStandIn server, sets the
 * telnofen.api property to its url, and launches MainActivity from the launcher intent; close
 * undoes these in reverse. The tests advance the main looper through idle, which polls a condition
 * because API replies come from other threads. The remaining helpers act as a user would: sign in
 * by answering the pending activity result, read the current screen, pull to refresh, read the
 * last snackbar, dismiss help overlays and save screenshots.
 */
package app.telnofen

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.auth.api.signin.GoogleSignIn
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.api.ApiStandIn
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * The host's part: the API stand-in on a free port with telnofen.api pointing at it, and
 * MainActivity started from the launcher intent as Android starts it.
 */
class AppHost {
    /**
     * Started first, because the property set in init needs its url.
     */
    val api: ApiStandIn = ApiStandIn().start()
    val controller: ActivityController<MainActivity>

    init {
        System.setProperty("telnofen.api", api.url)
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // setup takes the activity through create, start and resume, and runs only after the
        // property is set.
        controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
    }

    val activity: MainActivity get() = controller.get()

    /** Runs the main looper until [done] holds, while the API calls finish on their threads. */
    fun idle(done: () -> Boolean = { true }) {
        // Gives up after 10 seconds; between checks the thread sleeps 20 ms so background API
        // calls can post their results.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Answers the pending sign-in request (9001) with the sign-in stand-in's account. */
    fun answerSignIn(email: String, name: String) {
        val request = shadowOf(activity).nextStartedActivityForResult
        // nextStartedActivityForResult takes the request off Robolectric's queue, so each call
        // answers one sign-in request.
        check(request.requestCode == 9001) { "no sign-in request pending" }
        val account = Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, account)
        idle()
    }

    /** Signs in from the sign-in screen's button and waits for the result list. */
    fun signIn(email: String = "user@telnofen.app", name: String = "Ursula User") {
        activity.findViewById<View>(R.id.signin_button).performClick()
        answerSignIn(email, name)
        // Done once the nav host shows the result list and the activity holds an API token.
        idle { destination() == R.id.noticesFragment && activity.apiToken != null }
    }

    /** The screen the nav host shows. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> screen(): T =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as T

    fun destination(): Int? = NavHostFragment.findNavController(
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!).currentDestination?.id

    /** Pulls [layout] down, as a swipe does. */
    fun swipe(layout: SwipeRefreshLayout) = (SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The text of the snackbar shown last. */
    fun snackbarText(): String? {
        idle()
        // Several snackbars can be in the view tree; the last one found in traversal order is
        // taken.
        return (activity.window.decorView as ViewGroup).descendants
            .filter { it.id == com.google.android.material.R.id.snackbar_text }.lastOrNull()?.let { (it as TextView).text.toString() }
    }

    /** Lets the help overlays show, then dismisses each as a user would. */
    fun dismissHelp() {
        repeat(10) {
            // Advancing the looper by a second lets a delayed overlay appear; at most ten overlays
            // are dismissed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val decor = activity.window.decorView as ViewGroup
            val overlay = decor.children.lastOrNull { it is MaterialShowcaseView } as MaterialShowcaseView? ?: return
            overlay.touchables.first { it is Button }.performClick()
        }
    }

    /** Draws the window into [name].png under target/. */
    fun screenshot(name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Written under the screenshot.dir system property, or target when it is unset; an
        // existing file of the same name is overwritten.
        val file = File(System.getProperty("screenshot.dir", "target"), "$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun close() {
        // The activity goes through pause, stop and destroy before the server stops and the
        // property is cleared.
        controller.pause().stop().destroy()
        // lets the snackbars' shared manager hear that theirs are gone
        shadowOf(Looper.getMainLooper()).idle()
        api.stop()
        System.clearProperty("telnofen.api")
    }
}
