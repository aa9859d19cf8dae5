/*
 * A single process-wide lifecycle observer that keeps a foreground flag in step with onStart and
 * onStop. On the first onStart only, it reports the app start and runs AppStartManager in the main
 * process, and only while AppStartManager's state is still -1. It also owns one
 * LifecycleConnection and acts as its listener. onDestroy disconnects that connection and cancels
 * the shared coroutine scope.
 */
package com.solmevik.daqiantvpro.app

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import connection.LifecycleConnection
import monitor.AppStateMonitor
import account.UserManager
import analytics.AnalyticsReporter

class ApplicationLifecycleController private constructor(): DefaultLifecycleObserver, LifecycleConnection.Listener{
    var connection: LifecycleConnection? = null
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings. After onDestroy cancels
     * the scope, nothing more can run in it.
     */
    val scope = CoroutineScope(SupervisorJob()) // 管理 scope

    /**
     * Starts true, so a read before the first onStart already reports foreground.
     */
    val foregroundFlag = AtomicBoolean(true)

    //onStart的count统计
    private var startCount: Long = 0
    //仅在首次onStart之前为true
    var startAllowed: Boolean = true

    //onHeartbeat的时间戳，间隔超过10秒才更新
    var lastTimestamp: Long = 0

    var reconnectFlag: Boolean = false

    companion object {
        /**
         * SYNCHRONIZED makes sure concurrent first calls to instance build exactly one controller.
         */
        private val instanceLazy: Lazy<ApplicationLifecycleController> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            ApplicationLifecycleController()
        }

        val instance: ApplicationLifecycleController
            get() = instanceLazy.value
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        foregroundFlag.set(true)

        AppStateMonitor.instance.onForeground()
        // startAllowed only holds until the first onStart has finished. Both checks must pass for
        // the start report to be sent.
        if(startAllowed && AppStartManager.instance.state.get() == -1){
            AnalyticsReporter.reportAppStart()
            if(DqApplication.getAppContext().isMainProcess()) {
                val startTime = System.currentTimeMillis()
                DqApplication.getAppContext().log("app===DqApplication start===${startTime}")
                AppStartManager.instance.start()
            }
        }
        updateStartAllowed()
    }

    fun updateStartAllowed(){
        // Example: on the first onStart, startCount goes from 0 to 1, so startAllowed becomes
        // false (1 < 1). Every later onStart then skips the start branch.
        startCount++
        startAllowed = startCount < 1
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        foregroundFlag.set(false)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // The connection is closed first and the scope is cancelled after it.
        releaseConnection()
        // 取消所有协程
        scope.cancel()
    }

    fun startConnection() {
        connection = LifecycleConnection(DqApplication.getAppContext())
        connection?.connect()
        connection?.setListener(this)
    }

    val isLoggedIn: Boolean
        get() = UserManager.getUser()?.token != null

    fun restartConnection() {
        startConnection()
    }

    fun releaseConnection() {
        connection?.disconnect()
    }

    override fun onHeartbeat(){
        // Example: with lastTimestamp at 0, the first heartbeat stores the current time. A
        // heartbeat 5 seconds later leaves it unchanged, and one more than 10 seconds after the
        // stored time replaces it.
        if ((System.currentTimeMillis() - lastTimestamp) >  10 * 1000) {
            lastTimestamp = System.currentTimeMillis()
        }
    }

    override fun onConnectSuccess() {
    }
    override fun onConnectFail() {
    }
    override fun onConnectStart(isReconnect: Boolean) {
    }
}
