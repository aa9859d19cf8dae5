// Stand-in for the service that takes reports of hosts suspected of DNS poisoning (neither the
// system nor the extra root store accepted their server certificate): each report is recorded
// through util.Logger.
package security

import util.Logger

class DnsPoisonNotifier {

    fun notifySuspectedHost(host: String, confirmed: Boolean) {
        Logger.warn("dns_poison_suspected host=$host confirmed=$confirmed")
    }

    companion object {
        val instance: Lazy<DnsPoisonNotifier> = lazy { DnsPoisonNotifier() }
    }
}
