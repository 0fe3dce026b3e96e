/*
 * Shows one dictionary entry and can stream its recorded sound. onCreate creates a MediaPlayer
 * whose prepared listener reveals the hidden play button. It then gets the word in one of two
 * ways: from a serialized intent extra, or by loading it through the DAO on a background AsyncTask
 * when an id extra is present. Both paths build the same sound URL, prepare the player
 * asynchronously, wire the play button and call initView. initView fills the text rows, hides the
 * rows whose value is null, loads the photo with Picasso, and reads tag descriptions on another
 * background thread before posting them back. onDestroy releases the player and sets it to null.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.dao.WordDao
import com.tallavex.stoneylanguagedictionary.dao.WordTagJoinDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.models.Word
import com.squareup.picasso.Picasso
import java.io.IOException
import java.lang.ref.WeakReference

class WordDetailActivity : AppCompatActivity() {
    private lateinit var wordDao: WordDao
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var currentWord: Word
    /**
     * Nullable because onDestroy clears it, so every later use goes through a safe call or a null
     * check.
     */
    var mediaPlayer: MediaPlayer? = null
    lateinit var wordTagJoinDao: WordTagJoinDao
    /**
     * Assigned only inside the background runnable in initView, so reading it before that runnable
     * has run throws UninitializedPropertyAccessException.
     */
    lateinit var tagList: List<Tag>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_word_detail)

        // get DB instance
        dictionaryDatabase = (application as DictMasterApplication).database
        wordTagJoinDao = dictionaryDatabase.wordTagDao()
        wordDao = dictionaryDatabase.wordDao()

        val playAudioButton = findViewById<ImageButton>(R.id.playAudioButton)
        // The button stays hidden until the prepared listener fires, so it cannot be tapped before
        // a source is ready; for a word without an audio file it never appears.
        playAudioButton.visibility = View.INVISIBLE
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)

        // On a playback error the player is reset to the idle state; the play button is not hidden
        // again.
        mediaPlayer?.setOnErrorListener { player, _, _ ->
            Log.e("ERROR", "SOME ERROR")
            player.reset()
            false
        }

        mediaPlayer?.setOnPreparedListener {
            val playAudioButtonPrepared = findViewById<ImageButton>(R.id.playAudioButton)
            playAudioButtonPrepared.visibility = View.VISIBLE
        }

        // The id extra wins: if both extras are present, the serialized word is ignored.
        val hasWordId = intent.hasExtra(CURRENT_WORD_ID)

        if(hasWordId) {
            val wordId = intent.getStringExtra(CURRENT_WORD_ID)
            GetNotificationWord(this).execute(wordId)
        } else {
            // Without the id extra the serialized Word is required; a missing or differently typed
            // extra makes this cast throw.
            currentWord = intent.getSerializableExtra(CURRENT_WORD) as Word

            if(!currentWord.audio_file.isNullOrEmpty()) {
                // Uri.encode percent-escapes the file name, so "a b.mp3" becomes "a%20b.mp3"
                // before it is appended to the fixed base URL.
                val audioFileUri = "https://www.media-archive.example/storage/sounds/" + Uri.encode(currentWord.audio_file)
                try {
                    mediaPlayer?.setDataSource(audioFileUri)
                    // prepareAsync returns at once; the button only appears later, when the
                    // prepared listener runs.
                    mediaPlayer?.prepareAsync()
                } catch (error: IllegalAccessException) {
                    Log.e("**** ERROR 1:", error.message.toString())
                    mediaPlayer?.reset()
                } catch (error: IllegalArgumentException) {
                    Log.e("**** ERROR 2:", error.message.toString())
                    mediaPlayer?.reset()
                } catch (error: IOException) {
                    Log.e("**** ERROR 3:", error.message.toString())
                    mediaPlayer?.reset()
                } catch (error: Exception) {
                    Log.e("**** ERROR 4:", error.message.toString())
                    mediaPlayer?.reset()
                }
            }

            val playButton = findViewById<ImageButton>(R.id.playAudioButton)
            playButton.setOnClickListener {
                mediaPlayer?.start()
            }

            initView(currentWord)
        }
    }

    /**
     * Holds the activity only weakly, so a query that is still running does not keep a closed
     * screen in memory; doInBackground runs off the main thread and onPostExecute runs on it.
     */
    private class GetNotificationWord internal constructor(context: WordDetailActivity) : AsyncTask<String, Long, Word>() {
        private val weakReference : WeakReference<WordDetailActivity> = WeakReference(context)

        override fun doInBackground(vararg params: String?): Word {
            val wordDetailActivity = weakReference.get()
            // If the screen is gone, the task cancels itself and returns an empty Word; a
            // cancelled AsyncTask delivers onCancelled instead of onPostExecute, so that Word is
            // never shown.
            if (wordDetailActivity == null || wordDetailActivity.isFinishing) {
                cancel(true)
                return Word()
            }

            // get the word id as a string from the incoming param
            val wordId = params[0] ?: "-1"
            // A null parameter falls back to the text "-1"; an id that is not numeric makes toInt
            // throw NumberFormatException on the background thread.
            return wordDetailActivity.wordDao.getSingleWordWithId(wordId.toInt())
        }

        override fun onPostExecute(result: Word?) {
            super.onPostExecute(result)
            val wordDetailActivity = weakReference.get()
            // Checked again because the activity may have finished while the query was running.
            if (wordDetailActivity == null || wordDetailActivity.isFinishing) {
                return
            }

            val fetchedWord = result
            // Repeats the audio setup from onCreate, here using the word loaded from the database.
            if(fetchedWord != null && !fetchedWord.audio_file.isNullOrEmpty()) {
                val audioFileUri = "https://www.media-archive.example/storage/sounds/" + Uri.encode(fetchedWord.audio_file)
                try {
                    wordDetailActivity.mediaPlayer?.setDataSource(audioFileUri)
                    wordDetailActivity.mediaPlayer?.prepareAsync()
                } catch (error: IllegalAccessException) {
                    Log.e("**** ERROR 1:", error.message.toString())
                    wordDetailActivity.mediaPlayer?.reset()
                } catch (error: IllegalArgumentException) {
                    Log.e("**** ERROR 2:", error.message.toString())
                    wordDetailActivity.mediaPlayer?.reset()
                } catch (error: IOException) {
                    Log.e("**** ERROR 3:", error.message.toString())
                    wordDetailActivity.mediaPlayer?.reset()
                } catch (error: Exception) {
                    Log.e("**** ERROR 4:", error.message.toString())
                    wordDetailActivity.mediaPlayer?.reset()
                }
            }

            val playButton = wordDetailActivity.findViewById<ImageButton>(R.id.playAudioButton)
            // The listener is set whether or not audio was prepared; while the button is still
            // invisible it cannot be pressed.
            playButton.setOnClickListener {
                wordDetailActivity.mediaPlayer?.start()
            }

            // Show the fetched word, or leave the screen if none was found
            if(fetchedWord != null) {
                wordDetailActivity.initView(fetchedWord)
            } else {
                Toast.makeText(wordDetailActivity, "Something went horribly wrong", Toast.LENGTH_SHORT).show()
                wordDetailActivity.finish()
            }
        }
    }

    /**
     * The player is released here, as the screen closes, and set to null. It is stopped and reset
     * only if it is playing, but it is always released.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlayer != null) {
            if(mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
                mediaPlayer!!.reset()
            }

            mediaPlayer!!.release()
        }
        mediaPlayer = null
    }

    /**
     * Each optional field is tested only for null, so an empty string still shows its row with
     * blank text; a null value hides the whole row.
     */
    private fun initView(word: Word) {
        findViewById<TextView>(R.id.detail_stoney_word).apply {
            text = word.stoney_word
        }

        val englishWord = word.english_word
        if(englishWord != null) {
            findViewById<TextView>(R.id.detail_english_word).apply {
                text = englishWord
            }
        } else {
            findViewById<LinearLayout>(R.id.detail_english_word_view).apply {
                visibility = View.GONE
            }
        }

        val stoneyOldEnglishWord = word.old_language_word
        if(stoneyOldEnglishWord != null) {
            findViewById<TextView>(R.id.detail_old_english).apply {
                text = stoneyOldEnglishWord
            }
        } else {
            findViewById<LinearLayout>(R.id.detail_old_english_view).apply {
                visibility = View.GONE
            }
        }

        val literalTranslation = word.literal_translation
        if(literalTranslation != null) {
            findViewById<TextView>(R.id.detail_literal_translation).apply {
                text = literalTranslation
            }
        } else {
            findViewById<LinearLayout>(R.id.detail_literal_translation_view).apply {
                visibility = View.GONE
            }
        }

        val sampleSentence = word.example_sentence
        if(sampleSentence != null) {
            findViewById<TextView>(R.id.detail_example_sentence).apply {
                text = sampleSentence
            }
        } else {
            findViewById<LinearLayout>(R.id.detail_example_sentence_view).apply {
                visibility = View.GONE
            }
        }

        val photoUrl = word.photo
        if(!photoUrl.isNullOrEmpty()) {
            // Unlike the audio file name, the photo name is appended without encoding.
            val photoUri = "https://www.media-archive.example/storage/images/" + word.photo
            // The same placeholder is shown while the image loads and again if loading fails.
            Picasso.get().load(photoUri).placeholder(R.drawable.word_placeholder_bg).error(R.drawable.word_placeholder_bg).into(findViewById<ImageView>(R.id.word_detail_featured_image))
        } else {
            findViewById<ImageView>(R.id.word_detail_featured_image).setImageResource(R.drawable.word_placeholder_bg)
        }

        // The tag query runs off the main thread; a word with a null id is looked up with -1.
        AsyncTask.execute(Runnable {
            tagList = wordTagJoinDao.getTagsForWord(word.id ?: -1)
            var tagDescriptionArray: ArrayList<String> = ArrayList()

            for (tag in tagList) {
                // A null description becomes an empty string, so the tags "Animals", null and
                // "Food" join into "Animals, , Food".
                tagDescriptionArray.add(tag.description ?: "")
            }

            // Views may only be changed on the UI thread, so the joined text is posted there.
            runOnUiThread {
                findViewById<TextView>(R.id.detail_categories).apply {
                    text = TextUtils.join(", ", tagDescriptionArray)
                }
            }
        })
    }

    companion object {
        /**
         * Intent extra keys; the id key is checked first in onCreate.
         */
        private const val CURRENT_WORD = "currentWord"
        private const val CURRENT_WORD_ID = "currentWordId"
    }
}
