/*
 * Full-screen activity that shows a force-bind reward code, its claim status and up to five reward
 * entries, all read from the shared player config. On creation it registers with the activity
 * manager, stores itself in the companion `app` field and finishes the force-bind screen if one is
 * open. Reward text is written only once the window gains focus: the goods string is split on ';'
 * into the five TextViews collected in onCreate. The copy button passes the goods code to
 * oneSDKBranchUtils.copyText, and onDestroy empties the slot list and clears `app`.
 */
package com.taldador.onesdkbranch.view.forcebind

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity

class oneSDKBranchForceBindRewardView : oneSDKBranchBaseActivity() {
    companion object {
        /**
         * Holds the live instance from onCreate until onDestroy; doCopy reads it with `!!`, so it
         * must be set before the copy button is tapped.
         */
        var app : oneSDKBranchForceBindRewardView? = null
    }

    /**
     * Reward slots in display order; showRewards indexes into this list, so it has to be filled in
     * onCreate before focus arrives.
     */
    private val rewards = ArrayList<TextView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onesdkbranch_force_bind_reward)
        oneSDKBranchActivityManager.getInstance().addActivity(this)
        app = this
        TAG = "oneSDKBranchForceBindRewardView"

        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        window.setGravity(Gravity.CENTER)


        // Closes the force-bind screen through its companion reference; nothing happens when that
        // reference is null.
        oneSDKBranchForceBindView.app?.finish()

        oneSDKBranchLogUtils.d(
            TAG, "code is " +
                    oneSDKBranchPlayerConfig.getInstance().goodsCode +
                    " reward is " +
                    oneSDKBranchPlayerConfig.getInstance().goods +
                    " status is " +
                    oneSDKBranchPlayerConfig.getInstance().goodsStatus
        )

        val code = findViewById<TextView>(R.id.code)
        code.text = oneSDKBranchPlayerConfig.getInstance().goodsCode

        val copy = findViewById<Button>(R.id.copyBtn)
        copy.setOnClickListener {
            doCopy()
        }

        val back = findViewById<ImageView>(R.id.backBtn)
        back.setOnClickListener {
            finish()
        }

        val claimed = findViewById<TextView>(R.id.claimed)
        // Status "1" shows the copy button and "2" shows the claimed label; any other value leaves
        // both as the layout defines them.
        if (oneSDKBranchPlayerConfig.getInstance().goodsStatus == "1") {
            copy.visibility = View.VISIBLE
            claimed.visibility = View.INVISIBLE
        } else if (oneSDKBranchPlayerConfig.getInstance().goodsStatus == "2") {
            copy.visibility = View.INVISIBLE
            claimed.visibility = View.VISIBLE
        }

        rewards.clear()
        val reward1 = findViewById<TextView>(R.id.reward1)
        val reward2 = findViewById<TextView>(R.id.reward2)
        val reward3 = findViewById<TextView>(R.id.reward3)
        val reward4 = findViewById<TextView>(R.id.reward4)
        val reward5 = findViewById<TextView>(R.id.reward5)
        // Added in order reward1 to reward5, so index 0 is the slot that showRewards labels "1".
        rewards.add(reward1)
        rewards.add(reward2)
        rewards.add(reward3)
        rewards.add(reward4)
        rewards.add(reward5)
    }

    private fun doCopy() {
        val code = oneSDKBranchPlayerConfig.getInstance().goodsCode
        // Passes the companion instance rather than `this`, and throws if `app` is null at that
        // moment.
        oneSDKBranchUtils.copyText(app!!, code)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every regain of focus, so the reward text is rewritten each time the screen
        // returns to the front.
        if (hasFocus) {
            showRewards()
        }
    }

    private fun showRewards() {
        val rewardStrings = oneSDKBranchPlayerConfig.getInstance().goods.split(";")
        oneSDKBranchLogUtils.d(
            TAG,
            "showRewards parts is " + rewardStrings + " length is " + rewardStrings.size
        )
        // Each ';'-separated part fills the slot at the same index, numbered from 1: "a;b" shows
        // "1: a" and "2: b". An empty goods string still yields one empty part, so slot 1 shows
        // "1: ". Parts beyond the five slots are not shown.
        for ((index, value) in rewardStrings.take(rewards.size).withIndex()) {
            rewards[index].visibility = View.VISIBLE
            rewards[index].text = (index + 1).toString() + ": " + value
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Drops the view references and the static pointer, so the finished activity can no longer
        // be reached through `app`.
        rewards.clear()
        app = null
    }
}
