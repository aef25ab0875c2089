/*
 * Sets up the SDK when the process starts. Manifest settings are read first. Adjust then starts in
 * production mode, but only if the player config holds a non-empty token. A lifecycle callback
 * keeps the activity manager pointed at whichever activity was most recently created or resumed.
 */
package com.taldador.onesdkbranch.activityManager

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig

/**
 * The game's Application extends this one: it reads the manifest settings, starts Adjust and
 * keeps the current activity for the loading overlay.
 */
open class oneSDKBranchApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs before the token lookup below, which reads the player config.
        always.readManifest(this)
        val adjustToken = oneSDKBranchPlayerConfig.getInstance().adjustToken
        if (adjustToken.isNotEmpty()) {
            Adjust.onCreate(AdjustConfig(this, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION))
        }
        // Both the created and resumed callbacks update the current activity, so going back to an
        // earlier screen makes it current again; the other five callbacks leave it unchanged.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                oneSDKBranchActivityManager.getInstance().setCurrentActivity(activity)
            }

            override fun onActivityResumed(activity: Activity) {
                oneSDKBranchActivityManager.getInstance().setCurrentActivity(activity)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
