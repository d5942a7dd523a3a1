/*
 * Retrofit endpoint posting one log entry, with its type as the "type" query parameter and its
 * params as the request body.
 */
package com.ixrevan.sns.core.services.repository.log

import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The server's error log.
 */
internal interface DocApi {
    @POST("logs")
    suspend fun sendLog(@Query("type") type: LogType, @Body info: LogParams)
}
