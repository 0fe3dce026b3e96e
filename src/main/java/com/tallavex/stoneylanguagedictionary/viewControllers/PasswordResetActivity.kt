/*
 * Collects an email address, checks that it is not empty, and sends it as a JSON body with an
 * "email" property to a password reset endpoint through Retrofit. A tap on the reset button runs
 * validation first, and only non-empty input reaches the network call. The progress overlay is
 * shown before the request is queued and hidden in both callbacks. The outcome appears in a
 * dialog: on success, tapping OK closes the screen, while errors leave it open for another try.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.api.APIService
import com.tallavex.stoneylanguagedictionary.api.ApiClient
import com.tallavex.stoneylanguagedictionary.helper.ProgressDialog
import com.tallavex.stoneylanguagedictionary.models.ResetResponse
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordResetActivity : AppCompatActivity() {
    /**
     * Built in onCreate over the layout's progress views, so onCreate must run before any request
     * shows or hides it.
     */
    private lateinit var customDialog: ProgressDialog
    /**
     * Rebuilt on every send, so a retry never carries properties from an earlier attempt.
     */
    private lateinit var resetRequestBody: JsonObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)

        val pBar = findViewById<ProgressBar>(R.id.progress_bar)
        val pBarView: View = findViewById<LinearLayout>(R.id.progress_dialog)
        val pText = findViewById<TextView>(R.id.progressDialogText)
        customDialog = ProgressDialog(pBar, pBarView, pText, "Sending request...")

        val resetPasswordButton = findViewById<Button>(R.id.resetPasswordButton)

        resetPasswordButton.setOnClickListener {
            resetPassword()
        }
    }

    private fun resetPassword(){
        if(!validate()){
            displayPopUp("Reset Error", "You must enter an E-Mail Address")
            return
        }

        sendResetRequest()
    }

    private fun displayPopUp(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        alertDialog.setPositiveButton("OK"){_,_ ->
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Same as displayPopUp except that OK finishes the activity; it is called only after a
     * successful reset.
     */
    private fun displayPopUpAndLeave(title: String, message: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(message)

        alertDialog.setPositiveButton("OK"){_,_ ->
            this.finish()
        }

        val alert = alertDialog.create()
        alert.show()
    }

    /**
     * Only checks for emptiness, not format: "a" passes, while "" fails and moves focus back to
     * the field.
     */
    private fun validate(): Boolean {
        var valid = true

        val emailString = findViewById<EditText>(R.id.reset_email_textInput).text

        if (emailString.isEmpty()) {
            requestFocus(findViewById<EditText>(R.id.reset_email_textInput))
            valid = false
        }

        return valid
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun sendResetRequest(){
        customDialog.showProgressDialog()

        resetRequestBody = JsonObject()
        val email = findViewById<EditText>(R.id.reset_email_textInput).text.toString()
        resetRequestBody.addProperty("email", email)

        val api: APIService = ApiClient.client.create(APIService::class.java)
        api.sendPasswordReset(resetRequestBody).enqueue(object : Callback<ResetResponse> {
            override fun onFailure(call: Call<ResetResponse>, t: Throwable) {
                Log.e("*** RESET", "There was a callback error!")
                customDialog.hideProgressDialog()

                // A throwable with a null or empty message falls back to generic text; any other
                // message is shown to the user as it is.
                val errorMessage: String
                if(t.message == null || t.message!!.isEmpty())
                    errorMessage = "There was an error trying to reset your password!"
                else
                    errorMessage = t.message!!

                displayPopUp("Reset Error", errorMessage)
            }

            override fun onResponse(call: Call<ResetResponse>, response: Response<ResetResponse>) {
                customDialog.hideProgressDialog()
                val resetResponse = response.body()
                // A non-2xx status and a 2xx reply with no parsed body both end in the same
                // generic error dialog.
                if(response.isSuccessful && resetResponse != null) {

                    val fullResponse = resetResponse.message
                    displayPopUpAndLeave("Reset Successful", fullResponse)
                } else {
                    displayPopUp("Reset Error","There was an error trying to reset your password! Check your email address and try again.")
                }
            }
        })
    }
}
