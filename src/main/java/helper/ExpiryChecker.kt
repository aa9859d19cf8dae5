package helper

/** Whether a stream address has expired: its expiry time (ms since 1970) is not after now. */
object ExpiryChecker {
    fun isExpired(expireTime: Long?): Boolean = expireTime != null && expireTime <= System.currentTimeMillis()
}
