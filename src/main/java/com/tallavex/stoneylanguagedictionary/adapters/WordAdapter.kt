/*
 * Lists dictionary words as tappable cards, showing either the English or the Stoney form
 * depending on english_translation, and supports live text filtering. The adapter keeps the full
 * list in data and the last filter result in filteredList; the filtering flag, set from outside,
 * decides which of the two getItemCount and onBindViewHolder read, so both stay consistent.
 * getFilter matches the query against the shown language and hands the result to publishResults,
 * which swaps filteredList and redraws. Tapping a card opens WordDetailActivity with the bound
 * Word as an extra.
 */
package com.tallavex.stoneylanguagedictionary.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.models.Word
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity

class WordAdapter(
    private val context: Context,
    var data: ArrayList<Word>,
    var english_translation: Boolean
) :        RecyclerView.Adapter<WordAdapter.ItemViewHolder>(), Filterable {

    companion object {
        private const val CURRENT_WORD = "currentWord"
        private const val TAG = "WordAdapter"
    }

    /**
     * When false, filter results are still stored but not read, and the whole data list is shown.
     */
    var filtering = false
    private var filteredList: ArrayList<Word> = arrayListOf()

    init {
        // Starts as the same list object as data, so the full list shows even if filtering is
        // switched on before any query runs.
        filteredList = data
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val wItem = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.word_list_item, parent,
                false
            )
        return ItemViewHolder(wItem)
    }

    override fun getItemCount(): Int {
        return if (filtering) {
            filteredList.size
        } else {
            data.size
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val tempWord: Word = if (filtering) {
            filteredList[position]
        } else {
            data[position]
        }
        holder.bindView(tempWord, english_translation)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {

                val key = charSequence.toString()
                // An empty query returns the full data list itself rather than a copy.
                val results = if (key.isEmpty()) {
                    data
                } else {
                    val resultList = ArrayList<Word>()
                    for (item in data) {

                        if (english_translation) {
                            // Case-insensitive substring match on the shown language only; words
                            // whose field is null never match, e.g. key "wat" keeps "Water" but
                            // skips a word with a null english_word.
                            if (item.english_word?.contains(key, true) == true) {
                                resultList.add(item)
                            }
                        } else {
                            if (item.stoney_word?.contains(key, true) == true) {
                                resultList.add(item)
                            }
                        }
                    }
                    resultList
                }

                val filterResults = FilterResults()

                filterResults.values = results
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                filteredList = if (filterResults != null) {
                    // Runs on the UI thread after performFiltering's background work; a null
                    // result leaves an empty list, so nothing is shown while filtering.
                    filterResults.values as ArrayList<Word>
                } else {
                    ArrayList()
                }
                notifyDataSetChanged()
            }

        }
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v
        private var word: Word? = null

        override fun onClick(v: View) {
            Log.d(TAG, "Word Clicked")
            val context = view.context
            val showWordActivityIntent: Intent =
                Intent(context, WordDetailActivity::class.java)
            showWordActivityIntent.putExtra(CURRENT_WORD, word)

            context.startActivity(showWordActivityIntent)
        }

        fun bindView(w: Word, en: Boolean) {
            word = w
            if (en) {
                val txt: TextView = view.findViewById(R.id.word_list_textView)
                txt.text = w.english_word
            } else {
                val txt: TextView = view.findViewById(R.id.word_list_textView)
                txt.text = w.stoney_word
            }
            val cardView: CardView = view.findViewById(R.id.word_list_cardview)
            cardView.setOnClickListener(this)
        }
    }
    
}
