package com.tallavex.stoneylanguagedictionary.helper

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

class ProgressDialog(
    /**
     * Progressbar object
     */
    progressbar: ProgressBar,
    /**
     * Progress dialog displays square region
     */
    cardview: View,
    /**
     * Progress dialog text display field object
     */
    textview: TextView,
    /**
     * string data we display in textview
     */
    message: String
) {
    /**
     * Progressbar stores here
     */
    var progressBar: ProgressBar
    /**
     * Square region stores here
     */
    var cardView: View
    /**
     * Textview stores here
     */
    var textView: TextView
    /**
     * To store message that we display in textview
     */
    var prompt: String

    /**
     * Copies the given views and message, hides the views and sets the message text
     */
    init {

        this.progressBar = progressbar
        this.cardView = cardview
        this.textView = textview
        this.prompt = message
        // Views start INVISIBLE, which keeps their layout space. hideProgressDialog uses GONE,
        // which frees that space, so the layout can shift after the first hide.
        progressBar.visibility = View.INVISIBLE
        cardView.visibility = View.INVISIBLE
        textView.visibility = View.INVISIBLE
        // The text is set only here. Later changes to prompt never reach the TextView.
        textView.text = prompt
    }

    /**
     * Show Progressbar
     */
    fun showProgressDialog() {
        // Forcing progress bar to show first
        progressBar.visibility = View.VISIBLE
        // Forcing progress square to show
        cardView.visibility = View.VISIBLE
        // Forcing text field to show
        textView.visibility = View.VISIBLE
    }

    /**
     * Hide Progressbar
     */
    fun hideProgressDialog() {
        // Forcing progress bar to invisible
        progressBar.visibility = View.GONE
        // Forcing progress square to invisible
        cardView.visibility = View.GONE
        // Forcing text field to invisible
        textView.visibility = View.GONE
    }
}
