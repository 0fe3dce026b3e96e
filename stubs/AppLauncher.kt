// Stand-in for the device and its user: starts the dictionary server stand-in, points the app at it
// (dictionary.baseUrl), and starts the manifest's launcher activity in Robolectric as a user taps
// the app's icon. It answers the "Initial Download" prompt with OK, waits (at most a minute) for the
// dashboard, opens it, prints what each screen shows and writes target/dashboard.png.
// Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
package stubs

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.tallavex.stoneylanguagedictionary.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        val server = DictionaryServer()
        System.setProperty("dictionary.baseUrl", server.url)
        println("Dictionary server stand-in at ${server.url}")

        val app = RuntimeEnvironment.getApplication()
        installProviders(app)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val start = open(launch)
        val prompt = waitFor("the Initial Download prompt") { ShadowDialog.getLatestDialog() as AlertDialog? }
        show("Dialog", prompt.window!!.decorView)
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val next = waitFor("the dashboard") { shadowOf(app).nextStartedActivity }
        show("Start screen", start.window.decorView)

        val dashboard = open(next)
        waitFor("the words of the day") {
            dashboard.findViewById<ViewGroup>(R.id.wotd_scroll_view).childCount.takeIf { it > 0 }
        }
        show(dashboard.javaClass.simpleName, dashboard.window.decorView)
        val root = dashboard.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("screenshot.dir", "target"), "dashboard.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
        server.stop()
    }

    companion object {
        /** What Android does as the app's process starts: create the providers that the manifest declares. */
        fun installProviders(app: Application) {
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
            }
        }

        /** The activity that an intent names, created and shown as Android would. */
        fun open(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** Lets the main looper run (Retrofit's callbacks, AsyncTask results) until `found` gives a value, for a minute at most. */
        fun <T> waitFor(what: String, found: () -> T?): T {
            val deadline = System.currentTimeMillis() + 60_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                found()?.let { return it }
                Thread.sleep(20)
            }
            throw AssertionError("Timed out waiting for $what")
        }
    }

    private fun show(screen: String, view: View) {
        println("== $screen")
        texts(view).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
