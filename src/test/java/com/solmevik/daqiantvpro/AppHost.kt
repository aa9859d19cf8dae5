package com.solmevik.daqiantvpro

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.test.platform.app.InstrumentationRegistry
import backend.StubBackend
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** The host steps that Android does and Robolectric leaves to the test, shared by tests and the run harness. */
object AppHost {

    /** Creates the manifest's content providers, as Android does when the process starts. */
    @Suppress("UNCHECKED_CAST")
    fun startProviders() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
        }
    }

    /**
     * A TV as the app meets it: its windows start out of touch mode (a remote has no touch screen)
     * and it is on Wi-Fi.
     */
    fun tvHost() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** Starts the backend stand-in and points the app at it. */
    fun startBackend(): StubBackend = StubBackend.start().also {
        System.setProperty("api.base.url", it.baseUrl())
    }

    /**
     * Runs the main looper until the app is quiet: no task due, no request open at [backend], for a
     * few rounds in a row (background work posts its results back a little later).
     */
    fun settle(backend: StubBackend? = null, maxMs: Long = 8_000) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + maxMs
        var quiet = 0
        while (quiet < 8 && System.currentTimeMillis() < end) {
            looper.idle()
            val gave = giveSurfaces()
            quiet = if (!gave && looper.isIdle && (backend == null || backend.inFlight() == 0)) quiet + 1 else 0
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
