/*
 * The factory claims every method whose return type is Call and wraps each call in an
 * ErrorMappingCall. That wrapper passes successful responses on unchanged and turns failures into
 * ApiExceptions through toException, on both the callback path and the blocking path.
 */
package com.ixrevan.sns.core.services.api.calladapter

import com.google.gson.JsonParser
import com.ixrevan.sns.core.common.StringResolver
import com.ixrevan.sns.core.data.model.ApiException
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Turns failed calls into ApiExceptions, for plain and suspend Retrofit methods alike: no
 * connection gives NetworkException, a 5xx answer ServerException, any other non-2xx answer
 * HttpException. An error body `{"description", "errorCode"}` gives the description, unless the
 * resolver has a text for the error code.
 */
internal class ErrorCallAdapterFactory(private val resolver: StringResolver) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit ask the next factory for any other return type.
        if (getRawType(returnType) != Call::class.java) return null
        // The body type, e.g. CountryConfig for Call<CountryConfig>, which the converter parses.
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType() = responseType
            override fun adapt(call: Call<Any>): Call<Any> = ErrorMappingCall(call)
        }
    }

    private fun toException(response: Response<*>): ApiException {
        // string() consumes the error body, so it is read only once. A body that is not a JSON
        // object leaves json null.
        val body = response.errorBody()?.string()
        val json = body?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
        val errorCode = json?.get("errorCode")?.takeIf { it.isJsonPrimitive }?.asString
        // E.g. {"errorCode":"X","description":"Y"} gives the resolver's text for X when there is
        // one, and Y otherwise.
        val description = errorCode?.let { resolver.get(it)?.toString() }
            ?: json?.get("description")?.takeIf { it.isJsonPrimitive }?.asString
        // A 503 gives ServerException, whose description may be null. A 404 with no body gives
        // HttpException with the HTTP reason phrase.
        return when (response.code()) {
            in 500..599 -> ApiException.ServerException(response.code(), description)
            else -> ApiException.HttpException(response.code(), description ?: response.message())
        }
    }

    /** Suspend methods run through enqueue, plain ones through execute. */
    private inner class ErrorMappingCall<T>(private val delegate: Call<T>) : Call<T> by delegate {

        override fun enqueue(callback: Callback<T>) = delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Callbacks receive the wrapper rather than the delegate as their call.
                if (response.isSuccessful) callback.onResponse(this@ErrorMappingCall, response)
                else callback.onFailure(this@ErrorMappingCall, toException(response))
            }

            // Only an IOException counts as a lost connection. Any other throwable passes through
            // unchanged.
            override fun onFailure(call: Call<T>, t: Throwable) =
                callback.onFailure(this@ErrorMappingCall, if (t is IOException) ApiException.NetworkException(t) else t)
        })

        override fun execute(): Response<T> {
            val response = try {
                delegate.execute()
            } catch (e: IOException) {
                throw ApiException.NetworkException(e)
            }
            // A non-2xx response is thrown rather than returned, so callers of execute only ever
            // see successful responses.
            return if (response.isSuccessful) response else throw toException(response)
        }

        /**
         * The clone is wrapped again, so that it keeps the error mapping.
         */
        override fun clone(): Call<T> = ErrorMappingCall(delegate.clone())
    }
}
