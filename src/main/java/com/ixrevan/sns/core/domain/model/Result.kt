package com.ixrevan.sns.core.domain.model

/**
 * What a use case returns: its data, or the exception that stopped it.
 */
internal sealed class Result<out E, out T> {
    data class Success<out T>(val data: T) : Result<Nothing, T>()
    data class Failure<out E>(val exception: E) : Result<E, Nothing>()
}
