package network

/** The video service's calls that any view model may make. */
class ApiService {

    /** Claims the signed-in user's reward for registering, on the film [movieId]. */
    suspend fun requestRegRewards(movieId: Long): ApiResult<Any> =
        ApiClient.post("user/reg-rewards", mapOf("movieId" to movieId))
}
