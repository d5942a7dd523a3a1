/*
 * Builds a log entry from a throwable and sends it through the log repository. The message may get
 * a prefix, and the full stack trace is rendered to text. The source file and line are taken from
 * the third stack frame. Errors are caught inside run itself, so they become a Failure without
 * passing through the base class error handling.
 */
package com.ixrevan.sns.core.domain

import com.ixrevan.sns.core.ServiceLocator
import com.ixrevan.sns.core.data.model.LogParams
import com.ixrevan.sns.core.data.model.LogType
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.data.source.log.LogRepository
import com.ixrevan.sns.core.domain.model.Result
import com.ixrevan.sns.core.domain.usecase.UseCase
import java.io.PrintWriter
import java.io.StringWriter

internal class SendLogUseCase(
    config: ConfigRepository,
    private val logRepository: LogRepository,
    private val sdkInfo: SdkInfoProvider
) : UseCase<Any, SendLogUseCase.SendLogParams>(config) {

    constructor(
        locator: ServiceLocator
    ) : this(locator.localRepository, locator.logRepository, locator.storage)

    override suspend fun run(params: SendLogParams): Result<Exception, Any> = try {

        val sdkVersion = sdkInfo.getSdkVersion()

        val stackTrace = params.throwable.stackTrace
        // A throwable with no message yields the text "null" here.
        var message: String = params.throwable.message.toString()

        val messagePrefix = params.prefix
        // The prefix goes on its own line above the message. For example, prefix "Upload" and
        // message "timeout" give "Upload\ntimeout".
        if (messagePrefix != null && messagePrefix.isNotEmpty()) {
            message = "$messagePrefix\n$message"
        }

        val stringWriter = StringWriter()

        // The whole trace, including causes, is written as text for the stackTrace field.
        params.throwable.printStackTrace(PrintWriter(stringWriter))

        // Index 2 needs at least three frames. A shorter trace throws here, and the catch below
        // turns that into a Failure. A null fileName shows as "null" in source, for example
        // "null:42".
        val line = stackTrace[2].lineNumber.toString()
        val fileName = stackTrace[2].fileName

        logRepository.sendLog(
            type = params.type,
            info = LogParams(
                source = fileName + ":" + line,
                method = null,
                filename = fileName,
                sdkVersion = sdkVersion,
                message = message,
                stackTrace = stringWriter.toString()
            )
        )
        Result.Success(Any())
    } catch (e: Exception) {
        Result.Failure(e)
    }

    /**
     * prefix defaults to null, in which case the message is sent without a prefix.
     */
    class SendLogParams(
        val type: LogType,
        val throwable: Throwable,
        val prefix: String? = null,
    )
}
