/*
 * Sends each video-service call as a JSON POST through one lazily built OkHttp client and turns
 * the reply into an ApiResult. The reified post captures T's full generic type in a TypeToken and
 * passes it to the Type overload. That overload runs on the IO dispatcher, adds the signed-in
 * user's token header and unwraps the envelope.
 */
package network

import account.UserManager
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.nornelix.base.exption.HandleException
import com.solmevik.daqiantvpro.R
import com.solmevik.daqiantvpro.app.DqApplication
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The one way the repositories reach the video service: POST a JSON body to `{base}api/{path}` and
 * read the envelope `{"code":200,"msg":"...","data":...}`. Another code becomes a Failure with that
 * code and msg; an I/O error a Failure with code -1. The base URL is the string resource
 * api_base_url, or the system property api.base.url when set.
 */
object ApiClient {

    val gson = Gson()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    private val json = "application/json; charset=utf-8".toMediaType()

    fun baseUrl(): String =
        System.getProperty("api.base.url") ?: DqApplication.getAppContext().getString(R.string.api_base_url)

    suspend inline fun <reified T> post(path: String, body: Any? = null): ApiResult<T> =
        post(path, body, object : TypeToken<T>() {}.type)

    suspend fun <T> post(path: String, body: Any?, type: Type): ApiResult<T> = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(baseUrl().trimEnd('/') + "/api/" + path.trimStart('/'))
            .header("token", UserManager.getUser()?.token.orEmpty())
            .post(gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody(json))
            .build()
        try {
            client.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // An HTTP error keeps its status code; the message is the body, or the status
                    // text when the body is empty.
                    return@withContext ApiResult.Failure(HandleException(response.code, text.ifEmpty { response.message }))
                }
                val envelope = JsonParser.parseString(text).asJsonObject
                val code = envelope.get("code")?.asInt ?: -1
                val msg = envelope.get("msg")?.takeUnless { it.isJsonNull }?.asString
                if (code != 200) {
                    ApiResult.Failure(HandleException(code, msg))
                } else {
                    // A missing or JSON-null data field gives Success(null), so callers must still
                    // null-check the data of a success.
                    ApiResult.Success(envelope.get("data")?.takeUnless { it.isJsonNull }?.let { gson.fromJson<T>(it, type) })
                }
            }
        } catch (e: IOException) {
            ApiResult.Failure(HandleException(-1, e.message ?: e.javaClass.simpleName))
        } catch (e: RuntimeException) {
            // Unparsable or non-object JSON, or data that does not fit the type, raises a runtime
            // error in Gson, which is reported as code -1.
            ApiResult.Failure(HandleException(-1, "bad answer: ${e.message}"))
        }
    }
}
