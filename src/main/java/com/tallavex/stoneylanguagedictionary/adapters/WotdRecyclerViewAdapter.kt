/*
 * Shows word-of-the-day cards, each with the Stoney and English forms and an optional photo, and
 * opens the word's detail screen when a card is tapped. The adapter hands each position's Word to
 * its holder; bindWOTD fills the texts, remembers the word for the click handler and either loads
 * the photo from a remote image host with Picasso or resets the image to the placeholder. onClick
 * then starts WordDetailActivity with the remembered Word as an extra.
 */
package com.tallavex.stoneylanguagedictionary.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.models.Word
import com.tallavex.stoneylanguagedictionary.viewControllers.WordDetailActivity
import com.squareup.picasso.Picasso

class WotdRecyclerViewAdapter(private val context : Context, var data : List<Word>) : RecyclerView.Adapter<WotdRecyclerViewAdapter.ItemViewHolder> () {

    companion object {
        /**
         * Same extra key WordAdapter uses, so WordDetailActivity receives a word the same way from
         * both lists.
         */
        private const val CURRENT_WORD = "currentWord"
        private const val TAG = "wotd"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val wItem = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.wotd_single_dash_item, parent,
                false
            )
        return ItemViewHolder(wItem)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bindWOTD(data[position])
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v
        private var word: Word? = null


        override fun onClick(v: View) {
            Log.d(TAG, "Word of the day Clicked")
            val context = itemView.context
            val showWordActivityIntent =
                Intent(context, WordDetailActivity::class.java)
            showWordActivityIntent.putExtra(CURRENT_WORD, word)
            context.startActivity(showWordActivityIntent)
        }

        fun bindWOTD(w : Word) {
            word = w
            val txtStoney: TextView = view.findViewById(R.id.wotd_stoney_textView)
            txtStoney.text = w.stoney_word

            val txtEnglish: TextView = view.findViewById(R.id.wotd_english_textView)
            txtEnglish.text = w.english_word

            val cardView: CardView = view.findViewById(R.id.wotd_card_view)
            cardView.setOnClickListener(this)

            if (!w.photo.isNullOrEmpty()) {
                // Only the stored file name varies; it is appended to a fixed image path on the
                // host.
                val photoUrl =
                    "https://www.media-host.example/storage/images/${w.photo}"

                // The placeholder shows while the download runs and stays if the load fails, so
                // the card shows it rather than a stale image during loading or after a failure.
                Picasso.get()
                    .load(photoUrl)
                    .placeholder(R.drawable.word_placeholder_bg)
                    .error(R.drawable.word_placeholder_bg)
                    .into(view.findViewById<ImageView>(R.id.wotd_imageView))


            }else{
                // This is set explicitly because holders are recycled. Without it, a reused card
                // could keep, or later get, the previous word's photo.
                val img: ImageView = view.findViewById(R.id.wotd_imageView)
                Picasso.get().cancelRequest(img)
                img.setImageResource(R.drawable.word_placeholder_bg)
            }

        }
    }
    
}
