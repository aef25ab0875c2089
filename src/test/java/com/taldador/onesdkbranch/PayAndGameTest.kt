/*
 * Drives the SDK's payment, tracking, game-info and request-signing entry points from the game's
 * side, using the login, looper and server helpers of SdkTestBase. Each test starts the game,
 * usually after registering or logging in, and calls an oneSDKBranch method. It then steps the
 * main looper until a toast, a listener callback in received or a request recorded by the server
 * shows the outcome. Apk payments are followed through the H5 page activity, whose URL carries the
 * order number. Aab payments reach the BillingClient, whose listener is fetched by reflection and
 * handed a purchase directly.
 */
package com.taldador.onesdkbranch

import android.content.Context
import android.os.Looper
import android.view.View
import com.adjust.sdk.Adjust
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.payManager.oneSDKBranchOrderInfo
import com.taldador.onesdkbranch.payManager.oneSDKBranchPayManager
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindView
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.openWeb.oneSDKBranchOpenWeb
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.PrintStream
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections

class PayAndGameTest : SdkTestBase() {

    @Test
    fun switchAccountClearsLoginHidesBallAndClosesScreens() {
        registerAndLogin()
        val prefs = app.getSharedPreferences("file", Context.MODE_PRIVATE)
        assertTrue(prefs.getString("onesdkbranch_access_token", "")!!.isNotEmpty())
        // Empties the queue of activities started during login, so the open() below gets the
        // screen the ball tap starts and not an earlier one.
        drainStarted()
        click(game, R.id.nb_sdk_bar_fl)
        val centre = open(oneSDKBranchUserInfoView::class.java)
        oneSDKBranch.sendSwitchAccount()
        awaitCallback("onSwitchAccountSuccess")
        awaitToast(string(R.string.switchSuccess))
        // The default "x" makes this pass only when the key is stored as an empty string; a
        // removed key would return "x" and fail.
        assertEquals("", prefs.getString("onesdkbranch_access_token", "x"))
        assertEquals("", prefs.getString("onesdkbranch_access_account", "x"))
        assertEquals("", config.uid)
        assertNull(game.findViewById<View>(R.id.nb_sdk_bar_fl))
        assertNull(game.findViewById<View>(R.id.loadingView))
        assertTrue(centre.isFinishing)
    }

    @Test
    fun apkPayOpensH5PageAndReportsOrderStatusOnClose() {
        registerAndLogin()
        // The first order is left unpaid on the server, so closing its page must report
        // onPayFailed with code 201 and no success.
        val first = payOnWebPage("gem_60")
        val order = server.order(first.number)
        assertEquals("gem_60", order.productId)
        assertEquals(config.uid, order.userId)
        assertEquals("3", order.orderType)
        closeWebPage(first.page)
        assertTrue(awaitCallback("onPayFailed").contains("\"code\":\"201\""))
        assertFalse(received.any { it.startsWith("onPaySuccess") })

        val second = payOnWebPage("gem_120")
        // Marking the order paid on the server before closing makes the same close path report
        // success, carrying the number read off the URL as sdk_order_id.
        server.order(second.number).paid = true
        closeWebPage(second.page)
        assertTrue(awaitCallback("onPaySuccess").contains("\"sdk_order_id\":\"${second.number}\""))
    }

    @Test
    fun payRejectsIncompleteOrdersAndAcceptsDollarOnlyPrice() {
        startGame()
        // Each pair spoils exactly one field of an otherwise valid order and names the toast
        // expected for it; apply(spoil) runs the lambda with the order as receiver.
        val cases = listOf<Pair<Int, oneSDKBranchOrderInfo.() -> Unit>>(
                R.string.nopayCode to { payCode = "" }, R.string.nooid to { oid = null },
                R.string.noplayerName to { playerName = "" }, R.string.noplayerId to { playerId = null },
                R.string.noserverId to { serverId = "" }, R.string.noPrice to { rmb = 0.0; doller = 0.0 },
                R.string.orderNumberZero to { orderNumber = 0 })
        for ((toast, spoil) in cases) {
            oneSDKBranch.sendPay(order("gem_60").apply(spoil))
            awaitToast(string(toast))
        }
        // Only rmb is zeroed here, unlike the noPrice case that zeroes both, so a dollar price of
        // 0.99 alone must let the order through.
        val dollarOnly = order("gem_60").apply { rmb = 0.0 }
        oneSDKBranch.sendPay(dollarOnly)
        // The order request is sent asynchronously; matching order_sign to this oid proves the
        // request is this order's and not an earlier one.
        waitUntil { server.lastRequest("pOrder")?.optString("order_sign") == dollarOnly.oid }
        assertEquals("0.99", server.lastRequest("pOrder").getString("doller"))
    }

