/*
 * Sets up the key-value store and a process lifecycle observer at start, keeps itself in a static
 * field behind getAppContext, and records the last resumed activity through an inner lifecycle
 * callback. It also holds per-process flags about the player's clarity switch and subtitle check,
 * which start unset in each new process.
 */
package com.solmevik.daqiantvpro.app

import android.app.Activity
import android.app.Application
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.tencent.mmkv.MMKV
import util.AccountPrefs
import util.Logger

class DqApplication : Application() {

    private var currentActivity: Activity? = null

    override fun onCreate() {
        super.onCreate()
        app = this
        // MMKV must be initialized before any MMKV.defaultMMKV call, such as those in UserManager
        // and VipLocalCache.
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(ActivityTracker())
        ProcessLifecycleOwner.get().lifecycle.addObserver(ApplicationLifecycleController.instance)
    }

    fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list, or no entry for this pid, leaves name null, which counts as the
        // main process.
        val name = am.runningAppProcesses?.firstOrNull { it.pid == android.os.Process.myPid() }?.processName
        return name == null || name == packageName
    }

    fun log(msg: String) = Logger.log(TAG, msg)

    /** Whether the user has switched clarity or track since the app started (null: not asked yet). */
    private var haveSwitchResolution: Boolean? = null

    /** Whether the player's subtitle selection has been checked since the app started. */
    private var checkSubtitle = false

    fun getMIsHaveSwitchResolution(): Boolean? = haveSwitchResolution

    fun setMIsHaveSwitchResolution(switched: Boolean) {
        haveSwitchResolution = switched
    }

    fun setCheckSubtitle(checked: Boolean) {
        checkSubtitle = checked
    }

    /** The distribution channel (AccountPrefs.getChannel). */
    fun getChannel(): String = AccountPrefs.getChannel(this)

    private inner class ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only the tracked activity clears the field, so destroying some other activity keeps
            // the current reference.
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        const val TAG = "DqApplication"

        /**
         * Set in onCreate; calling getAppContext or currentActivity before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var app: DqApplication

        fun getAppContext(): DqApplication = app

        /** The activity in the foreground, or null. */
        fun currentActivity(): Activity? = app.currentActivity
    }
}
