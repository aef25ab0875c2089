/*
 * Exercises the user centre that the game's float ball opens after login: the account shown, copy,
 * deletion, logout, switching, nickname changes, screenshots and which buttons each login type
 * gets. Tests register through SdkTestBase and open each screen the SDK starts with open(). They
 * press its buttons, then check the server's account record, the stored preferences, the config
 * and the game's callbacks. switchAndLogIn chains a switch, a fresh login and reopening the
 * centre, so one test can pass through several login types. trapExit blocks System.exit while
 * recording its status, so a logout can be checked without ending the JVM.
 */
package com.taldador.onesdkbranch

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.modifynickname.oneSDKBranchModifyNickName
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.security.Permission
import java.time.Duration
import java.util.concurrent.atomic.AtomicReference

class UserCentreTest : SdkTestBase() {

    /**
     * The centre buttons whose visibility the tests compare; common holds those every login type
     * shows in centreButtonsFollowTheLoginType.
     */
    private val actions = listOf(R.id.clearBtn, R.id.exitBtn, R.id.payBtn, R.id.switchBtn, R.id.modifyNicknameBtn,
            R.id.modifyBtn, R.id.bindBtn, R.id.forceBindBtn, R.id.unBindBtn)
    private val common = setOf(R.id.clearBtn, R.id.exitBtn, R.id.payBtn, R.id.switchBtn, R.id.modifyNicknameBtn)

    /**
     * Null once the SDK has removed the float ball from the game.
     */
    private fun ball(): View? = game.findViewById(R.id.nb_sdk_bar_fl)

    /**
     * Keys are stored with the "onesdkbranch_" prefix; the default "" makes a missing key read the
     * same as a cleared one.
     */
    private fun stored(key: String) = app.getSharedPreferences("file", Context.MODE_PRIVATE).getString("onesdkbranch_$key", "")

    /**
     * Advances Robolectric's clock by the given seconds, running the tasks that fall due; 0 runs
     * only what is due now.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Taps the float ball. */
    private fun shown(centre: Activity) = actions.filter { centre.findViewById<View>(it).visibility == View.VISIBLE }.toSet()

    private fun assertLoggedOut() {
        // Logged out means all four stored keys and the four config fields are empty and the float
        // ball is gone.
        for (key in listOf("access_token", "access_account", "access_logintype", "access_nickName")) assertEquals("", stored(key))
        assertEquals(listOf("", "", "", ""), listOf(config.uid, config.account, config.token, config.loginType))
        assertNull(ball())
    }

