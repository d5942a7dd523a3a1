/*
 * Implements LogRepository by handing each sendLog call unchanged to DocApi, so failures of the
 * Retrofit call reach the caller as thrown.
 */
package com.ixrevan.sns.core.services.repository.log

import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.log.LogRepository

/**
 * Sends error reports through DocApi.
 */
internal class LogRepositoryImpl(private val api: DocApi) : LogRepository {
    override suspend fun sendLog(type: LogType, info: LogParams) = api.sendLog(type, info)
}