    @Test
    fun aabPayLaunchesBillingAndReportsConsumedPurchase() {
        registerAndLogin()
        // The aab package type sends sendPay to Google Play billing instead of the H5 page.
        config.packageType = "aab"
        val info = order("gem_300")
        captureOut { out ->
            oneSDKBranch.sendPay(info)
            waitUntil { out.any { it.contains("billing flow for [gem_300]") } }
        }
        assertEquals("1", server.lastRequest("pOrder").getString("order_type"))
        // Runs all due main-looper tasks, so the check below covers anything the billing launch
        // posted before any purchase arrives.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(received.any { it.startsWith("onPay") })

        // A fresh token per run lets the payLog check tie the server record to this exact
        // purchase.
        val token = "ptok${System.nanoTime()}"
        val purchase = Purchase(JSONObject().put("orderId", "GPA.1").put("packageName", app.packageName)
                .put("purchaseToken", token).toString(), "sig")
        // The listener is the one the pay manager's client was built with; calling it with OK
        // stands for Play reporting a completed purchase.
        billingListener().onPurchasesUpdated(billingResult(BillingClient.BillingResponseCode.OK), listOf(purchase))
        // Callbacks are recorded as the name, a space, then the JSON payload; substringAfter(' ')
        // keeps only the JSON.
        val paid = JSONObject(awaitCallback("onPaySuccess").substringAfter(' '))
        val order = server.order(paid.getString("sdk_order_id"))
        assertTrue(order.paid)
        assertEquals(info.oid, order.orderSign)
        assertTrue(order.payLog.contains(token))
        // After a consumed purchase, the order's adPayId must be the most recent event tracked
        // with Adjust.
        assertEquals(info.adPayId, Adjust.getTrackedEvents().last())
    }

    @Test
    fun aabUnknownProductShowsProductIdInvalid() {
        registerAndLogin()
        config.packageType = "aab"
        // A pay code that billing does not know, here one containing a space, ends in the
        // productIDInvalid toast.
        oneSDKBranch.sendPay(order("gem 60"))
        awaitToast(string(R.string.productIDInvalid))
    }

    @Test
    fun trackSendsTheTokenToAdjustAndSkipsEmpty() {
        startGame()
        val before = Adjust.getTrackedEvents().size
        // An empty token must leave the count of tracked events unchanged.
        oneSDKBranch.sendSDKTrack("")
        assertEquals(before, Adjust.getTrackedEvents().size)
        val token = "trk${System.nanoTime()}"
        oneSDKBranch.sendSDKTrack(token)
        // drop(before) isolates events added after the empty call; exactly one, this token, must
        // appear.
        assertEquals(listOf(token), Adjust.getTrackedEvents().drop(before))
    }

    @Test
    fun gameInfoOfGoogleAccountWithoutEmailOpensForceBind() {
        googleLogin()
        drainStarted()
        val role = "role${System.nanoTime()}"
        oneSDKBranch.updateGameInfo(role, "Knight", "12", "z3", "Zone 3", "sid9")
        // The role id is unique per run, so seeing it in the decoded logs proves this call's
        // request reached the server.
        waitUntil { logs()?.optString("role_id") == role }
        val logs = logs()!!
        assertEquals(config.uid, logs.getString("user_id"))
        assertEquals(listOf("Knight", "12", "z3", "Zone 3", "sid9"),
                listOf("nickName", "game_grade", "zoneId", "zoneName", "sid").map { logs.getString(it) })
        // open() asserts that the next started screen is the force-bind view, which this Google
        // login without an email must produce.
        open(oneSDKBranchForceBindView::class.java)
    }

