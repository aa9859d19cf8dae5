package ug

import util.Logger

/**
 * Report sink for hosts whose server certificate neither the system nor the extra root store
 * accepted (suspected DNS poisoning). Like the app's other event sinks it records the report
 * through [Logger].
 */
class DnsPoisonNotifier {

    fun notifySuspectedHost(host: String, confirmed: Boolean) {
        Logger.warn("dns_poison_suspected host=$host confirmed=$confirmed")
    }

    companion object {
        val instance: Lazy<DnsPoisonNotifier> = lazy { DnsPoisonNotifier() }
    }
}
