/*
 * Shows a list of tags as tappable cards in a RecyclerView and opens the tag's word list when one
 * is tapped. The adapter inflates a card per visible row and hands each position's Tag to its
 * holder, which remembers it and registers itself as the card's click listener. On a tap, the
 * holder starts CategoryWordsActivity with that remembered Tag attached as an extra, so a click
 * reflects whichever tag was last bound to the recycled holder.
 */
package com.tallavex.stoneylanguagedictionary.adapters

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.models.Tag
import com.tallavex.stoneylanguagedictionary.viewControllers.CategoryWordsActivity

//Adapter for tags RecyclerView
class TagAdapter(private val context : Context, var data : List<Tag>) : RecyclerView.Adapter<TagAdapter.ItemViewHolder>() {

    companion object {
        /**
         * Extra key the tag is sent under; the receiving activity has to read the same key to get
         * it back.
         */
        private const val CURRENT_TAG = "currentTag"
        private const val TAG = "tagAdapter"
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        //Set Tag item layout
        val tItem = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.tag_list_item_2,
                parent, false
            )
        return ItemViewHolder(tItem)
    }

    override fun getItemCount(): Int {
        //Return size of current list of tags
        return data.size
    }

    override fun onBindViewHolder(holder : ItemViewHolder, position: Int) {
        //Bind tag at this position to the view holder
        holder.bindView(data[position])
    }

    class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        private var view: View = v
        private var tag : Tag?=null

        override fun onClick(v : View) {
            //Open CategoryWordsActivity with the tag that was clicked
            Log.d(TAG, "Tag Clicked")
            val context = view.context
            val showTagActivityIntent = Intent(context, CategoryWordsActivity::class.java)

            //pass the tag value
            showTagActivityIntent.putExtra(CURRENT_TAG, tag)
            context.startActivity(showTagActivityIntent)
        }

        fun bindView(t : Tag) {
            // Stored so that onClick, which fires later, sends the tag currently shown in this
            // recycled holder.
            tag = t
            val description:TextView = view.findViewById(R.id.tag_list_textView)
            description.text = t.description
            val cardView:CardView = view.findViewById(R.id.tag_list_card_view)
            cardView.setOnClickListener(this)
        }
    }
}
