package network

/** The video service's general calls. */
class ApiService {

    /** Claims the signed-in user's reward for registering, on the film [movieId]. */
    suspend fun requestRegRewards(movieId: Long): ApiResult<Any> =
        ApiClient.post("user/reg-rewards", mapOf("movieId" to movieId))
}
