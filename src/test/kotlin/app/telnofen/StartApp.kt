/*
 * Starts the app once under Robolectric with the other screen tests' device qualifiers, prints the
 * action-bar title and the path host.screenshot returns, then closes the host without asserting
 * anything.
 */
package app.telnofen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (mvn -B test -Dtest=StartApp): the app in its host, Robolectric,
 * against the API stand-in. Prints the screen's title and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val host = AppHost()
        println("Title: " + host.activity.supportActionBar?.title)
        println("Screen: " + host.screenshot("screen"))
        host.close()
    }
}
