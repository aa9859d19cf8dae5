package account

/** Receives the ticks of a film's first-look countdown (VipFilmHelper) and its end. */
interface CountdownCallback {

    /** [timeConversion] is the remaining time as text; [id] the film the tick is for. */
    fun onCountdownTick(millisUntilFinished: Long, timeConversion: String, id: Long, hour: Long?)

    fun onFinish()
}
