package com.taldador.onesdkbranch

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.taldador.onesdkbranch.activityManager.oneSDKBranchActivityManager
import com.taldador.onesdkbranch.always.always
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.payManager.oneSDKBranchPayManager
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindRewardView
import com.taldador.onesdkbranch.view.forcebind.oneSDKBranchForceBindView
import com.taldador.onesdkbranch.view.forget.oneSDKBranchForgetView
import com.taldador.onesdkbranch.view.info.oneSDKBranchUserInfoView
import com.taldador.onesdkbranch.view.login.oneSDKBranchLoginView
import com.taldador.onesdkbranch.view.modifynickname.oneSDKBranchModifyNickName
import com.taldador.onesdkbranch.view.openWeb.oneSDKBranchOpenWeb
import com.taldador.onesdkbranch.view.register.oneSDKBranchRegisterView
import com.taldador.onesdkbranch.view.suspensionWindow.oneSDKBranchSyFloatView
import com.taldador.onesdkbranch.view.tips.oneSDKBranchTipsView
import com.unity3d.player.UnityPlayerActivity
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import platformserver.PlatformServer
import java.lang.reflect.Modifier
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KMutableProperty0
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the SDK as the game does: the Application from the manifest, the game activity of the
 * start, the real screens and the platform server stand-in. The SDK keeps its state in statics,
 * which live as long as Robolectric's sandbox, so each test leaves them as a new process has them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected val server: PlatformServer = PlatformServer.start()
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val config: oneSDKBranchPlayerConfig get() = oneSDKBranchPlayerConfig.getInstance()
    protected val received: List<String> get() = UnityPlayerActivity.received
    protected lateinit var game: UnityPlayerActivity
    private val screens = mutableListOf<ActivityController<out Activity>>()
    /** What no thread caught, which would end the app's process on a device. */
    protected val crashes = CopyOnWriteArrayList<Throwable>()
    /** An endpoint that can't be reached, as when the network drops: the post fails. */
    protected val unreachable = "https://api-one.example:1/interface_v2.php"
    /** A page the server does not have: its 404 reaches the SDK as an empty reply. */
    protected val missing = "https://api-one.example/none.php"

    /**
     * The SDK's spinners turn forever; Robolectric's own animation stepping keeps them going even
     * when removed, so the looper never idles. Real view animations run only while drawn.
     */
    @Before
    fun connectDevice() {
        UnityPlayerActivity.received.clear()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        ShadowView.setUseRealViewAnimations(true)
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @After
    fun resetSdk() {
        destroy { true }
        ShadowView.setUseRealViewAnimations(false)
        setStatic(oneSDKBranch::class.java, "isInit", false)
        for (name in listOf("mContext", "listener", "flLoading")) setStatic(always::class.java, name, null)
        for (name in listOf("mContext", "billingClient")) setStatic(oneSDKBranchPayManager::class.java, name, null)
        for (screen in listOf(oneSDKBranchLoginView::class.java, oneSDKBranchRegisterView::class.java,
                oneSDKBranchTipsView::class.java, oneSDKBranchForgetView::class.java,
                oneSDKBranchForceBindView::class.java, oneSDKBranchUserInfoView::class.java,
                oneSDKBranchOpenWeb::class.java, oneSDKBranchModifyNickName::class.java,
                oneSDKBranchForceBindRewardView::class.java)) setStatic(screen, "app", null)
        setStatic(oneSDKBranchSyFloatView::class.java, "mInstance", null)
        val activities = oneSDKBranchActivityManager::class.java.getDeclaredField("mList")
        activities.isAccessible = true
        (activities.get(oneSDKBranchActivityManager.getInstance()) as MutableList<*>).clear()
        val fresh = oneSDKBranchPlayerConfig()
        for (field in oneSDKBranchPlayerConfig::class.java.declaredFields) {
            if (Modifier.isStatic(field.modifiers)) continue
            field.isAccessible = true
            field.set(config, field.get(fresh))
        }
    }

    protected fun setStatic(owner: Class<*>, name: String, value: Any?) {
        val field = owner.getDeclaredField(name)
        field.isAccessible = true
        field.set(null, value)
    }

    /** The device's network, the host's part: no transport at all means no network. */
    protected fun setNetwork(vararg transports: Int) {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        for (transport in transports) shadowOf(capabilities).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** The game starts and inits the SDK, which loads its endpoints from the server. */
    protected fun startGame(): UnityPlayerActivity {
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        waitUntil { config.loginFuncName.isNotEmpty() }
        return game
    }

    /**
     * Lets the main looper run the SDK's posted messages until [done] holds (10 s at most). Tasks
     * run one by one: idle() never returns while the loading overlay's endless spinner is shown.
     */
    protected fun waitUntil(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        repeat(400) {
            var tasks = 0
            while (!looper.isIdle && tasks++ < 500) looper.runOneTask()
            if (done()) return
            Thread.sleep(25)
        }
        assertTrue("timed out waiting", done())
    }

    /** Waits for the game's listener to hear [callback] and gives what it heard. */
    protected fun awaitCallback(callback: String): String {
        waitUntil { received.any { it.startsWith(callback) } }
        return received.first { it.startsWith(callback) }
    }

    protected fun awaitToast(text: String) = waitUntil { ShadowToast.showedToast(text) }

    protected fun string(id: Int): String = app.getString(id)

    /** Runs [block] with [endpoint] pointed at [url], then points it back. */
    protected fun withEndpoint(endpoint: KMutableProperty0<String>, url: String, block: () -> Unit) {
        val kept = endpoint.get()
        endpoint.set(url)
        block()
        endpoint.set(kept)
    }

    protected fun loading(): Boolean = always::class.java.getDeclaredField("flLoading").run { isAccessible = true; get(null) } != null

    /**
     * Opens, as Android would, the screen that the SDK asked for last, checks its class and gives
     * it the window focus.
     */
    protected fun <T : Activity> open(screen: Class<T>): T {
        waitUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertTrue("started ${intent.component}", intent.component!!.className == screen.name)
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).also { screens += it }.get()
    }

    /** Android destroys a screen after finish(); Robolectric only marks it finishing. */
    protected fun destroyFinished() = destroy { it.isFinishing }

    private fun destroy(which: (Activity) -> Boolean) =
        screens.filter { !it.get().isDestroyed && which(it.get()) }.forEach { it.pause().stop().destroy() }

    /** The float ball's tap: the user centre. */
    protected fun openCentre(): oneSDKBranchUserInfoView {
        click(game, R.id.nb_sdk_bar_fl)
        return open(oneSDKBranchUserInfoView::class.java)
    }

    protected fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
    }

    protected fun click(activity: Activity, id: Int) {
        val view = activity.findViewById<View>(id)
        assertNotNull(view)
        view.performClick()
    }

    protected fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /** The login screen's Google button, then the sign-in (stand-in) answering with account [id]. */
    protected fun signInWithGoogle(login: Activity, id: String) {
        click(login, R.id.googleBtn)
        val signIn = shadowOf(login).nextStartedActivityForResult.intent
        while (shadowOf(app).nextStartedActivity != null) continue
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "$id@gmail.example").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "tok-$id"))
    }

    protected fun newEmail(): String = "player${serial.incrementAndGet()}x${System.nanoTime() % 100000}@mail.example"

    /** Opens the login screen from the game and registers a new account through it. */
    protected fun registerAndLogin(email: String = newEmail(), password: String = "secret12"): String {
        startGame()
        oneSDKBranch.sendLogin()
        val login = open(oneSDKBranchLoginView::class.java)
        click(login, R.id.createAccount)
        val register = open(oneSDKBranchRegisterView::class.java)
        type(register, R.id.accountText, email)
        type(register, R.id.passwordText1, password)
        type(register, R.id.passwordText2, password)
        click(register, R.id.registerBtn)
        awaitCallback("onLoginSuccess")
        return email
    }

    companion object {
        private val serial = AtomicInteger()
    }
}
