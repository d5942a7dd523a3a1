/*
 * The start command (README): runs the stub server, starts SNSAppActivity at it as a host app
 * would (seed applicant), prints the texts the screen shows and saves a picture of it to
 * target/sns-start.png. The class name keeps it out of `mvn test`; build-tools/start.sh runs it.
 * The picture needs Robolectric's native graphics, which the script turns on where Robolectric's
 * native runtime exists (not on Linux Arm, where only the texts are printed).
 */
package stubs.server

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrevan.sns.StubBackend
import com.ixrevan.sns.launchApp
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h720dp")
internal class StartApp {

    @get:Rule
    val backend = StubBackend()

    @Test
    fun start() {
        val activity = backend.launchApp().get()
        // Lets the screen's transitions end before it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val screen = activity.window.decorView

        println("SNSAppActivity at ${backend.server.url} shows:")
        fun print(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
            if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it)) }
        }
        print(screen)

        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) != GraphicsMode.Mode.NATIVE) {
            println("No picture: it needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE)")
            return
        }
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        val file = File("target/sns-start.png")
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
