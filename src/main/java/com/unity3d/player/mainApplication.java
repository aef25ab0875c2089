/*
 * An application class that adds nothing to oneSDKBranchApplication; onCreate only calls the
 * parent.
 */
package com.unity3d.player;

import com.taldador.onesdkbranch.activityManager.oneSDKBranchApplication;

public class mainApplication extends oneSDKBranchApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
