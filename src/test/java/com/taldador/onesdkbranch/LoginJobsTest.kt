/*
 * Robolectric tests of the login flows. They cover the account form, auto-login from a stored
 * token, registration, guest login through the tips screen, Google and Facebook results, password
 * reset and the input rules at their bounds. They also cover failures: no network, an unreachable
 * endpoint and an empty answer. Helpers open a fresh login screen, parse a callback's payload as
 * JSON and read the token and account saved in the file preferences. They also check the float
 * ball by finding its view in the game activity.
 */
package com.taldador.onesdkbranch

import android.app.Activity
import android.content.Intent
import android.net.NetworkCapabilities
import android.os.Looper
import android.util.Base64
import android.view.View
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.register.oneSDKBranchRegisterView
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView
import com.unity3d.player.UnityPlayerActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference

class LoginJobsTest : SdkTestBase() {

    private fun loginScreen(): oneSDKBranchLoginView {
        // Finished screens are destroyed first, so earlier login screens are gone before a new one
        // is requested.
        destroyFinished()
        oneSDKBranch.sendLogin()
        return open(oneSDKBranchLoginView::class.java)
    }

    /** A new account, then the game switches account: the next login screen is the form. */
    private fun registeredThenSwitched(email: String, password: String): oneSDKBranchLoginView {
        registerAndLogin(email, password)
        oneSDKBranch.sendSwitchAccount()
        awaitCallback("onSwitchAccountSuccess")
        // Clears the register and switch callbacks, so later awaits see only those of the next
        // login.
        UnityPlayerActivity.received.clear()
        return loginScreen()
    }

    private fun logIn(login: Activity, email: String, password: String) {
        type(login, R.id.accountText, email)
        type(login, R.id.passwordText, password)
        click(login, R.id.loginSubmitBtn)
    }

    /**
     * Takes the callback text after its first space as the JSON payload.
     */
    private fun heard(callback: String) = JSONObject(awaitCallback(callback).substringAfter(' '))
    /**
     * Keys are onesdkbranch_access_ followed by the name; a missing key reads as the empty string.
     */
    private fun stored(key: String) = app.getSharedPreferences("file", 0).getString("onesdkbranch_access_$key", "")
    private fun shows(screen: Activity, id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The ball counts as shown when its root view can be found in the game activity.
     */
    private fun ballShown() = game.findViewById<View>(R.id.nb_sdk_bar_fl) != null

    /**
     * Waits until every listed string has appeared as a toast, in any order.
     */
    private fun toasts(vararg ids: Int) = waitUntil { ids.all { ShadowToast.showedToast(string(it)) } }

    /** Runs the main looper for a while, for answers that must not come. */
    private fun settle() = repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }

    @Test
    fun sendLoginOpensTheAccountFormOnlyWithNetwork() {
        startGame()
        setNetwork()
        // With no transport, login is refused with the nonetwork toast and no screen starts; with
        // cellular, the form opens.
        oneSDKBranch.sendLogin()
        awaitToast(string(R.string.nonetwork))
        assertNull(shadowOf(app).peekNextStartedActivity())
        setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
        val login = loginScreen()
        // type 1 is the account form: the account field and submit button are shown, and the close
        // button is not.
        assertEquals(1, login.intent.getIntExtra("type", 0))
        assertTrue(shows(login, R.id.accountText) && shows(login, R.id.loginSubmitBtn) && !shows(login, R.id.closeBtn))
    }

    @Test
    fun accountLoginReportsTheUserSavesTheTokenAndSendsLogs() {
        val email = newEmail()
        val login = registeredThenSwitched(email, "secret12")
        val uid = server.account(email).userId
        // Waits for the log upload from registration, whose Base64 Logs payload carries this user
        // id, and keeps it to spot the next upload.
        waitUntil { server.lastRequest("updateUserLogs")?.let { logsOf(it).getString("user_id") } == uid }
        val registerLogs = server.lastRequest("updateUserLogs")
        // No ball is shown while the login screen is up after the switch.
        assertFalse(ballShown())
        logIn(login, email, "secret13")
        // A wrong password gives onLoginFailed with code 401 and the server's message.
        val failed = heard("onLoginFailed")
        assertEquals(listOf("401", "wrong password"), listOf(failed.getString("code"), failed.getString("msg")))
        logIn(login, email, "secret12")
        val user = heard("onLoginSuccess")
        val held = server.account(email)
        assertEquals(listOf("200", held.name, held.token, uid, "2", held.uniqueId),
            listOf("code", "name", "token", "uid", "loginType", "unique_id").map { user.getString(it) })
        // A successful login saves the server's token and the email as the stored account.
        assertEquals(listOf(held.token, email), listOf(stored("token"), stored("account")))
        assertTrue(ballShown() && login.isFinishing)
        // A newer updateUserLogs request must follow the login, and it must carry the email as
        // account.
        waitUntil { server.lastRequest("updateUserLogs") !== registerLogs }
        assertEquals(email, logsOf(server.lastRequest("updateUserLogs")).getString("account"))
    }

