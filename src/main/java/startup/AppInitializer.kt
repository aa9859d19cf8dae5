package startup

/**
 * What the app learns at start-up. Here: the quick-phone (new-user 24 h) offer, which stays unset
 * until the start-up work records one.
 */
object AppInitializer {

    /** An offer valid until [remainMs] (epoch ms); [new24] marks the new-user variant. */
    class QuickPhoneState(val remainMs: Long, val new24: Boolean)

    private var quickPhoneState: QuickPhoneState? = null

    fun getQuickPhoneState(): QuickPhoneState? = quickPhoneState
}
