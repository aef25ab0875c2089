/*
 * Tests of process start. The first covers the Application reading the manifest and starting
 * Adjust. The second covers SDK init loading the endpoints and the device code, and refusing a
 * second init. The third covers missing or invalid manifest values: each is toasted and keeps the
 * SDK disabled, which then blocks a later login.
 */
package com.taldador.onesdkbranch

import com.adjust.sdk.Adjust
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.unity3d.player.UnityPlayerActivity
import com.unity3d.player.mainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AppStartTest : SdkTestBase() {

    @Test
    fun applicationReadsTheManifestAndStartsAdjust() {
        assertTrue(app is mainApplication)
        assertTrue(config.isAllAllocationInManifest)
        assertEquals("A1001", config.appId)
        assertEquals("1", config.producteState)
        // Sent before the game starts; the test only requires that evt02, sent afterwards, is the
        // latest event Adjust recorded.
        oneSDKBranch.sendSDKTrack("evt01")
        startGame()
        oneSDKBranch.sendSDKTrack("evt02")
        assertEquals("evt02", Adjust.getTrackedEvents().last())
    }

    @Test
    fun initSdkLoadsTheEndpointsAndStoresTheDeviceCode() {
        // The package type is empty before init and apk after it.
        assertEquals("", oneSDKBranch.getPackageType())
        startGame()
        assertTrue(config.pOrderFuncName.startsWith("https://api-one.example/"))
        assertEquals("apk", oneSDKBranch.getPackageType())
        waitUntil { config.phoneMd5Code.isNotEmpty() }
        // A second initSDK call is refused with the sdkAlreadyInit toast.
        oneSDKBranch.initSDK(game, null)
        awaitToast(string(R.string.sdkAlreadyInit))
    }


    @Test
    fun firstMissingOrInvalidMetaDataIsToastedAndKeepsTheSdkDisabled() {
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
        // Each case breaks one key: a null value removes the key, any other value replaces it. The
        // test then reruns onCreate, expects that key's toast and a false flag, and finally puts
        // the old value back.
        val cases = listOf(
                Triple("appId", null, R.string.noappid),
                Triple("producteState", "3", R.string.notproducteState),
                Triple("packageType", "zip", R.string.notPackageType),
                Triple("com.facebook.sdk.ClientToken", null, R.string.nofbToken))
        for ((key, value, toast) in cases) {
            val kept = metaData.getString(key)
            if (value == null) metaData.remove(key) else metaData.putString(key, value)
            // The flag is reset first, so a true left over from an earlier run cannot make
            // assertFalse pass by chance.
            config.isAllAllocationInManifest = false
            ShadowToast.reset()
            app.onCreate()
            assertEquals(key, string(toast), ShadowToast.getTextOfLatestToast())
            assertFalse(key, config.isAllAllocationInManifest)
            metaData.putString(key, kept)
        }
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // With no metaData bundle at all, the toast shown is the one for appId.
        info.metaData = null
        app.onCreate()
        assertEquals(string(R.string.noappid), ShadowToast.getTextOfLatestToast())
        info.metaData = metaData
        // Starting the game with the SDK disabled toasts noAllSuccess. A login attempt repeats
        // that toast and leaves the login endpoint empty.
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertEquals(string(R.string.noAllSuccess), ShadowToast.getTextOfLatestToast())
        oneSDKBranch.sendLogin()
        awaitToast(string(R.string.noAllSuccess))
        assertEquals("", config.loginFuncName)
    }
}