    /**
     * Logs holds a JSON object encoded in Base64.
     */
    private fun logsOf(request: JSONObject) = JSONObject(String(Base64.decode(request.getString("Logs"), Base64.DEFAULT)))

    @Test
    fun registerLogsInTheNewAccount() {
        startGame()
        val login = loginScreen()
        click(login, R.id.createAccount)
        val register = open(oneSDKBranchRegisterView::class.java)
        val email = newEmail()
        fun submit(account: String, password1: String, password2: String) {
            type(register, R.id.accountText, account)
            type(register, R.id.passwordText1, password1)
            type(register, R.id.passwordText2, password2)
            click(register, R.id.registerBtn)
        }
        // Replacing the @ makes an invalid email, which toasts mustemail; mismatched passwords
        // toast noagreementpassword, and an unreachable register endpoint toasts registerFailed.
        submit(email.replace("@", "_"), "secret12", "secret12")
        awaitToast(string(R.string.mustemail))
        submit(email, "secret12", "secret21")
        awaitToast(string(R.string.noagreementpassword))
        withEndpoint(config::registerFuncName, unreachable) {
            submit(email, "secret12", "secret12")
            awaitToast(string(R.string.registerFailed))
        }
        submit(email, "secret12", "secret12")
        val user = heard("onLoginSuccess")
        val held = server.account(email)
        assertEquals("secret12", held.password)
        assertEquals(listOf(held.userId, "2", held.token), listOf(user.getString("uid"), user.getString("loginType"), stored("token")))
        // A successful register finishes both the register and login screens and shows the ball.
        assertTrue(ballShown() && register.isFinishing && login.isFinishing)
    }

    /** Screens open and close in ordinary use; the SDK keeps none once Android destroys it. */
    @Test
    fun closedScreensCanBeCollected() {
        startGame()
        // The controller reference is dropped after destroy, so only references held elsewhere
        // could keep the screen reachable.
        var screen: ActivityController<oneSDKBranchRegisterView>? = Robolectric.buildActivity(oneSDKBranchRegisterView::class.java).setup()
        val closed = WeakReference<Activity>(screen!!.get())
        screen.get().finish()
        screen.pause().stop().destroy()
        screen = null
        Robolectric.buildActivity(oneSDKBranchRegisterView::class.java).setup() // now the last screen made
        // Runs up to 100 rounds of gc with 10 ms pauses; returning early passes the test, and
        // falling through fails it.
        repeat(100) { System.gc(); if (closed.get() == null) return; Thread.sleep(10) }
        fail("a closed screen is still held")
    }

