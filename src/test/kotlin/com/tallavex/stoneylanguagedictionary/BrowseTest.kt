/*
 * Runs the browsing screens after a complete first start: the dashboard's words of the day, word
 * search, categories, word details with audio, and the links in settings. The dictionary is
 * downloaded before each test. Lists fill asynchronously, so listRows polls the adapter's rows
 * until they match the expected count. tapRow binds a row the way the adapter would and clicks its
 * card, and nextStarted then reveals which screen the tap opened. Tests set session flags directly
 * between screens, because each newly opened screen reads the login state when it starts.
 */
package com.tallavex.stoneylanguagedictionary

import android.content.Intent
import android.media.MediaPlayer
import android.os.AsyncTask
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.models.DailyWordsArray
import com.tallavex.stoneylanguagedictionary.viewControllers.CategoryActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.CategoryWordsActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.DashboardActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.EldersActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.SettingsActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.WordSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.IOException
import java.util.Calendar
import java.util.concurrent.CountDownLatch

class BrowseTest : AppTest() {

    /**
     * The dashboard intent that firstStart returns, opened by the tests that need the dashboard.
     */
    private lateinit var dashboardIntent: Intent

    @Before
    fun downloadTheDictionary() {
        dashboardIntent = firstStart()
    }

    /**
     * With no count it waits for any rows; with a count it waits for exactly that many. The count
     * is needed when a list should shrink or empty: with "zz" the filter must bring the list to 0
     * rows, and an earlier non-empty read would be stale.
     */
    private fun listRows(screen: android.app.Activity, listId: Int, textId: Int, count: Int? = null): List<String> =
        waitFor("the list") {
            rows(screen.findViewById(listId), textId).takeIf { if (count == null) it.isNotEmpty() else it.size == count }
        }

