/*
 * Shares one OkHttpClient with five-second connect, read and write timeouts and an eight-second
 * cap per call.
 */
package app.bind

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object HttpClientHolder {
    val httpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .writeTimeout(5, TimeUnit.SECONDS)
        .callTimeout(8, TimeUnit.SECONDS)
        .build()
}
