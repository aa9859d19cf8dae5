package monitor

/** When the app last came to the foreground. */
class AppStateMonitor private constructor() {

    var lastForegroundTime = 0L
        private set

    fun onForeground() {
        lastForegroundTime = System.currentTimeMillis()
    }

    companion object {
        val instance: AppStateMonitor by lazy { AppStateMonitor() }
    }
}