    /** Runs [block] with System.exit trapped; gives the exit status, or null when nothing exited. */
    @Suppress("DEPRECATION")
    private fun trapExit(block: (AtomicReference<Int?>) -> Unit): Int? {
        // Holds the exit code seen by checkExit; it stays null if no exit was attempted.
        val status = AtomicReference<Int?>()
        val previous = System.getSecurityManager()
        // Both checkPermission overrides allow everything, so installing the manager blocks
        // nothing but exit.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(code: Int) {
                status.set(code)
                // Throwing keeps Runtime.exit from going on, so the JVM running the tests
                // survives.
                throw SecurityException("exit $code trapped")
            }
        })
        try {
            block(status)
        } finally {
            // The previous manager is restored even when the block throws.
            System.setSecurityManager(previous)
        }
        return status.get()
    }

    @Test
    fun floatBallOpensTheCentreWithTheAccount() {
        val email = registerAndLogin()
        val centre = openCentre()
        val user = server.account(email)!!
        // Long accounts are cut to their first 15 characters plus "...", for example
        // "player1x123@mai..."; every email from newEmail is longer than 15.
        assertEquals(email.take(15) + "...", text(centre, R.id.accountPromptText))
        assertEquals(user.userId, text(centre, R.id.idPromptText))
        assertEquals(user.name, text(centre, R.id.namePrompttText))
    }

    @Test
    fun copyPutsAccountIdAndNicknameOnTheClipboard() {
        val email = registerAndLogin()
        click(openCentre(), R.id.copyBtn)
        val user = server.account(email)!!
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // The clip is three labelled lines: account, user id and nickname.
        assertEquals("Account:$email\nID:${user.userId}\nNickname:${user.name}", clip)
    }

    @Test
    fun deleteWaitsFifteenSecondsThenDeletesAndClears() {
        val email = registerAndLogin()
        val centre = openCentre()
        click(centre, R.id.clearBtn)
        val tips = open(oneSDKBranchTipsView::class.java)
        // The tips screen is started with index "2" for deletion, and with "3" for a nickname
        // change further down.
        assertEquals("2", tips.intent.getStringExtra("index"))
        val confirm = tips.findViewById<Button>(R.id.confirmBtn)
        // After 14 s the confirm button must still be disabled and after 15 s enabled, so the wait
        // ends exactly at 15 s.
        idle(14)
        assertFalse(confirm.isEnabled)
        idle(1)
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        awaitCallback("onDeleteAccountSuccess")
        assertNull(server.account(email))
        assertLoggedOut()
        assertTrue(tips.isFinishing && centre.isFinishing)
    }

    @Test
    fun logoutEndsTheSessionAndExitsTheProcess() {
        val email = registerAndLogin()
        val centre = openCentre()
        val status = trapExit { exited ->
            click(centre, R.id.exitBtn)
            // The logout path ends in System.exit; waiting for the trapped status shows it was
            // reached.
            waitUntil { exited.get() != null }
        }
        assertEquals(0, status)
        // The server's token for the account is emptied, and the SDK context is dropped.
        assertEquals("", server.account(email)!!.token)
        assertNull(always.mContext)
        assertTrue(centre.isFinishing && game.isFinishing)
    }

    @Test
    fun switchFromTheCentreClearsTheLogin() {
        registerAndLogin()
        val centre = openCentre()
        click(centre, R.id.switchBtn)
        awaitCallback("onSwitchAccountSuccess")
        assertLoggedOut()
        assertTrue(centre.isFinishing)
    }

    @Test
    fun nicknameIsSavedAfterTheTips() {
        val email = registerAndLogin()
        val centre = openCentre()
        click(centre, R.id.modifyNicknameBtn)
        val screen = open(oneSDKBranchModifyNickName::class.java)
        // " Brave Fox " must be saved as "BraveFox": every whitespace character goes, not just the
        // ends.
        type(screen, R.id.accountText, " Brave Fox ")
        click(screen, R.id.okBtn)
        val tips = open(oneSDKBranchTipsView::class.java)
        assertEquals("3", tips.intent.getStringExtra("index"))
        click(tips, R.id.confirmBtn)
        awaitToast(string(R.string.modifyAccountSuccess))
        assertEquals("BraveFox", server.account(email)!!.name)
        assertEquals("BraveFox", config.name)
        assertEquals("BraveFox", stored("access_nickName"))
        assertTrue(tips.isFinishing && screen.isFinishing && centre.isFinishing)
    }

    @Test
    fun nicknameFailuresHideTheLoadingAndTheAnswerComesAfterLeaving() {
        registerAndLogin()
        click(openCentre(), R.id.modifyNicknameBtn)
        val screen = open(oneSDKBranchModifyNickName::class.java)
        type(screen, R.id.accountText, "BraveFox")
        click(screen, R.id.okBtn)
        val tips = open(oneSDKBranchTipsView::class.java)
        // Both failure kinds are tried, a 404 that reaches the SDK as an empty reply and a failed
        // post; each must toast and take the loading overlay away, and withEndpoint restores the
        // URL after each.
        for (failing in listOf(missing, unreachable)) withEndpoint(config::modifyNickNameFuncName, failing) {
            // Clears earlier toasts so the second round's wait cannot be met by the first round's
            // toast.
            ShadowToast.reset()
            click(tips, R.id.confirmBtn)
            awaitToast(string(R.string.clearAccountFailed))
            waitUntil { !loading() }
        }
        synchronized(server) { // the server answers once the tips screen is gone
            click(tips, R.id.confirmBtn)
            tips.finish()
            destroyFinished()
        }
        // The success toast and the stored nickname still come after the tips screen has been
        // destroyed.
        awaitToast(string(R.string.modifyAccountSuccess))
        assertEquals("BraveFox", stored("access_nickName"))
    }

    @Test
    fun screenshotAsksForPermissionThenSavesToTheAlbum() {
        registerAndLogin()
        val centre = openCentre()
        val resolver = shadowOf(app.contentResolver)
        val image = ByteArrayOutputStream() // the album's rows get their ids in turn from 1
        // The same stream is registered for rows 1 to 9, so the bytes land in image whichever row
        // id the insert gets.
        for (row in 1L..9L) resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), image)
        click(centre, R.id.screenshotBtn)
        // Saving first asks for the storage permission; the grant and its result are then
        // delivered by hand.
        val asked = shadowOf(centre).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        centre.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        awaitToast(string(R.string.saveToAlbumScuuess))
        assertEquals("Screenshot", resolver.insertStatements.last().contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // The saved image must start with the first four bytes of the PNG file signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte()), image.toByteArray().copyOf(4))
    }

    @Test
    fun screenshotRefusedShowsPhotoAlbumAndSavesNothing() {
        registerAndLogin()
        val centre = openCentre()
        click(centre, R.id.screenshotBtn)
        val asked = shadowOf(centre).lastRequestedPermission
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        centre.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        awaitToast(string(R.string.photoAlbum))
        // A denied permission must leave the images table with no insert.
        assertTrue(shadowOf(app.contentResolver).insertStatements.none { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
    }

    @Test
    fun nicknameIsStrippedOfWhitespaceAndMustBe4To12() {
        registerAndLogin()
        click(openCentre(), R.id.modifyNicknameBtn)
        val screen = open(oneSDKBranchModifyNickName::class.java)
        // gives the nickname passed to the tips screen, or else the toast shown
        fun submit(name: String): String? {
            // submit returns the "value" extra of the screen started next or, failing that, the
            // text of a toast only if exactly one new toast appeared, else null.
            val toasts = ShadowToast.shownToastCount()
            type(screen, R.id.accountText, name)
            click(screen, R.id.okBtn)
            idle()
            val tips = shadowOf(app).nextStartedActivity
            if (tips != null) return tips.getStringExtra("value")
            return if (ShadowToast.shownToastCount() == toasts + 1) ShadowToast.getTextOfLatestToast() else null
        }
        val length = string(R.string.nickNameLengthToast)
        // Whitespace is removed before the checks: " \t " is empty, " ab c " gives 3 chars,
        // "abcdefg hijklm" gives 13; "abcd" (4) and "abcdefghijkl" (12) are the accepted bounds.
        assertEquals(string(R.string.nullNickName), submit(" \t "))
        assertEquals(length, submit(" ab c "))
        assertEquals(length, submit("abcdefg hijklm"))
        assertEquals("abcd", submit(" a b c d "))
        assertEquals("abcdefghijkl", submit("abcdef\nghijkl"))
    }

    @Test
    fun centreButtonsFollowTheLoginType() {
        registerAndLogin()
        var centre = openCentre()
        // An account registered by email gets modify beside the common buttons; a guest ("1") gets
        // bind, and a Google account without email ("3") gets force-bind.
        assertEquals(common + R.id.modifyBtn, shown(centre))
        // The guest login asks for confirmation on a tips screen before it proceeds.
        centre = switchAndLogIn(centre) { click(it, R.id.guestLoginBtn); click(open(oneSDKBranchTipsView::class.java), R.id.confirmBtn) }
        assertEquals("1", config.loginType)
        assertEquals(common + R.id.bindBtn, shown(centre))
        val id = "g" + System.nanoTime()
        centre = switchAndLogIn(centre, google(id))
        assertEquals("3", config.loginType)
        assertEquals(common + R.id.forceBindBtn, shown(centre))
        // once the Google account has an email bound (bind_btn "0") it gets unbind, and keeps the rest
        server.account("$id@gmail.example")!!.email = "$id@mail.example"
        centre = switchAndLogIn(centre, google(id))
        assertEquals("0", config.forceBindBtnIsCanShow)
        assertTrue(shown(centre).containsAll(common + R.id.unBindBtn))
    }

    @Test
    fun afterSwitchTheNextLoginStartsCleanAndShowsTheBallAgain() {
        val email = registerAndLogin()
        val centre = switchAndLogIn(openCentre()) { login ->
            assertEquals(1, login.intent.getIntExtra("type", 0))
            type(login, R.id.accountText, email)
            type(login, R.id.passwordText, "secret12")
            click(login, R.id.loginSubmitBtn)
        }
        // The reopened centre must show the id of the account just logged back in.
        assertEquals(server.account(email)!!.userId, text(centre, R.id.idPromptText))
    }

    /** Switches away in the centre, logs in again on the login screen through [how], reopens the centre. */
    private fun switchAndLogIn(centre: Activity, how: (oneSDKBranchLoginView) -> Unit): oneSDKBranchUserInfoView {
        // Counting callbacks before the switch lets the waits below see exactly one new switch and
        // one new login.
        val logins = received.count { it.startsWith("onLoginSuccess") }
        val switches = received.count { it == "onSwitchAccountSuccess" }
        click(centre, R.id.switchBtn)
        waitUntil { received.count { it == "onSwitchAccountSuccess" } == switches + 1 }
        // The centre finished by the switch is destroyed before the next login, as Android would
        // do.
        destroyFinished()
        oneSDKBranch.sendLogin()
        how(open(oneSDKBranchLoginView::class.java))
        waitUntil { received.count { it.startsWith("onLoginSuccess") } == logins + 1 }
        return openCentre()
    }

    /**
     * Wraps signInWithGoogle as a login step for switchAndLogIn, always with the same account id.
     */
    private fun google(id: String): (oneSDKBranchLoginView) -> Unit = { login -> signInWithGoogle(login, id) }

    @Test
    fun serverRefusalsKeepTheLogin() {
        val email = registerAndLogin()
        config.uid = "0" // an account the server does not know (any more)
        val centre = openCentre()
        click(centre, R.id.clearBtn)
        val tips = open(oneSDKBranchTipsView::class.java)
        // Waits out the 15 s lock on the confirm button.
        idle(15)
        click(tips, R.id.confirmBtn)
        val failed = awaitCallback("onDeleteAccountFailed")
        // A refused deletion reports code 404 with the server's message, and the login stays: ball
        // shown and account stored.
        assertTrue(failed.contains("\"code\":\"404\"") && failed.contains("user not found"))
        assertNotNull(ball())
        assertEquals(email, stored("access_account"))

        val status = trapExit {
            click(centre, R.id.exitBtn)
            awaitToast("user not found")
            // Runs the next second's due tasks, so an exit posted after the toast would still be
            // caught.
            idle(1)
        }
        // A refused logout never exits: the status stays null, the SDK context is kept and the
        // game does not finish.
        assertNull(status)
        assertNotNull(always.mContext)
        assertFalse(game.isFinishing)
    }
}
