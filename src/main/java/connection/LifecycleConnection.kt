// Stand-in for the app's long-connection server: no server is reached; connect() succeeds at once
// and the connection beats every HEARTBEAT_MS, telling its listener, until disconnected.
package connection

import android.content.Context
import android.os.Handler
import android.os.Looper

class LifecycleConnection(context: Context) {

    interface Listener {
        fun onHeartbeat()
        fun onConnectSuccess()
        fun onConnectFail()
        fun onConnectStart(isReconnect: Boolean)
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: Listener? = null
    private var connected = false
    private var everConnected = false

    /**
     * The connected check ends the loop when disconnect comes before the first beat, which
     * connect's posted block starts by a direct call rather than through the handler.
     */
    private val heartbeat = object : Runnable {
        override fun run() {
            if (!connected) return
            listener?.onHeartbeat()
            handler.postDelayed(this, HEARTBEAT_MS)
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun connect() {
        if (connected) return
        // The listener learns whether this is a reconnect; it is false only on this instance's
        // first connect.
        listener?.onConnectStart(everConnected)
        connected = true
        everConnected = true
        // Success and the first beat reach the listener on the main thread after connect has
        // returned, not during the call.
        handler.post {
            listener?.onConnectSuccess()
            heartbeat.run()
        }
    }

    fun disconnect() {
        connected = false
        handler.removeCallbacks(heartbeat)
    }

    companion object {
        const val HEARTBEAT_MS = 5_000L
    }
}
