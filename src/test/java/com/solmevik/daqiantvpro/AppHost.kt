package com.solmevik.daqiantvpro

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.Window
import androidx.test.platform.app.InstrumentationRegistry
import java.time.Duration
import org.robolectric.android.controller.ActivityController
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowNetworkInfo
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import backend.StubBackend
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host steps that Android does and Robolectric leaves to the test, shared by tests and the run harness. */
object AppHost {

    /** Creates the manifest's content providers, as Android does when the process starts (on a device with its Android id). */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f3a9c21d07e4b18")
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /** Starts an activity as a TV shows it: not in touch mode, its window focused. */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): ActivityController<T> {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        return Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true)
    }

    /**
     * A remote key into [window] through its view root, as a device delivers it: what the views
     * leave unused moves the focus. A long press holds the key past the long-press time.
     */
    fun press(window: Window, keyCode: Int, long: Boolean = false) {
        val root = window.decorView.viewRootImpl
        // The window in front has the focus (a device's window manager gives it; keys need it).
        if (!window.decorView.hasWindowFocus()) root.windowFocusChanged(true)
        val down = SystemClock.uptimeMillis()
        root.dispatchInputEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0))
        shadowOf(Looper.getMainLooper()).idle()
        if (long) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_000))
            root.dispatchInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS))
        }
        root.dispatchInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The device is on Wi-Fi, as a TV at home is (Robolectric's default is mobile data). */
    fun onWifi() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    /** Starts the backend stand-in and points the app at it. */
    fun startBackend(): StubBackend = StubBackend.start().also {
        System.setProperty("api.base.url", it.baseUrl())
    }

    /**
     * Lets time pass (the main looper's clock, which other threads such as ExoPlayer's also read)
     * until [done] holds, at most [maxMs] of real time.
     */
    fun waitFor(maxMs: Long = 10_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + maxMs
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            Thread.sleep(25)
        }
        return true
    }

    /**
     * Runs the main looper until the app is quiet: no task due, no request open at [backend], for a
     * few rounds in a row (background work posts its results back a little later).
     */
    fun settle(backend: StubBackend? = null, maxMs: Long = 8_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quiet = 0
        var served = -1
        while (quiet < 12 && System.currentTimeMillis() < end) {
            looper.idle()
            val gave = giveSurfaces()
            val nowServed = backend?.requests()?.size ?: 0
            val calm = !gave && looper.isIdle && nowServed == served && (backend == null || backend.inFlight() == 0)
            quiet = if (calm) quiet + 1 else 0
            served = nowServed
            Thread.sleep(25)
        }
    }

    /** Lets [ms] of the app's time pass, so its delayed tasks run, settling at each step as on a device. */
    fun pass(backend: StubBackend?, ms: Long) {
        repeat((ms / 250).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            settle(backend, 1_000)
        }
    }

    /**
     * Gives each attached TextureView without a surface a SurfaceTexture through its listener, as
     * a device's compositor does once the view is drawn (Robolectric draws none). True if it gave one.
     */
    fun giveSurfaces(): Boolean = WindowManagerGlobal.getInstance().windowViews.toList().count { giveSurfaces(it) } > 0

    private fun giveSurfaces(view: View): Boolean {
        if (view is TextureView && view.isAttachedToWindow && view.surfaceTexture == null) {
            val texture = SurfaceTexture(0)
            view.setSurfaceTexture(texture)
            view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, view.width, view.height)
            return true
        }
        return view is ViewGroup && (0 until view.childCount).map { giveSurfaces(view.getChildAt(it)) }.any { it }
    }
}
