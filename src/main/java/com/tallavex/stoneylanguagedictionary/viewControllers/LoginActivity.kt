/*
 * Signs a user in against the dictionary server and records the result locally. onCreate either
 * sends an already logged-in session straight to the dashboard or wires the login and reset
 * buttons. A login click checks the two text fields, posts the credentials as JSON, and on a
 * usable token fetches the current user with that token as a Bearer header. The fetched user is
 * inserted through the user DAO on a background thread, after which the session flag is set and
 * the activity finishes with RESULT_OK. Failure paths end in displayErrorMessage, which hides the
 * shared progress overlay before showing an alert.
 */
package com.tallavex.stoneylanguagedictionary.viewControllers

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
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

import com.tallavex.stoneylanguagedictionary.DictMasterApplication
import com.tallavex.stoneylanguagedictionary.R
import com.tallavex.stoneylanguagedictionary.api.APIService
import com.tallavex.stoneylanguagedictionary.api.ApiClient
import com.tallavex.stoneylanguagedictionary.dao.UserDao
import com.tallavex.stoneylanguagedictionary.database.DictionaryDatabase
import com.tallavex.stoneylanguagedictionary.helper.ProgressDialog
import com.tallavex.stoneylanguagedictionary.helper.SessionManager
import com.tallavex.stoneylanguagedictionary.models.ResponseToken
import com.tallavex.stoneylanguagedictionary.models.User
import com.google.gson.JsonObject

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    /**
     * Taken from the application object in onCreate; only storeUserAndLogin uses userDao.
     */
    private lateinit var dictionaryDatabase: DictionaryDatabase
    private lateinit var userDao: UserDao

    /**
     * These three views are handed to ProgressDialog in onCreate and are not touched directly
     * afterwards.
     */
    private lateinit var pBar: ProgressBar
    private lateinit var pBarCardView: View
    private lateinit var pText: TextView

    /**
     * Shown at the start of makeLoginAttempt and hidden either by displayErrorMessage or by
     * storeUserAndLogin on success.
     */
    private lateinit var customDialog: ProgressDialog

    /**
     * isLoggedIn is read in onCreate to skip the form and set to true only after the user row is
     * stored.
     */
    private lateinit var session: SessionManager


    companion object {
        private const val TAG = "LoginAct"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The cast requires the app's application class to be DictMasterApplication, or onCreate
        // throws ClassCastException.
        this.dictionaryDatabase = (this.application as DictMasterApplication).database
        this.userDao = this.dictionaryDatabase.userDao()

        // Session Manager
        session = SessionManager(applicationContext)

        pBar = findViewById(R.id.progress_bar)
        pBarCardView = findViewById<LinearLayout>(R.id.progress_dialog)
        pText = findViewById(R.id.progressDialogText)

        customDialog = ProgressDialog(pBar, pBarCardView, pText, "Logging In...")

        // If Logged in forward to dashboard
        if (session.isLoggedIn) {
            // User is already logged in. Take him to main activity
            val intent = Intent(this, DashboardActivity::class.java)
            startActivity(intent)
            // finish() does not end onCreate, so the button listeners below are still set on this
            // finishing activity.
            finish()
        }


        val loginButton = findViewById<Button>(R.id.memberLoginButton)
        loginButton.setOnClickListener { view -> loginUser(view) }

        val resetButton = findViewById<Button>(R.id.forgotPasswordButton)
        resetButton.setOnClickListener { view -> resetPassword(view) }

    }


    private fun loginUser(v: View) {
        var isValid: Boolean
        var message: String
        // validate stops at the first failing field, so with both fields empty only the email
        // message is shown.
        var validationResult = this.validate()
        isValid = validationResult.first
        message = validationResult.second

        //If FALSE show error message
        if (!isValid) {
            this.displayErrorMessage("Login Error", message)
            return
        }

        //Else Make Login Attempt to Server
        this.makeLoginAttempt()

    }



    /**
     * Runs the first of two chained requests: a successful login here leads to getUser, which
     * leads to storeUserAndLogin.
     */
    private fun makeLoginAttempt() {
        customDialog.showProgressDialog()

        val jsonObject = JsonObject()
        val usernameTextInput = this.findViewById<EditText>(R.id.username_login_textInput)
        // The username field is sent as "email"; validate only checks that it is non-empty, not
        // its format.
        jsonObject.addProperty("email", usernameTextInput.text.toString())

        val passwordTextInput = this.findViewById<EditText>(R.id.password_login_textInput)
        jsonObject.addProperty("password", passwordTextInput.text.toString())

        // remember_me and device_type are fixed values sent with every attempt.
        jsonObject.addProperty("remember_me", true)

        jsonObject.addProperty("device_type", "Android")

        val loginService = ApiClient.client.create(APIService::class.java)

        // enqueue runs the call asynchronously; Retrofit on Android delivers these callbacks on
        // the main thread, which is why they can show dialogs directly.
        loginService.loginUser(jsonObject).enqueue(
                object : Callback<ResponseToken> {
                    override fun onFailure(call: Call<ResponseToken>, t: Throwable) {
                        Log.e("**** ERROR", t.message.toString())
                        // A throwable without a message gets a generic text instead of an empty
                        // alert.
                        if (t.message.isNullOrEmpty()){
                            displayErrorMessage("Login Error", "There was an error contacting server!")
                            return
                        }
                        displayErrorMessage("Login Error", t.message.toString())
                        return
                    }

                    override fun onResponse(call: Call<ResponseToken>, response: Response<ResponseToken>) {
                        val token = response.body()

                        // A non-2xx status and a 2xx with an empty body are handled alike, since
                        // body() is null in both cases.
                        if (!response.isSuccessful || token == null) {
                            var errorMessageList: MutableList<String> = mutableListOf<String>()
                            var errorMessage: String

                            // The error body can be read only once, so it is kept as a string; a
                            // missing body becomes an empty string.
                            val errorBody = response.errorBody()?.string() ?: ""

                            // A body that is not a JSON object, such as a server's error page,
                            // counts as one without error fields.
                            val jObjError = try { JSONObject(errorBody) } catch (e: JSONException) { JSONObject() }

                            // An "errors" object takes precedence over "message". For example
                            // {"errors":{"email":["a"],"password":["b"]}} yields "Errors: a b",
                            // email entries first; if "errors" has neither key the text is just
                            // "Errors: ".
                            if (jObjError.has("errors")) {

                                val errorsText = jObjError.get("errors").toString()

                                val errorsJson = JSONObject(errorsText)

                                if (errorsJson.has("email")) {

                                    val emailJsonArray = errorsJson.get("email") as JSONArray

                                    for (i in 0 until emailJsonArray.length()) {

                                        errorMessageList.add(emailJsonArray[i].toString())
                                    }
                                }

                                if (errorsJson.has("password")) {

                                    val passwordJsonArray = errorsJson.get("password") as JSONArray

                                    for (i in 0 until passwordJsonArray.length()) {

                                        errorMessageList.add(passwordJsonArray[i].toString())
                                    }
                                }

                                errorMessage = "Errors: " + TextUtils.join(" ", errorMessageList)

                                // Display error message
                                displayErrorMessage("Login Error", errorMessage)
                                return
                            }

                            // Used only when there is no "errors" key, e.g.
                            // {"message":"Unauthorized"} is shown as-is.
                            if (jObjError.has("message")) {
                                // Display error message
                                displayErrorMessage("Login Error", jObjError.get("message").toString())
                                return
                            }

                            // Reached when the error body has neither key, including empty or
                            // non-JSON bodies.
                            displayErrorMessage("Login Error", "The credentials used are not found on the server. Try Again!")
                            return
                        }


                        //Log to logcat the successfully received response
                        Log.e("**** SUCCESS", response.body().toString())

                        // A successful response with an empty access_token is treated as a
                        // server-side problem rather than bad credentials.
                        if (token.access_token.isEmpty()) {
                            // Show error message
                            displayErrorMessage("Login Error", "There was an error on the Server, Please contact support")
                            return
                        }

                        //Get Token to use to fetch current User

                        val accessToken = token.access_token

                        // Get User
                        getUser(accessToken)


                        return
                    }
                }
        )

    }


    /**
     * Fetches the user that owns the token; the overlay stays visible until this call ends in an
     * error or storeUserAndLogin.
     */
    private fun getUser(token: String) {

        // create Bearer Token
        val fullToken = "Bearer $token"


        // Create Header
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        // fullToken already carries the "Bearer " prefix, and the same string is later stored on
        // the user.
        headers["Authorization"] = fullToken

        val loginService = ApiClient.client.create(APIService::class.java)
        loginService.getCurrentUser(headers).enqueue(
                object : Callback<User> {
                    override fun onFailure(call: Call<User>, t: Throwable) {

                        Log.e("**** ERROR", "THERE WAS A CONNECTION ERROR")

                        displayErrorMessage("Login Error", "There was a connection error!. Please Try Again!")
                        return
                    }

                    override fun onResponse(call: Call<User>, response: Response<User>) {
                        val user = response.body()

                        // As with login, an error status and an empty body share this branch.
                        if (!response.isSuccessful || user == null) {

                            var errorMessageList: MutableList<String> = mutableListOf<String>()
                            val errorBody = response.errorBody()?.string() ?: ""

                            // Unlike the login response, this body is checked for "email" at the
                            // top level, not under "errors". Its messages are joined with ", ".
                            // A body that is not a JSON object, such as a server's error page,
                            // counts as one without error fields.
                            val jObjError = try { JSONObject(errorBody) } catch (e: JSONException) { JSONObject() }

                            // For example {"email":["x","y"]} is shown as "Errors: x, y"; any
                            // other body falls through to the generic message.
                            if (jObjError.has("email")) {

                                val jsonArray = jObjError.get("email") as JSONArray

                                for (i in 0 until jsonArray.length()) {
                                    errorMessageList.add(jsonArray[i].toString())
                                }

                                val errorMessage = "Errors: " + TextUtils.join(", ", errorMessageList)

                                // Display error message
                                displayErrorMessage("Login Error", errorMessage)
                                return
                            }

                            displayErrorMessage("Login Error", "Could not return user. Please Try Again!")
                            return
                        }

                        // Add user token
                            user.access_token = fullToken

                        // The token saved with the user is the full header value, prefix included.
                        storeUserAndLogin(user)

                        return
                    }
                }
        )

    }


    /**
     * The insert runs on AsyncTask's background executor so database work stays off the main
     * thread; only after it returns does runOnUiThread set the session flag and close the screen,
     * so the flag is never set without the stored user.
     */
    private fun storeUserAndLogin(user : User){
        // This method will run in a background thread
        AsyncTask.execute {
            // Database tasks
            userDao.insert(user)
            // Switch to UI thread
            runOnUiThread {
                // UI return code and our users response
                // Tell calling activity that the request was successful

                session.isLoggedIn = true

                // The overlay is hidden here because the success path never reaches
                // displayErrorMessage.
                customDialog.hideProgressDialog()

                // The result is set before finish() so a caller that started this screen for a
                // result receives RESULT_OK.
                setResult(Activity.RESULT_OK)

                finish()
            }
        }

    }

    ////////////////////////////////////////
    // Forward to password reset Activity
    ///////////////////////////////////////
    private fun resetPassword(v: View) {
        // This screen is not finished, so going back from the reset screen returns to the login
        // form.
        val intent = Intent(v.context, PasswordResetActivity::class.java)
        startActivity(intent)
    }


    //@desc  VALIDATES FORM RETURNS PAIR
    private fun validate(): Pair<Boolean, String> {
        //VALIDATE EMAIL
        val emailTextInput = this.findViewById<EditText>(R.id.username_login_textInput)

        // isNullOrEmpty rejects only empty text; a value of spaces passes validation.
        if (emailTextInput.text.isNullOrEmpty()) {
            this.requestFocus(emailTextInput)
            return Pair(false, "Please enter a valid email address")
        }

        //VALIDATE PASSWORD
        val passwordTextInput = this.findViewById<EditText>(R.id.password_login_textInput)

        if (passwordTextInput.text.isNullOrEmpty()) {
            this.requestFocus(passwordTextInput)
            return Pair(false, "Please enter a valid password")
        }

        return Pair(true, "")
    }


    //@desc FOCUSES SCREEN ON SPECIFIC VIEW
    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////
    //@desc     DISPLAYS ERROR MESSAGE IN AN ALERT VIEW
    ///////////////////////////////////////////////////////////////////////////////////////

    private fun displayErrorMessage(title: String, message: String) {

        // Also runs for validation errors, when the overlay was never shown; hiding first keeps it
        // from staying over the alert.
        customDialog.hideProgressDialog()

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // The listener is empty; the OK button only dismisses the alert, leaving the form as it
        // was for another attempt.
        builder.setPositiveButton("OK") { dialog, which ->
        }
        val dialog = builder.create()
        dialog.show()

    }

}
