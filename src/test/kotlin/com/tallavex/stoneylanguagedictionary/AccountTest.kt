/*
 * Drives the account screens (request access, sign in, profile, settings and password reset)
 * through Robolectric against the server that AppTest resets before each test. The tests check
 * each form's validation alerts in the order the screens raise them. After a login they check the
 * session flag and the stored user, and they check how the screens react when the server answers
 * with HTML or an empty body. register and logIn fill in a form, submit it and return the screen
 * without waiting, so each caller then waits on an alert, on isFinishing or on a view. ok
 * dismisses each alert, so the next alert() call matches the newest dialog.
 */
package com.tallavex.stoneylanguagedictionary

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tallavex.stoneylanguagedictionary.viewControllers.LoginActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.PasswordResetActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.ProfileActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.RegistrationActivity
import com.tallavex.stoneylanguagedictionary.viewControllers.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class AccountTest : AppTest() {

    /**
     * Fills every field, with the confirmation equal to the password and a non-empty explanation,
     * so the form passes every check shown below and the request reaches the server. The returned
     * screen may still be waiting for the answer.
     */
    private fun register(email: String, password: String = "secret1"): RegistrationActivity {
        val screen = open(RegistrationActivity::class.java)
        screen.type(R.id.fullname_registration_textview, "Ann Rider")
        screen.type(R.id.email_registration_textview, email)
        screen.type(R.id.password_registration_textview, password)
        screen.type(R.id.password_confirm_registration_textview, password)
        screen.type(R.id.full_access_explanation, "I teach Stoney at school")
        screen.click(R.id.memberRegistrationButton)
        return screen
    }

    /**
     * Submits the login form and returns at once; callers wait for the alert or for the screen to
     * finish.
     */
    private fun logIn(email: String, password: String): LoginActivity {
        val screen = open(LoginActivity::class.java)
        screen.type(R.id.username_login_textInput, email)
        screen.type(R.id.password_login_textInput, password)
        screen.click(R.id.memberLoginButton)
        return screen
    }

    /**
     * Returns the visible cards among the two, in list order: only request_access when logged out,
     * only my_profile when logged in. The tests use this to read the session state from the
     * settings screen.
     */
    private fun cardsShown(settings: SettingsActivity) =
        listOf(R.id.my_profile, R.id.request_access).filter { settings.findViewById<View>(it).visibility == View.VISIBLE }

    @Test
    fun requestAccessChecksTheFormThenCreatesTheUser() {
        val settings = open(SettingsActivity::class.java)
        assertEquals(listOf(R.id.request_access), cardsShown(settings))
        settings.click(R.id.request_access)
        // The card starts the registration screen; nextStarted waits for that intent and open
        // hosts it.
        val screen = open<RegistrationActivity>(nextStarted())

        // With an empty form, the full name is the first check. Each ok() clears the dialog so the
        // next alert() cannot match the old one.
        screen.click(R.id.memberRegistrationButton)
        alert("Full Name is a required field").ok()
        screen.type(R.id.fullname_registration_textview, "Ann Rider")
        screen.type(R.id.email_registration_textview, "ann@example.com")
        screen.click(R.id.memberRegistrationButton)
        alert("Password is a required field").ok()
        // A 5-character password raises the length alert, and the 7-character "secret1" passes it.
        screen.type(R.id.password_registration_textview, "12345")
        screen.click(R.id.memberRegistrationButton)
        alert("Password must be more then 6 characters").ok()
        screen.type(R.id.password_registration_textview, "secret1")
        screen.click(R.id.memberRegistrationButton)
        // The explanation alert comes while the confirmation field is still empty.
        alert("Please provide an explanation why you require full access").ok()

        screen.type(R.id.password_confirm_registration_textview, "secret1")
        screen.type(R.id.full_access_explanation, "I teach Stoney at school")
        screen.click(R.id.memberRegistrationButton)
        // A valid form ends in the success alert, and the screen then closes itself.
        alert("Successfully created user!").ok()
        assertTrue(screen.isFinishing)

        // A second sign-up with the same email shows the server's error text after "Errors: ". The
        // test ends without dismissing it.
        register("ann@example.com")
        alert("Errors: The email has already been taken.")
    }

    @Test
    fun signInFromRequestAccessLogsInAndClosesBoth() {
        register("ann@example.com")
        alert("Successfully created user!").ok()
        val registration = open(RegistrationActivity::class.java)
        // The sign-in button starts login for a result. loginIntent is kept so that result can
        // later be delivered back to this screen.
        registration.click(R.id.signInButton)
        val loginIntent = nextStarted()
        val login = open<LoginActivity>(loginIntent)

        // An empty email and then an empty password are checked before any request; a wrong
        // password shows the server's "Unauthorized".
        login.click(R.id.memberLoginButton)
        alert("Please enter a valid email address").ok()
        login.type(R.id.username_login_textInput, "ann@example.com")
        login.click(R.id.memberLoginButton)
        alert("Please enter a valid password").ok()
        login.type(R.id.password_login_textInput, "wrong-password")
        login.click(R.id.memberLoginButton)
        alert("Unauthorized").ok()

        login.type(R.id.password_login_textInput, "secret1")
        login.click(R.id.memberLoginButton)
        // takeIf yields null until the flag is true, so waitFor keeps polling until the login
        // screen finishes.
        waitFor("the login to finish") { login.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(session.isLoggedIn)
        // query runs the DAO call on a worker thread, because Room refuses the test's main thread.
        val user = query { app.database.userDao().getCurrentUser() }
        assertEquals("ann@example.com", user.email)
        // The stored token carries the "Bearer " prefix.
        assertTrue(user.access_token!!.startsWith("Bearer "))

        // Feeding the login's RESULT_OK back to the registration screen makes that screen finish
        // as well.
        shadowOf(registration).receiveResult(loginIntent, Activity.RESULT_OK, null)
        assertTrue(registration.isFinishing)
    }

    @Test
    fun loginAnswersThatAreNotTheApisJsonShowAnAlert() {
        register("ann@example.com")
        alert("Successfully created user!").ok()
        // An HTML 500 on the login path leads to the credentials-not-found alert rather than a
        // crash.
        answerAsABrokenServer("/api/v1/auth/login", 500, "<html><body>Server Error</body></html>")
        logIn("ann@example.com", "secret1")
        alert("The credentials used are not found on the server. Try Again!").ok()

        mendTheServer()
        // Login now succeeds, but the user endpoint answers 204 with no body. The user fetch
        // fails, and the session stays logged out.
        answerAsABrokenServer("/api/v1/auth/user", 204, "")
        logIn("ann@example.com", "secret1")
        alert("Could not return user. Please Try Again!")
        assertFalse(session.isLoggedIn)
    }

    @Test
    fun requestAccessAnswersThatAreNotTheApisJson() {
        // An HTML 500 from sign-up gives the generic account-error alert.
        answerAsABrokenServer("/api/v1/auth/signup", 500, "<html><body>Server Error</body></html>")
        register("ann@example.com")
        alert("There was an error trying to create your new account. Please Try Again")

        mendTheServer()
        // A 201 whose JSON is empty is not treated as success. The progress view is hidden, and
        // the screen stays open without the success alert.
        answerAsABrokenServer("/api/v1/auth/signup", 201, "{}")
        val screen = register("ann@example.com")
        waitFor("the answer") { screen.findViewById<View>(R.id.progress_dialog).takeIf { it.visibility == View.GONE } }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun settingsFollowTheSessionWhenAChildScreenReturns() {
        val settings = open(SettingsActivity::class.java)
        settings.click(R.id.request_access)
        // The registration intent started from settings is kept so a result can be returned to
        // settings later.
        val registration = nextStarted()
        register("ann@example.com")
        alert("Successfully created user!").ok()
        logIn("ann@example.com", "secret1")
        waitFor("the login") { session.isLoggedIn.takeIf { it } }

        // Even a cancelled result makes settings re-read the session, which is now logged in, so
        // only the profile card shows.
        shadowOf(settings).receiveResult(registration, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(R.id.my_profile), cardsShown(settings))
    }

    @Test
    fun profileShowsTheStoredUserAndLogsOut() {
        // Logging out with no stored user still closes the profile screen.
        val noUser = open(ProfileActivity::class.java)
        noUser.click(R.id.profile_logout_button)
        waitFor("the log out with no stored user") { noUser.isFinishing.takeIf { it } }

        register("ann@example.com")
        alert("Successfully created user!").ok()
        val login = logIn("ann@example.com", "secret1")
        waitFor("the login") { login.isFinishing.takeIf { it } }

        val profile = open(ProfileActivity::class.java)
        // The profile fills its fields asynchronously, so the name is polled for.
        waitFor("the user's name") { profile.findViewById<TextView>(R.id.profile_fullName_textView).text.takeIf { it == "Ann Rider" } }
        assertEquals("ann@example.com", profile.findViewById<TextView>(R.id.profile_email_textView).text.toString())

        profile.click(R.id.profile_logout_button)
        waitFor("the log out") { profile.isFinishing.takeIf { it } }
        assertFalse(session.isLoggedIn)
        // Logging out clears both the session flag and the stored user, and settings go back to
        // showing request access.
        assertNull(query { app.database.userDao().getCurrentUser() })
        assertEquals(listOf(R.id.request_access), cardsShown(open(SettingsActivity::class.java)))
    }

    @Test
    fun passwordResetAnswersWithTheServersMessage() {
        register("ann@example.com")
        alert("Successfully created user!").ok()
        // The forgot-password button on the login screen starts the reset screen.
        open(LoginActivity::class.java).click(R.id.forgotPasswordButton)
        val reset = open<PasswordResetActivity>(nextStarted())

        // An empty email is rejected locally. An unknown email gets the error alert and leaves the
        // screen open. A registered email gets the confirmation, and the screen closes.
        reset.click(R.id.resetPasswordButton)
        alert("You must enter an E-Mail Address").ok()
        reset.type(R.id.reset_email_textInput, "nobody@example.com")
        reset.click(R.id.resetPasswordButton)
        alert("There was an error trying to reset your password! Check your email address and try again.").ok()
        assertFalse(reset.isFinishing)

        reset.type(R.id.reset_email_textInput, "ann@example.com")
        reset.click(R.id.resetPasswordButton)
        alert("We have e-mailed your password reset link!").ok()
        assertTrue(reset.isFinishing)
    }
}