    /** Clicks the card of a list's row, as a user taps it. */
    private fun tapRow(list: RecyclerView, position: Int, cardId: Int) {
        // The row is a fresh holder bound through the adapter, so the click runs the listener the
        // adapter sets on the card.
        row(list, position).findViewById<View>(cardId).performClick()
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun theDashboardOrdersTheWordsOfTheDayForTheWeekdayAndOpensEachScreen() {
        // Daily ids 1, 2, 3, 4, 5, 6, 8, reversed, then turned for the day.
        val expected = mapOf(
            Calendar.SUNDAY to listOf(1, 8, 6, 5, 4, 3, 2), Calendar.MONDAY to listOf(2, 1, 8, 6, 5, 4, 3),
            Calendar.TUESDAY to listOf(3, 2, 1, 8, 6, 5, 4), Calendar.WEDNESDAY to listOf(4, 3, 2, 1, 8, 6, 5),
            Calendar.THURSDAY to listOf(5, 4, 3, 2, 1, 8, 6), Calendar.FRIDAY to listOf(6, 5, 4, 3, 2, 1, 8),
            Calendar.SATURDAY to listOf(8, 6, 5, 4, 3, 2, 1)
        )[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]!!
        // Maps each id to its Stoney word, so expected ids become the texts the list shows. The
        // reversed list [8,6,5,4,3,2,1] is turned right by DAY_OF_WEEK: on Tuesday (3) it starts
        // at 3, giving [3,2,1,8,6,5,4], and on Saturday (7) it is unchanged.
        val stoney = query { app.database.wordDao().getAllWords() }.associate { it.id to it.stoney_word }
        val dashboard = open<DashboardActivity>(dashboardIntent)

        assertEquals(expected.map { stoney[it] }, listRows(dashboard, R.id.wotd_scroll_view, R.id.wotd_stoney_textView))

        // Tapping the first card opens the detail screen with that day's first word in the
        // "currentWord" extra.
        tapRow(dashboard.findViewById(R.id.wotd_scroll_view), 0, R.id.wotd_card_view)
        val detail = nextStarted()
        assertEquals(WordDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(stoney[expected[0]], (detail.getSerializableExtra("currentWord") as com.tallavex.stoneylanguagedictionary.models.Word).stoney_word)
        val screens = mapOf(
            R.id.searchDashButton to WordSearchActivity::class.java, R.id.wordsearchTableItem to WordSearchActivity::class.java,
            R.id.categoryDashButton to CategoryActivity::class.java, R.id.caetgoryTableItem to CategoryActivity::class.java,
            R.id.settingsDashButton to SettingsActivity::class.java, R.id.eldersOfAlexisButton to EldersActivity::class.java
        )
        // Two buttons each lead to search and to categories. Every click is checked against the
        // next started intent.
        for ((button, screen) in screens) {
            dashboard.click(button)
            assertEquals(screen.name, nextStarted().component!!.className)
        }
        // Elders is hosted through its setup only; no assertion follows.
        open(EldersActivity::class.java)
    }

    @Test
    fun dailyIdsMissingFromTheDictionaryStayEmptyPlaceholders() {
        // Id 99 is not in the dictionary. Its card stays with empty text, and sorting puts that
        // empty text first, ahead of the words for ids 1 and 2.
        session.dailyWords = DailyWordsArray().apply { words = arrayListOf(1, 99, 2) }
        val dashboard = open<DashboardActivity>(dashboardIntent)

        val shown = listRows(dashboard, R.id.wotd_scroll_view, R.id.wotd_stoney_textView)
        assertEquals(listOf("", "Mini", "Shunga"), shown.sorted())
    }

    @Test
    fun wordSearchListsSortsAndFilters() {
        // English is picked while the words still load, so they come sorted by English.
        val loading = CountDownLatch(1)
        // This blocks AsyncTask's default serial executor, so any task the screen queues there
        // waits until countDown. That lets the English toggle land before the words arrive.
        AsyncTask.execute { loading.await() }
        val loggedOut = open(WordSearchActivity::class.java)
        loggedOut.click(R.id.toggle_english)
        loading.countDown()
        // Logged out, the English list has 8 words; logged in, it has 9, with "Bear" added.
        assertEquals(listOf("Dog", "Father", "Horse", "Mother", "Snow", "Stone", "Water", "Woman"),
            listRows(loggedOut, R.id.word_search_recyclerView, R.id.word_list_textView))

        // The flag is read when the next screen opens, so this search screen lists every Stoney
        // word.
        session.isLoggedIn = true
        val search = open(WordSearchActivity::class.java)
        val all = listOf("Ate", "Ina", "Iyan", "Mini", "Shunga", "Shunktanga", "Wa", "Wahanga", "Wiyan")
        assertEquals(all, listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView))

        // The search view exists only once the options menu is built, so the test waits for it.
        val searchView = waitFor("the search field") { search.searchView }
        searchView.isIconified = false
        // Matching ignores case: "SH" keeps the two words spelled with "Sh".
        searchView.setQuery("SH", false)
        assertEquals(listOf("Shunga", "Shunktanga"), listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView, 2))
        searchView.setQuery("zz", false)
        assertEquals(emptyList<String>(), listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView, 0))
        // Clearing the query, and then collapsing the search, both bring back all 9 words.
        searchView.setQuery("", false)
        assertEquals(all, listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView, 9))
        searchView.isIconified = true
        assertEquals(all, listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView, 9))

        // The toggle switches to English, sorted alphabetically. Re-opening the search with "wo"
        // then keeps only "Woman".
        search.click(R.id.toggle_english)
        assertEquals(listOf("Bear", "Dog", "Father", "Horse", "Mother", "Snow", "Stone", "Water", "Woman"),
            listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView))
        searchView.isIconified = false
        searchView.setQuery("wo", false)
        assertEquals(listOf("Woman"), listRows(search, R.id.word_search_recyclerView, R.id.word_list_textView, 1))

        tapRow(search.findViewById(R.id.word_search_recyclerView), 0, R.id.word_list_cardview)
        assertEquals(WordDetailActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aCategoryListsItsWordsLeavingOutDeletedAndRestrictedOnes() {
        val categories = open(CategoryActivity::class.java)
        // Categories keep the order in which the tags were stored, not alphabetical order.
        assertEquals(listOf("Animals", "Nature", "Food", "Family"), listRows(categories, R.id.tags_recyclerView, R.id.tag_list_textView))
        tapRow(categories.findViewById(R.id.tags_recyclerView), 0, R.id.tag_list_card_view)
        val animalsIntent = nextStarted()

        val animals = open<CategoryWordsActivity>(animalsIntent)
        // The screen's title is the tag's description.
        assertEquals("Animals", animals.title)
        assertEquals(listOf("Shunga", "Shunktanga"), listRows(animals, R.id.tag_words_recyclerView, R.id.word_list_textView))
        animals.click(R.id.toggle_english)
        assertEquals(listOf("Dog", "Horse"), listRows(animals, R.id.tag_words_recyclerView, R.id.word_list_textView))

        session.isLoggedIn = true
        // Reopening the same intent after login adds "Wahanga" to the category.
        val loggedIn = open<CategoryWordsActivity>(animalsIntent)
        assertEquals(listOf("Shunga", "Shunktanga", "Wahanga"), listRows(loggedIn, R.id.tag_words_recyclerView, R.id.word_list_textView))
        tapRow(loggedIn.findViewById(R.id.tag_words_recyclerView), 0, R.id.word_list_cardview)
        assertEquals(WordDetailActivity::class.java.name, nextStarted().component!!.className)

        val family = query { app.database.tagDao().getAllTags() }.first { it.description == "Family" }
        // A tag passed straight in the "currentTag" extra is enough to list its words, without
        // going through the category list.
        val familyWords = open(CategoryWordsActivity::class.java, "currentTag" to family)
        assertEquals(listOf("Ina", "Wiyan"), listRows(familyWords, R.id.tag_words_recyclerView, R.id.word_list_textView))
    }

    @Test
    fun wordDetailShowsEveryFieldAndPlaysTheAudio() {
        // Registers the word's audio with ShadowMediaPlayer: a 1000 ms duration and no preparation
        // delay, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://www.media-archive.example/storage/sounds/mini%20water.mp3"),
            ShadowMediaPlayer.MediaInfo(1000, 0))
        val word = query { app.database.wordDao().getSingleWordWithId(1) }
        // The controller is kept so the test can drive the lifecycle later.
        val screen = Robolectric.buildActivity(WordDetailActivity::class.java, Intent(app, WordDetailActivity::class.java).putExtra("currentWord", word)).setup()
        val detail = screen.get()

        assertEquals(listOf("Mini", "Water", "Mni", "that which flows", "Mini wazi."),
            listOf(R.id.detail_stoney_word, R.id.detail_english_word, R.id.detail_old_english, R.id.detail_literal_translation, R.id.detail_example_sentence).map { text(detail, it) })
        // Categories load asynchronously and are joined with ", ".
        waitFor("the categories") { text(detail, R.id.detail_categories).takeIf { it == "Food, Nature" } }
        val play = waitFor("the play button") { detail.findViewById<View>(R.id.playAudioButton).takeIf { it.visibility == View.VISIBLE } }
        // The user leaves for the home screen and comes back.
        screen.pause().stop().restart().start().resume()
        // After the screen returns from stop, the play button still starts the same player.
        play.performClick()
        assertTrue(detail.mediaPlayer!!.isPlaying)
    }

    @Test
    fun wordDetailHidesMissingFieldsAndLoadsAWordById() {
        // The word id arrives as a string and is loaded from the database.
        val detail = open(WordDetailActivity::class.java, "currentWordId" to "3")
        waitFor("the word") { text(detail, R.id.detail_stoney_word).takeIf { it == "Wa" } }

        val shown = listOf(R.id.detail_english_word_view, R.id.detail_old_english_view, R.id.detail_literal_translation_view, R.id.detail_example_sentence_view)
            .map { detail.findViewById<View>(it).visibility == View.VISIBLE }
        // Word 3 has an English word and an example sentence but no old spelling or literal
        // translation, so those two rows are not shown.
        assertEquals(listOf(true, false, false, true), shown)
        waitFor("the categories") { text(detail, R.id.detail_categories).takeIf { it == "Nature" } }
        // Without audio, the play button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, detail.findViewById<View>(R.id.playAudioButton).visibility)

        // Preparing the same audio now throws an IOException, so word 1's play button stays
        // invisible as well.
        ShadowMediaPlayer.addException(DataSource.toDataSource("https://www.media-archive.example/storage/sounds/mini%20water.mp3"),
            IOException("No route to host"))
        val noAudio = open(WordDetailActivity::class.java, "currentWordId" to "1")
        waitFor("the word") { text(noAudio, R.id.detail_stoney_word).takeIf { it == "Mini" } }
        assertEquals(View.INVISIBLE, noAudio.findViewById<View>(R.id.playAudioButton).visibility)

        // An id that matches no word shows a toast, and the screen finishes.
        val unknown = open(WordDetailActivity::class.java, "currentWordId" to "999")
        waitFor("the screen to close") { unknown.isFinishing.takeIf { it } }
        assertEquals("Something went horribly wrong", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsShareRateAndReport() {
        val settings = open(SettingsActivity::class.java)

        settings.click(R.id.share_app)
        // Sharing goes through a chooser whose wrapped intent carries the app's share text.
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(app.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT))

        settings.click(R.id.rate_app)
        // Rate opens the store page for the app, and report opens the support page.
        assertTrue(nextStarted().data.toString().startsWith("https://play.google.com/store/apps/details"))
        settings.click(R.id.report_issue)
        assertEquals("https://www.support-site.example/support/stoneydictionary/", nextStarted().data.toString())
    }
}