    /** The network drops during a login, or the server answers with nothing: no login, no crash. */
    @Test
    fun failedLoginRepliesEndTheAttempt() {
        val email = registerAndLogin()
        UnityPlayerActivity.received.clear()
        // With the auto-login endpoint unreachable, the auto page stays open with its close button
        // shown.
        config.autologinFuncName = unreachable
        val auto = loginScreen()
        settle()
        assertTrue(shows(auto, R.id.closeBtn))
        // Closing the auto page is reported as onSwitchAccountSuccess and reveals the Google,
        // Facebook and guest buttons.
        click(auto, R.id.closeBtn)
        awaitCallback("onSwitchAccountSuccess")
        assertTrue(shows(auto, R.id.googleBtn) && shows(auto, R.id.facebookBtn) && shows(auto, R.id.guestLoginBtn))

        // First an unreachable login endpoint, then one that answers with nothing. The screen is
        // finished and destroyed while the second attempt is pending, and the IDloginFailed toast
        // must still show.
        config.loginFuncName = unreachable
        logIn(auto, email, "secret12")
        waitUntil { !loading() }
        config.loginFuncName = missing
        logIn(auto, email, "secret12")
        auto.finish()
        destroyFinished()
        awaitToast(string(R.string.IDloginFailed))
        // Only the switch callback reached the game, and no crash was recorded.
        assertEquals(listOf("onSwitchAccountSuccess"), received)
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun storedLoginSignsInThroughTheAutoLoginPage() {
        val email = registerAndLogin()
        val first = stored("token")
        UnityPlayerActivity.received.clear()
        val auto = loginScreen()
        // type 2 is the auto-login page: the close button and loading texture are shown, the
        // account field is not, and the nickname matches the server.
        assertEquals(2, auto.intent.getIntExtra("type", 0))
        assertTrue(shows(auto, R.id.closeBtn) && shows(auto, R.id.loadTexture) && !shows(auto, R.id.accountText))
        assertEquals(server.account(email).name, text(auto, R.id.nickName))
        val user = heard("onLoginSuccess")
        assertEquals(email, server.lastRequest("authlogin").getString("account"))
        val token = server.account(email).token
        assertEquals(listOf(token, token), listOf(user.getString("token"), stored("token")))
        // Auto-login replaced the stored token with a new one, the same as both the server's token
        // and the one in the callback.
        assertTrue(first != token && auto.isFinishing)
    }

    @Test
    fun autoLoginFallsBackToTheAccountForm() {
        val email = registerAndLogin()
        // An expired token makes auto-login fail with 401, clears the stored token and falls back
        // to the form.
        server.account(email).tokenExpiry = 0
        UnityPlayerActivity.received.clear()
        val refused = loginScreen()
        val failed = heard("onLoginFailed")
        assertEquals("401", failed.getString("code"))
        assertTrue(shows(refused, R.id.accountText) && !shows(refused, R.id.closeBtn))
        assertEquals("", stored("token"))

        logIn(refused, email, "secret12")
        awaitCallback("onLoginSuccess")
        UnityPlayerActivity.received.clear()
        destroyFinished()
        oneSDKBranch.sendLogin()
        // The network is cut after sendLogin, so the page toasts nonetwork. Closing it with Wi-Fi
        // back then shows the form, without finishing the screen or logging in.
        setNetwork()
        val offline = open(oneSDKBranchLoginView::class.java)
        awaitToast(string(R.string.nonetwork))
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        click(offline, R.id.closeBtn)
        awaitCallback("onSwitchAccountSuccess")
        assertTrue(shows(offline, R.id.accountText) && !shows(offline, R.id.closeBtn) && !offline.isFinishing)
        // The token is still empty and only the switch callback was sent, so no login took place.
        assertEquals("", stored("token"))
        assertEquals(listOf("onSwitchAccountSuccess"), received)
    }

    @Test
    fun guestLoginGoesThroughTheTipsScreen() {
        startGame()
        val login = loginScreen()
        click(login, R.id.guestLoginBtn)
        val tips = open(oneSDKBranchTipsView::class.java)
        // The tips screen opens with index 1 and shows the tips1 text.
        assertEquals(listOf("1", string(R.string.tips1)), listOf(tips.intent.getStringExtra("index"), text(tips, R.id.showText)))
        // A missing guest endpoint toasts guestloginFailed and ends the loading state, so confirm
        // can be pressed again.
        withEndpoint(config::guestFuncName, missing) {
            click(tips, R.id.confirmBtn)
            awaitToast(string(R.string.guestloginFailed))
            waitUntil { !loading() }
        }
        click(tips, R.id.confirmBtn)
        val user = heard("onLoginSuccess")
        assertEquals("1", user.getString("loginType"))
        // The server holds the guest as type 1, under the uid reported to the game.
        assertEquals(listOf("1", user.getString("uid")), server.account(config.account).run { listOf(type, userId) })
        assertTrue(tips.isFinishing && login.isFinishing)
    }

    @Test
    fun googleSignInLogsInAsTypeThree() {
        startGame()
        val login = loginScreen()
        val before = server.lastRequest("googleLogin")
        click(login, R.id.googleBtn)
        val cancelled = shadowOf(login).nextStartedActivityForResult
        assertEquals(GoogleSignIn.SIGN_IN_ACTION, cancelled.intent.action)
        // A cancelled Google result sends no callback and makes no new googleLogin request.
        shadowOf(login).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, Intent())
        settle()
        assertTrue(received.isEmpty() && server.lastRequest("googleLogin") === before)

        val id = "g${System.nanoTime()}"
        val email = newEmail()
        click(login, R.id.googleBtn)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina").putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gtok-$id"))
        val user = heard("onLoginSuccess")
        // Type 3 both in the callback and on the server, with the id, token and display name taken
        // from the result extras.
        assertEquals(listOf("3", "3", id, "gtok-$id", "Gina", user.getString("uid")),
            server.account(email).run { listOf(user.getString("loginType"), type, thirdId, thirdToken, name, userId) })
    }

    @Test
    fun facebookSignInLogsInAsTypeFour() {
        startGame()
        val login = loginScreen()
        click(login, R.id.facebookBtn)
        val cancelled = shadowOf(login).nextStartedActivityForResult
        assertEquals(LoginManager.SIGN_IN_ACTION, cancelled.intent.action)
        shadowOf(login).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, Intent())
        // A cancelled Facebook result toasts facebooklogincancel.
        awaitToast(string(R.string.facebooklogincancel))

        val id = "f${System.nanoTime()}"
        val email = newEmail()
        click(login, R.id.facebookBtn)
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(LoginManager.EXTRA_ID, id).putExtra(LoginManager.EXTRA_NAME, "Fay")
                .putExtra(LoginManager.EXTRA_EMAIL, email).putExtra(LoginManager.EXTRA_TOKEN, "ftok-$id"))
        val user = heard("onLoginSuccess")
        // Type 4 both in the callback and on the server, with the id, token and name taken from
        // the result extras.
        assertEquals(listOf("4", "4", id, "ftok-$id", "Fay", user.getString("uid")),
            server.account(email).run { listOf(user.getString("loginType"), type, thirdId, thirdToken, name, userId) })
    }

    @Test
    fun forgetPasswordSetsANewPasswordThatLogsIn() {
        val email = newEmail()
        val login = registeredThenSwitched(email, "secret12")
        type(login, R.id.accountText, email)
        click(login, R.id.forgetPassword)
        val forget = open(oneSDKBranchForgetView::class.java)
        // The forget screen gets index 1 and the account typed on the login screen.
        assertEquals(listOf("1", email), listOf(forget.intent.getStringExtra("index"), text(forget, R.id.accountText)))
        click(forget, R.id.getBtn)
        awaitToast("verification code sent to $email")
        val code = server.lastCode(email)
        fun submit(code: String) {
            type(forget, R.id.VerificationCode, code)
            type(forget, R.id.newPasswordText, "newpass34")
            click(forget, R.id.okBtn)
        }
        // Putting x as the sixth character fails the local digit check with nonumcode. A different
        // digit passes locally and is refused by the server: a code ending in 0 gets 1, any other
        // code gets 0.
        submit(code.replaceRange(5, 6, "x"))
        awaitToast(string(R.string.nonumcode))
        submit(code.replaceRange(5, 6, if (code.endsWith("0")) "1" else "0"))
        awaitToast("verification code error")
        assertEquals("secret12", server.account(email).password)
        // An unreachable submit endpoint must not crash the app; the real submit after the block
        // then changes the password.
        withEndpoint(config::submitForgetPasswordFuncName, unreachable) {
            submit(code)
            settle()
            assertEquals(emptyList<Throwable>(), crashes)
        }
        submit(code)
        awaitToast("password changed")
        assertEquals("newpass34", server.account(email).password)
        assertTrue(forget.isFinishing)
        // The new password logs in from the login screen that stayed open.
        logIn(login, email, "newpass34")
        assertEquals(server.account(email).userId, heard("onLoginSuccess").getString("uid"))
    }

    @Test
    fun accountPasswordCodeAndEmailRulesHoldAtTheirBounds() {
        startGame()
        // Pads with a's to the given total length; for example, email(30) is 24 a's plus @b.com.
        fun email(length: Int) = "a".repeat(length - 6) + "@b.com"
        assertEquals(listOf(false, true, true, false),
            listOf("a@b.c", "a@b.co", email(30), email(31)).map { oneSDKBranchUtils.verificatAccount(game, it) })
        toasts(R.string.shortaccount, R.string.longaccount)
        assertFalse(ShadowToast.showedToast(string(R.string.mustemail)))
        assertFalse(oneSDKBranchUtils.verificatAccount(game, "player1234"))
        awaitToast(string(R.string.mustemail))
        assertFalse(oneSDKBranchUtils.verificatAccount(game, ""))
        awaitToast(string(R.string.noaccount))

        // Passwords of 6 and 20 characters pass, while 5 and 21 fail at the edges; both the
        // shortpassword and longpassword toasts must show.
        assertEquals(listOf(false, false, true, true, false),
            listOf(0, 5, 6, 20, 21).map { oneSDKBranchUtils.verificatPassword(game, "p".repeat(it)) })
        toasts(R.string.shortpassword, R.string.longpassword)

        // A code must be non-empty and all digits; a letter fails with nonumcode.
        assertEquals(listOf(true, false, false),
            listOf("042917", "04291a", "").map { oneSDKBranchUtils.verificatCode(game, it) })
        awaitToast(string(R.string.nonumcode))

        // isEmail rejects consecutive dots, a domain without a dot and a space in the address.
        assertEquals(listOf(true, false, false, false),
            listOf("a.b@x-y.com", "a..b@x.com", "ab@xcom", "a b@x.com").map { oneSDKBranchUtils.isEmail(it) })
    }
}