    /** The network drops: each report and order tells the user it failed. */
    @Test
    fun failedSendsAreToasted() {
        startGame()
        // startGame only waits for the endpoints; this also waits until phoneMd5Code is set before
        // any endpoint is redirected.
        waitUntil { config.phoneMd5Code.isNotEmpty() }
        // Each endpoint is pointed at the unreachable URL just before the call that uses it and is
        // not restored here; resetSdk copies a fresh config's fields back after the test.
        config.updateUserLogsFuncName = unreachable
        oneSDKBranch.sendLogin()
        signInWithGoogle(open(oneSDKBranchLoginView::class.java), "g${System.nanoTime()}")
        awaitToast(string(R.string.updateSDKLogsFailed))
        config.updateGameInfoFuncName = unreachable
        oneSDKBranch.updateGameInfo("r1", "Knight", "12", "z3", "Zone 3", "sid9")
        awaitToast(string(R.string.updateUserLogsFailed))
        config.pOrderFuncName = unreachable
        oneSDKBranch.sendPay(order("gem_60"))
        awaitToast(string(R.string.orderFailed))
    }

    @Test
    fun gameInfoNamesTheFirstEmptyField() {
        startGame()
        val fields = listOf("r1", "Knight", "12", "z3", "Zone 3", "sid9")
        val toasts = listOf(R.string.noroleId, R.string.nonickName, R.string.nogameGrade,
                R.string.nozoneId, R.string.nozoneName, R.string.nosid)
        // Only field i is blanked each round; toasts is index-aligned with fields, so round 2, for
        // example, expects nogameGrade.
        for (i in fields.indices) {
            val f = fields.toMutableList().also { it[i] = "" }
            oneSDKBranch.updateGameInfo(f[0], f[1], f[2], f[3], f[4], f[5])
            awaitToast(string(toasts[i]))
        }
    }

    @Test
    fun requestShowsLoadingOverlayUntilAnsweredAndToastsComeFromWorkers() {
        startGame()
        oneSDKBranch.sendLogin()
        val login = open(oneSDKBranchLoginView::class.java)
        type(login, R.id.accountText, newEmail())
        type(login, R.id.passwordText, "secret12")
        synchronized(server) { // the server answers only after the check
            click(login, R.id.loginSubmitBtn)
            // The overlay must show on the login screen, which is on top, while the game activity
            // gets none.
            waitUntil { login.findViewById<View>(R.id.loadingView) != null }
            assertNull(game.findViewById<View>(R.id.loadingView))
        }
        awaitCallback("onLoginFailed")
        // Once the failure answer arrives, the overlay is removed again.
        assertNull(login.findViewById<View>(R.id.loadingView))
        oneSDKBranch.sendPay(order("gem_60")) // nobody logged in: the server's msg is toasted
        awaitToast("user not found")
    }

    @Test
    fun signatureSortsKeysCaseSensitivelyAndSignsRawValues() {
        registerAndLogin(password = "pa&ss=w0rd") // accepted only if signed over the raw value
        val json = JSONObject().put("b", "2").put("a", "1").put("Z", "0").put("_u", "x")
        // Keys sort by char code, case-sensitively: 'Z' (0x5A) comes before '_' (0x5F), which
        // comes before 'a' and 'b'.
        assertEquals("Z=0&_u=x&a=1&b=2", oneSDKBranchUtils.getJsonSort(json))
        // The expected signature is the SHA-256 of the sorted string between fixed prefix and
        // suffix strings, compared as lowercase hex.
        val digest = MessageDigest.getInstance("SHA-256").digest("A1001Z=0&_u=x&a=1&b=2K-onesdk-demo".toByteArray())
        assertEquals(digest.joinToString("") { "%02x".format(it) }, oneSDKBranchUtils.sortAndSHA256(json).lowercase())
    }

    /**
     * Keeps the page's controller so closeWebPage can drive its lifecycle, plus the order number
     * read off its URL.
     */
    private class WebPay(val page: ActivityController<oneSDKBranchOpenWeb>, val number: String)

