/*
 * Robolectric tests of the user centre's account screens, run against a test server. They cover
 * password change, guest email binding, the H5 pay link, force binding with its reward screen,
 * unbinding and the verification-code countdown. Most tests log in through base-class helpers and
 * then open a screen from the centre. They use press, which first asserts that the button is
 * visible, as a user would see it. Each test then checks both what the screen shows and what the
 * server holds for the account.
 */
package com.taldador.onesdkbranch

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindRewardView
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindView
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.openWeb.oneSDKBranchOpenWeb
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView
import com.unity3d.player.UnityPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountBindTest : SdkTestBase() {

    @Test
    fun changePassword() {
        val email = registerAndLogin()
        val forget = fromCentre(R.id.modifyBtn, oneSDKBranchForgetView::class.java)
        // The forget screen opened from the centre is expected to show the logged-in email already
        // filled in.
        assertEquals(email, text(forget, R.id.accountText))
        click(forget, R.id.getBtn)
        // Waits until the server has issued a code for this email before typing it in.
        waitUntil { server.lastCode(email) != null }
        type(forget, R.id.VerificationCode, server.lastCode(email))
        type(forget, R.id.newPasswordText, "newpass34")
        click(forget, R.id.okBtn)
        awaitToast("password changed")
        // The password stored on the server must change, not only the toast appear.
        assertEquals("newpass34", server.account(email).password)
    }

    @Test
    fun changePasswordRefusesOtherAccountAndWrongCode() {
        val email = registerAndLogin()
        val other = newEmail()
        val forget = fromCentre(R.id.modifyBtn, oneSDKBranchForgetView::class.java)
        // Another address typed into the account field must be refused locally with the
        // noagreementaccount toast, both when asking for a code and when submitting.
        type(forget, R.id.accountText, other)
        click(forget, R.id.getBtn)
        awaitToast(string(R.string.noagreementaccount))
        // Reset so the second awaitToast cannot be satisfied by the toast left from the first
        // refusal.
        ShadowToast.reset()
        type(forget, R.id.VerificationCode, "123456")
        type(forget, R.id.newPasswordText, "newpass34")
        click(forget, R.id.okBtn)
        awaitToast(string(R.string.noagreementaccount))
        // Neither the code endpoint nor the submit endpoint may have received a request carrying
        // the other account.
        for (endpoint in listOf("modifyPassword", "submitModifyPassword"))
            assertNotEquals(other, server.lastRequest(endpoint)?.optString("account"))
        // own account, code never sent: the server's msg, password kept
        type(forget, R.id.accountText, email)
        click(forget, R.id.okBtn)
        awaitToast("verification code error")
        assertEquals("secret12", server.account(email).password)
    }

    @Test
    fun guestBindsEmail() {
        startGame()
        oneSDKBranch.sendLogin()
        click(open(oneSDKBranchLoginView::class.java), R.id.guestLoginBtn)
        click(open(oneSDKBranchTipsView::class.java), R.id.confirmBtn)
        // loginType 1 in the success callback marks a guest login.
        assertTrue(awaitCallback("onLoginSuccess").contains("\"loginType\":\"1\""))
        // The guest account name is kept so the test can check afterwards that binding removed it
        // on the server.
        val guest = config.account
        val email = newEmail()
        val bind = fromCentre(R.id.bindBtn, oneSDKBranchForgetView::class.java)
        type(bind, R.id.accountText, email)
        click(bind, R.id.getBtn)
        waitUntil { server.lastCode(email) != null }
        type(bind, R.id.VerificationCode, server.lastCode(email))
        type(bind, R.id.newPasswordText, "bindpw56")
        click(bind, R.id.okBtn)
        awaitToast("bind success")
        val account = server.account(email)
        // After binding, the server holds the account as type 2 with the chosen password, and the
        // client config switches to loginType 2 and the email account.
        assertEquals("2", account.type)
        assertEquals("bindpw56", account.password)
        // No account remains on the server under the old guest name.
        assertNull(server.account(guest))
        assertEquals("2", config.loginType)
        assertEquals(email, config.account)
    }

    @Test
    fun payButtonOpensH5PayPage() {
        val email = registerAndLogin()
        val web = fromCentre(R.id.payBtn, oneSDKBranchOpenWeb::class.java)
        // The expected URL ends with the sdkuid query set to the user's server-side id.
        val url = "https://api-one.example/h5pay.php?sdkuid=" + server.account(email).userId
        assertEquals(url, web.intent.getStringExtra("urlPath"))
        // Checks both the urlPath extra the pay screen got and the URL its WebView actually
        // loaded.
        assertEquals(url, shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun forceBindThenRewardScreen() {
        val google = googleLogin("g" + System.nanoTime())
        val centre = openCentre()
        // Before any force binding, the centre of a Google account keeps the unbind button
        // invisible.
        assertEquals(View.INVISIBLE, centre.findViewById<View>(R.id.unBindBtn).visibility)
        val mail = newEmail()
        // With leave set, the force-bind screen is backed out of before the server answers, and
        // the reward screen must still open.
        forceBind(centre, mail, leave = true)
        assertEquals(mail, server.account(google).email)
        // A second force-bind press, with the centre finished and destroyed under the server lock,
        // checks that the reward screen still opens when no centre is left.
        synchronized(server) { // the user leaves the centre before the answer
            press(centre, R.id.forceBindBtn)
            centre.finish()
            destroyFinished()
        }
        open(oneSDKBranchForceBindRewardView::class.java)
    }

    @Test
    fun forceBindWithBadEmailSendsNothing() {
        googleLogin("g" + System.nanoTime())
        press(openCentre(), R.id.forceBindBtn)
        val screen = open(oneSDKBranchForceBindView::class.java)
        // Snapshots of the last request to each endpoint; assertSame below proves that no newer
        // request replaced either of them.
        val code = server.lastRequest("forceBindEmail")
        val submit = server.lastRequest("submitForceBindEmail")
        // An address that fails the email check must stop both the code request and the submit.
        type(screen, R.id.accountText, "not-an-email")
        click(screen, R.id.getBtn)
        type(screen, R.id.VerificationCode, "123456")
        click(screen, R.id.okBtn)
        Thread.sleep(500)
        waitUntil { true }
        assertSame(code, server.lastRequest("forceBindEmail"))
        assertSame(submit, server.lastRequest("submitForceBindEmail"))
        // No further screen, such as the reward screen, may have been started.
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun rewardScreenShowsCodeRewardsAndStatus() {
        val id = "g" + System.nanoTime()
        val google = googleLogin(id)
        val reward = forceBind(openCentre(), newEmail())
        val code = server.account(google).activationCode
        // The code shown is the activation code the server holds for this Google account.
        assertEquals(code, text(reward, R.id.code))
        // With three goods, each line reads index, colon, goods; the fourth slot is GONE and the
        // claimed mark stays INVISIBLE.
        assertEquals(listOf("1: Gold x1000", "2: Diamond x50", "3: Stamina x20"),
            listOf(R.id.reward1, R.id.reward2, R.id.reward3).map { text(reward, it) })
        assertEquals(View.GONE, reward.findViewById<View>(R.id.reward4).visibility)
        assertEquals(View.INVISIBLE, reward.findViewById<View>(R.id.claimed).visibility)
        press(reward, R.id.copyBtn)
        // The copy button puts the code on the system clipboard as the first clip item.
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(code, clip.getItemAt(0).text.toString())
        // Five semicolon-separated goods; when the window regains focus, the list must be redrawn
        // from config.goods, so slot five reads "5: e".
        config.goods = "a;b;c;d;e;"
        reward.onWindowFocusChanged(true)
        assertEquals("5: e", text(reward, R.id.reward5))
    }

    @Test
    fun unbindBoundAccount() {
        val id = "g" + System.nanoTime()
        val google = googleLogin(id)
        forceBind(openCentre(), newEmail())
        // Signing in again after force binding makes the unbind button visible, which press
        // asserts.
        relogin(id)
        val centre = openCentre()
        // With the unbind endpoint unreachable, the exitFailed toast shows; the second press,
        // outside the block, is expected to succeed.
        withEndpoint(config::unForceBindFuncName, unreachable) {
            press(centre, R.id.unBindBtn)
            awaitToast(string(R.string.exitFailed))
        }
        press(centre, R.id.unBindBtn)
        awaitToast("email unbound")
        // Unbinding leaves the email on the server as the empty string.
        assertEquals("", server.account(google).email)
    }

    @Test
    fun getCodeCountdownLasts30s() {
        registerAndLogin()
        val centre = openCentre()
        press(centre, R.id.modifyBtn)
        val forget = open(oneSDKBranchForgetView::class.java)
        val button = forget.findViewById<Button>(R.id.getBtn)
        assertTrue(button.isEnabled)
        val clicked = System.currentTimeMillis()
        click(forget, R.id.getBtn)
        // The countdown label starts at 30S, with the button disabled.
        waitUntil { button.text == "30S" }
        assertFalse(button.isEnabled)
        // Polls every 100 ms, for up to 35 s after the click, until the button is enabled again.
        while (!button.isEnabled && System.currentTimeMillis() < clicked + 35_000) {
            waitUntil { true }
            Thread.sleep(100)
        }
        // At least 29 s must have passed, one second of slack under the 30 s countdown, and the
        // label must return to the getCode string.
        assertTrue(System.currentTimeMillis() - clicked >= 29_000)
        assertTrue(button.isEnabled)
        assertEquals(string(R.string.getCode), button.text.toString())
    }

    /** A user presses only what is shown. */
    private fun press(activity: Activity, id: Int) {
        assertEquals(View.VISIBLE, activity.findViewById<View>(id).visibility)
        click(activity, id)
    }

    /**
     * Opens the user centre, presses the given button and returns the screen of the given class
     * that it started.
     */
    private fun <T : Activity> fromCentre(button: Int, screen: Class<T>): T {
        press(openCentre(), button)
        return open(screen)
    }

    /** Google sign-in from the login screen; gives the account name the server made. */
    private fun googleLogin(id: String): String {
        startGame()
        return signInWithGoogle(id)
    }

    private fun signInWithGoogle(id: String): String {
        // Clearing received makes awaitCallback see only callbacks from this sign-in; loginType 3
        // marks a Google login.
        UnityPlayerActivity.received.clear()
        oneSDKBranch.sendLogin()
        signInWithGoogle(open(oneSDKBranchLoginView::class.java), id)
        assertTrue(awaitCallback("onLoginSuccess").contains("\"loginType\":\"3\""))
        return config.account
    }

    /** User centre → switch, then the same Google account signs in again. */
    private fun relogin(id: String) {
        press(openCentre(), R.id.switchBtn)
        awaitCallback("onSwitchAccountSuccess")
        // Screens finished by the switch are destroyed before signing in again.
        destroyFinished()
        signInWithGoogle(id)
    }

    /**
     * Force-bind screen from the centre (state 505): code for [mail], submit → reward screen, also
     * when the user [leave]s the screen before the server answers.
     */
    private fun forceBind(centre: oneSDKBranchUserInfoView, mail: String, leave: Boolean = false): oneSDKBranchForceBindRewardView {
        press(centre, R.id.forceBindBtn)
        val screen = open(oneSDKBranchForceBindView::class.java)
        type(screen, R.id.accountText, mail)
        click(screen, R.id.getBtn)
        waitUntil { server.lastCode(mail) != null }
        type(screen, R.id.VerificationCode, server.lastCode(mail))
        // The submit, and with leave also the back press and the destroy, all run while the server
        // lock is held, so they happen before the server's answer.
        synchronized(server) {
            click(screen, R.id.okBtn)
            if (leave) {
                click(screen, R.id.backBtn)
                destroyFinished()
            }
        }
        return open(oneSDKBranchForceBindRewardView::class.java)
    }
}
