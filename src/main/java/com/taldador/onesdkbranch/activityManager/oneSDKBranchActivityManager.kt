/*
 * Tracks the app's screens through one lazily created shared instance: setCurrentActivity and
 * getCurrentActivity share a single weakly held current screen under a lock, addActivity records
 * each distinct screen weakly, and exit finishes every recorded screen still alive before ending
 * the process.
 */
package com.taldador.onesdkbranch.activityManager

import android.app.Activity
import java.lang.ref.WeakReference

class oneSDKBranchActivityManager {
    private val activityUpdateLock = Any()
    /**
     * Held weakly too, so a finished screen can be collected once Android destroys it.
     */
    private val mList = ArrayList<WeakReference<Activity>>()
    private var sCurrentActivityWeakRef: WeakReference<Activity>? = null

    /**
     * Returns null when no screen was ever set or the set one has since been collected.
     */
    internal fun getCurrentActivity(): Activity? {
        var currentActivity: Activity?
        synchronized(this.activityUpdateLock) {
            currentActivity = this.sCurrentActivityWeakRef?.get()
        }
        return currentActivity
    }

    fun setCurrentActivity(activity: Activity) {
        synchronized(this.activityUpdateLock) {
            this.sCurrentActivityWeakRef = WeakReference(activity)
        }
    }

    /**
     * Null is ignored, and the scan checks every live entry, so adding A to [A, B] leaves the list
     * unchanged; entries whose screen was collected stay in the list.
     */
    fun addActivity(activity: Activity?) {
        var alreadyAdded = false
        if (activity != null) {
            val lastIndex = mList.size - 1
            if (lastIndex >= 0) {
                var i = 0
                var exit = false
                while (true) {
                    if (mList[i].get() == activity) {
                        exit = true
                    }
                    if (i == lastIndex) {
                        break
                    } else {
                        i += 1
                    }
                }
                alreadyAdded = exit
            }
            if (!alreadyAdded) {
                mList.add(WeakReference(activity))
            }
        }
    }

    fun exit() {
        try {
            mList.forEach { (it.get()?.finish()) }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Runs even if a finish call throws, so the process always ends with status 0.
            System.exit(0)
        }
    }

    companion object {
        private val mInstance: oneSDKBranchActivityManager by lazy {
            oneSDKBranchActivityManager()
        }

        @JvmStatic
        @Synchronized
        fun getInstance(): oneSDKBranchActivityManager {
            return mInstance
        }
    }
}
