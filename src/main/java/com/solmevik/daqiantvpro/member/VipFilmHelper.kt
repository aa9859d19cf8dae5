package com.solmevik.daqiantvpro.member

import account.CountdownCallback
import android.os.CountDownTimer
import android.widget.TextView
import java.util.Locale

/**
 * Premium first-look films and episodes: which episodes are still locked, and the countdowns until
 * a film opens to everyone, one timer per film shared by the pages that show it.
 */
class VipFilmHelper private constructor() {

    private val timers = HashMap<Long, CountDownTimer>()
    private val listeners = HashMap<Long, MutableList<Pair<String, CountdownCallback>>>()

    /** The time (ms) until [expireTime], counted from the service's [serverTime] (else from now). */
    fun getRemainingTime(expireTime: Long, serverTime: Long?): Long = expireTime - (serverTime ?: System.currentTimeMillis())

    /**
     * Whether the episode at [index] of [total] can be watched without a plan. The newest
     * [lastEpisodeCount] episodes of a first-look series (all of them when the count is missing or
     * zero) stay locked while the first-look time ([countdownHour] hours) runs.
     */
    fun isEpisodeUnlocked(
        movieId: Long, episodeId: Long?, serverTime: Long, countdownHour: Int, lastEpisodeCount: Int?,
        index: Int, total: Int, isNew24: Boolean,
    ): Boolean = countdownHour <= 0 || (lastEpisodeCount != null && lastEpisodeCount > 0 && index < total - lastEpisodeCount)

    /**
     * Counts down the [remainingMs] until film [id] opens, telling [callback] each second (the time
     * as HH:mm:ss) and at the end; the page [pageName] is one of the film's listeners.
     */
    fun startCountdown(
        id: Long, textView: TextView?, callback: CountdownCallback, remainingMs: Long, pageName: String,
        expireTime: Long, countdownHour: Int, serverTime: Long, isNewPhone: Boolean,
    ) {
        val list = listeners.getOrPut(id) { mutableListOf() }
        list.removeAll { it.second === callback }
        list.add(pageName to callback)
        if (timers.containsKey(id) || remainingMs <= 0) return
        timers[id] = object : CountDownTimer(remainingMs, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                val s = millisUntilFinished / 1000
                val text = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                listeners[id]?.toList()?.forEach { it.second.onCountdownTick(millisUntilFinished, text, id, s / 3600) }
            }

            override fun onFinish() {
                timers.remove(id)
                listeners.remove(id)?.forEach { it.second.onFinish() }
            }
        }.start()
    }

    /** Takes [callback] off film [id]'s countdown; the timer goes on for the film's other listeners. */
    fun removeListener(id: Long, textView: TextView?, callback: CountdownCallback) {
        listeners[id]?.removeAll { it.second === callback }
    }

    companion object {
        private val shared by lazy { VipFilmHelper() }

        fun getInstance(): VipFilmHelper = shared
    }
}