    /**
     * oid and adPayId come from nanoTime, so every call yields a distinct order; every field the
     * pay checks require is filled, with both prices nonzero.
     */
    private fun order(payCode: String) = oneSDKBranchOrderInfo().apply {
        this.payCode = payCode; oid = "G${System.nanoTime()}"; adPayId = "adj${System.nanoTime()}"
        playerId = "p7"; playerName = "Hero"; playerLevel = "3"; playerVipLevel = "1"
        serverId = "s2"; serverName = "S2"; rmb = 6.0; doller = 0.99; orderNumber = 1
    }

    /** sendPay for an apk game; the H5 pay page it opens, with the order number read off its URL. */
    private fun payOnWebPage(payCode: String): WebPay {
        val info = order(payCode)
        oneSDKBranch.sendPay(info)
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(oneSDKBranchOpenWeb::class.java.name, intent.component!!.className)
        val url = intent.getStringExtra("urlPath")!!
        // Everything after "&txtOrderID=" is taken as the number, which holds because the next
        // assertion shows that parameter comes last.
        val number = url.substringAfter("&txtOrderID=")
        assertTrue(url, url.contains("?txtGameAccount=p7&txtServerID=s2&product_id=$payCode&txtOrderID="))
        assertEquals(info.oid, server.order(number).orderSign)
        // Builds the page from the very intent the SDK started, so it sees the same urlPath extra.
        return WebPay(Robolectric.buildActivity(oneSDKBranchOpenWeb::class.java, intent).setup(), number)
    }

    /** The close button, then Android destroying the finished page. */
    private fun closeWebPage(page: ActivityController<oneSDKBranchOpenWeb>) {
        click(page.get(), R.id.closeBtn)
        assertTrue(page.get().isFinishing)
        // finish() only marks the page; pause, stop and destroy run the rest of its lifecycle, as
        // Android would.
        page.pause().stop().destroy()
    }

    private fun googleLogin() {
        startGame()
        oneSDKBranch.sendLogin()
        signInWithGoogle(open(oneSDKBranchLoginView::class.java), "g${System.nanoTime()}")
        // loginType "3" is the value a Google sign-in must report.
        assertTrue(awaitCallback("onLoginSuccess").contains("\"loginType\":\"3\""))
    }

    /**
     * The last updateGameInfo request's Logs field is Base64 JSON; the MIME decoder tolerates line
     * breaks. Gives null when no such request exists yet.
     */
    private fun logs(): JSONObject? = server.lastRequest("updateGameInfo")
            ?.let { JSONObject(String(Base64.getMimeDecoder().decode(it.getString("Logs")))) }

    private fun drainStarted() {
        // Each read of nextStartedActivity removes one entry, so the loop ends with the queue
        // empty.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    /** Runs [block] with the lines printed to System.out meanwhile (the billing stand-in's trace). */
    private fun captureOut(block: (List<String>) -> Unit) {
        // Synchronized because printing may happen on another thread while the block reads the
        // list.
        val lines = Collections.synchronizedList(ArrayList<String>())
        val original = System.out
        // Only println(String?) is overridden, so text printed through other overloads is passed
        // on but not captured.
        System.setOut(object : PrintStream(original, true) {
            override fun println(x: String?) { lines.add(x.toString()); super.println(x) }
        })
        try { block(lines) } finally { System.setOut(original) }
    }

    private fun billingListener(): PurchasesUpdatedListener {
        // billingClient is a static on the pay manager, hence get(null); the cast fails if no pay
        // call has created the client yet.
        val clientField = oneSDKBranchPayManager::class.java.getDeclaredField("billingClient")
        clientField.isAccessible = true
        val client = clientField.get(null) as BillingClient
        val listener = BillingClient::class.java.getDeclaredField("purchasesUpdatedListener")
        listener.isAccessible = true
        return listener.get(client) as PurchasesUpdatedListener
    }

    /**
     * BillingResult is built through its declared int constructor, made accessible, with the
     * response code given.
     */
    private fun billingResult(code: Int): BillingResult =
            BillingResult::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType).let {
                it.isAccessible = true
                it.newInstance(code)
            }
}
