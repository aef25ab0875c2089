package com.taldador.onesdkbranch

import com.adjust.sdk.Adjust
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.unity3d.player.mainApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppStartTest : SdkTestBase() {

    @Test
    fun applicationReadsTheManifestAndStartsAdjust() {
        assertTrue(app is mainApplication)
        assertTrue(config.isAllAllocationInManifest)
        assertEquals("A1001", config.appId)
        assertEquals("1", config.producteState)
        oneSDKBranch.sendSDKTrack("evt01")
        startGame()
        oneSDKBranch.sendSDKTrack("evt02")
        assertEquals("evt02", Adjust.getTrackedEvents().last())
    }

    @Test
    fun initSdkLoadsTheEndpointsAndStoresTheDeviceCode() {
        assertEquals("", oneSDKBranch.getPackageType())
        startGame()
        assertTrue(config.pOrderFuncName.startsWith("https://api-one.example/"))
        assertEquals("apk", oneSDKBranch.getPackageType())
        waitUntil { config.macAddress.isNotEmpty() }
        oneSDKBranch.initSDK(game, null)
        awaitToast(string(R.string.sdkAlreadyInit))
    }

    @Test
    fun loginShowsTheLoadingOverlayOnTheCurrentActivity() {
        registerAndLogin()
        assertTrue(received.first().contains("\"loginType\":\"2\""))
    }
}
