/*
 * With Wi-Fi set as the active network's transport and PlatformServer running, builds the game
 * activity, idles the main looper every 100 ms, at most 100 times, until the SDK config holds a
 * login endpoint, failing otherwise; after sendLogin builds whichever activity was started.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch;
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import platformserver.PlatformServer;

/**
 * The start (stubs/): runs the game under Robolectric, the Android host, with the platform server
 * stand-in. Android creates the Application from the manifest, the game activity inits the SDK,
 * sendLogin opens the login screen, and what happened is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerStart {

    @Test
    public void start() throws Exception {
        PlatformServer.start();
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("start: Application " + application.getClass().getName());
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        oneSDKBranchPlayerConfig config = oneSDKBranchPlayerConfig.getInstance();
        for (int i = 0; i < 100 && config.getLoginFuncName().isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (config.getLoginFuncName().isEmpty()) throw new AssertionError("start: no endpoints from the server");
        System.out.println("start: SDK started, packageType " + oneSDKBranch.getPackageType());
        System.out.println("start: loginFuncName " + config.getLoginFuncName());
        System.out.println("start: registerFuncName " + config.getRegisterFuncName());
        System.out.println("start: guestFuncName " + config.getGuestFuncName());
        System.out.println("start: pOrderFuncName " + config.getpOrderFuncName());

        oneSDKBranch.sendLogin();
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) throw new AssertionError("start: no login screen");
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class), intent).setup();
        System.out.println("start: login screen shown: " + intent.getComponent().getShortClassName()
                + " (type " + intent.getIntExtra("type", 0) + ")");
    }
}
