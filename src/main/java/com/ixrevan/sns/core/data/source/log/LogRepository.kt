package com.ixrevan.sns.core.data.source.log

import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType

/**
 * Sends error reports to the server's log.
 */
internal interface LogRepository {
    suspend fun sendLog(type: LogType, info: LogParams)
}
