/*
 * Collects a new member's name, email, password, confirmation and access-request explanation,
 * checks them locally, and posts them as one JSON object through Retrofit. A tap on the register
 * button runs validate first. Only when it passes does sendRegistration show the shared progress
 * view, build the body and enqueue the call. The callback hides the progress view and turns the
 * reply into an alert: the server's message on success, which closes the activity once the alert
 * goes, or a joined list of field errors on failure. The sign-in button opens the login screen,
 * and a RESULT_OK from it closes this screen too.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegistrationActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the login screen's result.
         */
        const val LOGIN_REQUEST_CODE = 11
    }

    private lateinit var pBar: ProgressBar
    private lateinit var pBarCardView: View
    private lateinit var pText: TextView
    /**
     * Wraps the three progress views above; it is built in onCreate after they are found, so
     * nothing may use it before then.
     */
    private lateinit var customDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        pBar = findViewById(R.id.progress_bar)
        pBarCardView = findViewById<LinearLayout>(R.id.progress_dialog)
        pText = findViewById(R.id.progressDialogText)
        // The progress bar, card and text are looked up first because the helper receives them
        // directly.
        customDialog = ProgressDialog(pBar, pBarCardView,pText, "Loading...")

        val registrationButton = findViewById<Button>(R.id.memberRegistrationButton)
        registrationButton.setOnClickListener {
            checkRegistration()
        }

        val signInBtn = findViewById<Button>(R.id.signInButton)
        signInBtn.setOnClickListener {
            startActivityForResult( Intent(this, LoginActivity::class.java), LOGIN_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful login closes registration; a cancelled login leaves the form as it
        // was.
        if(requestCode == LOGIN_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            finish()
        }
    }

    private fun checkRegistration(){
        // validate stops at the first failing field, so each tap reports only one problem.
        val (valid, message) = validate()
        if (!valid) {
            displayErrorMessage("Request Error", message)
        }else{
            sendRegistration()
        }
    }

    private fun sendRegistration(){
        // Shown before the request; both callbacks below hide it again.
        customDialog.showProgressDialog()
        //POST VALUES
        val registrationBody = JsonObject()
        // Values are sent exactly as typed, without trimming; the confirmation is only sent, not
        // compared with the password here.
        val fullNameTextView = findViewById<EditText>(R.id.fullname_registration_textview)
        registrationBody.addProperty("name", fullNameTextView.text.toString())
        val emailTextView = findViewById<EditText>(R.id.email_registration_textview)
        registrationBody.addProperty("email", emailTextView.text.toString())
        val passwordTextView = findViewById<EditText>(R.id.password_registration_textview)
        registrationBody.addProperty("password", passwordTextView.text.toString())
        val passwordConfirmationTextView = findViewById<EditText>(R.id.password_confirm_registration_textview)
        registrationBody.addProperty("password_confirmation", passwordConfirmationTextView.text.toString())
        val requestExplanationTextView = findViewById<EditText>(R.id.full_access_explanation)
        registrationBody.addProperty("access_request", requestExplanationTextView.text.toString())

        val apiService = ApiClient.client.create(APIService::class.java)
        val registrationCall: Call<JsonObject> = apiService.sendUserRegistration(registrationBody)
        registrationCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                customDialog.hideProgressDialog()
                val result = response.body()
                // Starts as the generic text, which stays unless the error body carries an errors
                // object.
                val errors = StringBuilder("There was an error trying to create your new account. Please Try Again")
                if(response.isSuccessful && result != null) {
                    // A missing or JSON-null message gives null, so a success reply without text
                    // is only logged and the form stays open with no alert.
                    val msg = result.get("message")?.takeUnless { it.isJsonNull }?.asString
                    if(msg.isNullOrEmpty()){
                        Log.e("*** ERROR", "Success message is not returned")
                    }else{
                        displaySuccessMessage("Registration Successful", msg)
                    }
                } else {
                    // For non-2xx replies Retrofit leaves body null and puts the payload in
                    // errorBody. A 2xx reply with an empty body also lands here, but its errorBody
                    // is null, so no alert is shown.
                    val errorStream = response.errorBody()
                    if (null !=  errorStream) {
                        // string() reads the stream to its end, so the error body can be read only
                        // once.
                        val errorResult = errorStream.string()
                        // A body that is not a JSON object, such as a server's error page, keeps
                        // the generic text.
                        val errorJson = try { JSONObject(errorResult) } catch (e: JSONException) { JSONObject() }
                        if(errorJson.has("message")) {
                            // The summary is only logged; the alert shows the field errors or the
                            // generic text instead.
                            val errorSummary = errorJson.get("message")
                            Log.e("*** ERROR", errorSummary.toString())
                        }
                        // Collect the per-field validation messages returned by the server
                        if(errorJson.has("errors")) {
                            // Clearing drops the generic text so the alert lists only the server's
                            // messages.
                            errors.clear()
                            val listInput = ArrayList<String>()
                            // Re-parsing the text of the errors value gives an object whose keys
                            // are field names, each mapping to an array of messages.
                            val errorsText = errorJson.get("errors").toString()
                            val errorJsonObj = JSONObject(errorsText)
                            // Fields are read in a fixed order (name, email, password, request),
                            // so messages appear in that order whatever order the server uses;
                            // other keys are ignored.
                            if (errorJsonObj.has("name")) {
                                val nameErrors = errorJsonObj.get("name") as JSONArray
                                val lengthName = nameErrors.length()
                                for (i in 0 until lengthName) {
                                    listInput.add(nameErrors.get(i).toString())
                                }
                            }
                            if (errorJsonObj.has("email")) {
                                val emailErrors = errorJsonObj.get("email") as JSONArray
                                val lengthEmail = emailErrors.length()
                                for (i in 0 until lengthEmail) {
                                    listInput.add(emailErrors.get(i).toString())
                                }
                            }
                            if (errorJsonObj.has("password")) {
                                val passwordErrors = errorJsonObj.get("password") as JSONArray
                                val lengthPassword = passwordErrors.length()
                                for (i in 0 until lengthPassword) {
                                    listInput.add(passwordErrors.get(i).toString())
                                }
                            }
                            if (errorJsonObj.has("request")) {
                                val requestErrors = errorJsonObj.get("request") as JSONArray
                                val lengthRequest = requestErrors.length()
                                for (i in 0 until lengthRequest) {
                                    listInput.add(requestErrors.get(i).toString())
                                }
                            }
                            // Example: name ["The name field is required."] and password ["Too
                            // short."] give "Errors: The name field is required. Too short."
                            errors.append("Errors: " + TextUtils.join(" ", listInput))
                        }
                        // Shown even when no errors object was present, and in that case it
                        // carries the generic text from the start.
                        displayErrorMessage("Request Error", errors.toString())
                    }
                }
            }
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e("**** ERROR", t.message.toString())
                customDialog.hideProgressDialog()
                // A failure whose throwable has no message only logs and hides the progress view,
                // with no alert.
                if(t.message != null && t.message!!.isNotEmpty()) {
                    displayErrorMessage("Error", t.message.toString())
                }
            }
        })
    }

    /**
     * Returns the verdict with the message for the first failing check; the message is empty only
     * when every check passes. Checks run in form order and move focus to the failing field.
     */
    private fun validate(): Pair<Boolean, String> {
        val fullNameRegistration = findViewById<EditText>(R.id.fullname_registration_textview)
        if(fullNameRegistration.text.isEmpty()) {
            requestFocus(fullNameRegistration)
            return Pair(false, "Full Name is a required field")
        }
        val emailRegistration = findViewById<EditText>(R.id.email_registration_textview)
        if(emailRegistration.text.isEmpty()) {
            requestFocus(emailRegistration)
            return Pair(false, "Email is a required field")
        }
        val passwordRegistration = findViewById<EditText>(R.id.password_registration_textview)
        if(passwordRegistration.text.isEmpty()) {
            requestFocus(passwordRegistration)
            return Pair(false, "Password is a required field")
        }
        // A password of exactly six characters passes this check; five characters fail.
        if(passwordRegistration.text.length < 6) {
            requestFocus(passwordRegistration)
            return Pair(false, "Password must be more then 6 characters")
        }
        val accessRequest = findViewById<EditText>(R.id.full_access_explanation)
        // Only this field is trimmed, so an explanation of nothing but spaces fails, while a name
        // or email of spaces passes the emptiness checks above.
        if(accessRequest.text.trim().isEmpty()) {
            requestFocus(accessRequest)
            return Pair(false, "Please provide an explanation why you require full access")
        }
        return Pair(true, "")
    }

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    private fun displayErrorMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // The empty listener lets OK just dismiss the dialog, leaving the form open for
        // correction.
        builder.setPositiveButton("OK") { _, _ -> }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    private fun displaySuccessMessage(title: String, message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton("OK") { _, _ ->
            finish()
        }
        // Closing on dismiss as well means back or a tap outside the dialog also leaves the
        // screen, not only OK.
        builder.setOnDismissListener { finish() }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }
}
