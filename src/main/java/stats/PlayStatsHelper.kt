package stats

import util.Logger

/**
 * Stand-in for the reward-ad service that counts a film's watch time and offers a reward ad after
 * five minutes. Ads are switched off here: the time is kept and each request is recorded as one
 * line of util.Logger, tagged [TAG], and no ad is ever shown.
 */
object PlayStatsHelper {
    const val TAG = "PlayStats"
    private const val REWARD_TARGET = "watch_5min"

    /** The watch time last saved, in ms. */
    var lookingTime = 0L
        private set

    fun getInstance(): PlayStatsHelper = this

    fun getRewardTarget(): String = REWARD_TARGET

    fun saveMovieLookingTimes(ms: Long) {
        lookingTime = ms
    }

    fun showRewardAds(target: String) {
        Logger.log(TAG, "reward request target=$target watched=${lookingTime}ms (ads off)")
    }

    /** Whether a reward ad is showing: never, with ads off. */
    fun isRewardShown(): Boolean = false
}
