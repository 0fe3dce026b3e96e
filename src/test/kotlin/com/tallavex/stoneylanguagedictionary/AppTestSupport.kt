package com.tallavex.stoneylanguagedictionary

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.AppLauncher
import stubs.DictionaryServer
import java.util.concurrent.Executors

/** One dictionary server stand-in for the test run; the app is pointed at it before ApiClient loads. */
object StubServer {
    val server: DictionaryServer by lazy {
        DictionaryServer().also { System.setProperty("dictionary.baseUrl", it.url) }
    }
}

/** The app as Robolectric hosts it, joined to the stand-in server as a user's device would be. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: DictMasterApplication get() = RuntimeEnvironment.getApplication() as DictMasterApplication
    val server: DictionaryServer get() = StubServer.server
    val session: SessionManager get() = SessionManager(app)

    @Before
    fun startHost() {
        server.reset()
        AppLauncher.installProviders(app)
    }

    private val brokenPaths = mutableListOf<String>()

    /** Until the test ends, `path` is answered as a failing web server answers: `status` and a body that isn't the API's JSON. */
    fun answerAsABrokenServer(path: String, status: Int, body: String) {
        brokenPaths.add(path)
        server.http.createContext(path) { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    @After
    fun mendTheServer() {
        brokenPaths.forEach { server.http.removeContext(it) }
        brokenPaths.clear()
    }

    /** Room refuses the main thread, which is the test's. */
    fun <T> query(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    fun <T> waitFor(what: String, found: () -> T?): T = AppLauncher.waitFor(what, found)

    @Suppress("UNCHECKED_CAST")
    fun <A : Activity> open(intent: Intent): A = AppLauncher.open(intent) as A

    fun <A : Activity> open(type: Class<A>, vararg extras: Pair<String, java.io.Serializable>): A =
        open(Intent(app, type).apply { extras.forEach { (key, value) -> putExtra(key, value) } })

    fun nextStarted(): Intent = waitFor("an activity to start") { shadowOf(app).nextStartedActivity }

    /** The newest dialog once it shows `text` as its message. */
    fun alert(text: String): AlertDialog = waitFor("the message \"$text\"") {
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing && it.message() == text }
    }

    fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)?.text.toString()

    fun AlertDialog.ok() {
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun Activity.click(id: Int) = findViewById<android.view.View>(id).performClick()

    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** A list's row at `position`, bound as the list binds it. */
    fun row(list: RecyclerView, position: Int): android.view.View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        return holder.itemView
    }

    /** The text of each row of a list. */
    fun rows(list: RecyclerView, textId: Int): List<String> =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(textId).text.toString() }

    /** A first start as a user makes it: the launcher, OK on the prompt, on to the dashboard. */
    fun firstStart(launch: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): Intent {
        open<StartActivity>(launch)
        waitFor("the Initial Download prompt") {
            (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
        }.ok()
        return nextStarted()
    }
}
