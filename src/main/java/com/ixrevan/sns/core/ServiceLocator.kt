/*
 * Builds and caches the networking, parsing and storage objects for one SDK session, and keeps one
 * shared locator at a time. Most members are lazy, so each is built on first use and then reused.
 * Gson and the OkHttp client feed the Retrofit instance, which creates the API services behind the
 * repositories. tokenStore and storage are passed into the client's interceptors, so requests read
 * the session token and SDK info through them. Text lookups check the strings map first, which
 * starts empty until its internal setter fills it.
 */
package com.ixrevan.sns.core

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.ixrevan.sns.core.common.CommonSettings
import com.ixrevan.sns.core.common.CommonSettingsFactory
import com.ixrevan.sns.core.common.ResourceStringProvider
import com.ixrevan.sns.core.common.SNSSession
import com.ixrevan.sns.core.common.StringResolver
import com.ixrevan.sns.core.data.deserializer.RemoteRequiredDocImagePreviewResultDeserializer
import com.ixrevan.sns.core.data.deserializer.RequiredDocsDeserializer
import com.ixrevan.sns.core.data.model.AgreementRequest
import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc
import com.ixrevan.sns.core.data.model.remote.response.RequiredDocsResponse
import com.ixrevan.sns.core.services.api.calladapter.ErrorCallAdapterFactory
import com.ixrevan.sns.core.services.http.interceptor.AuthInterceptor
import com.ixrevan.sns.core.services.http.interceptor.IdDocLoggingInterceptor
import com.ixrevan.sns.core.services.http.interceptor.SdkInfoInterceptor
import com.ixrevan.sns.core.services.repository.config.AuthApi
import com.ixrevan.sns.core.data.source.config.ConfigRepository
import com.ixrevan.sns.core.services.repository.config.ConfigRepositoryImpl
import com.ixrevan.sns.core.services.repository.log.DocApi
import com.ixrevan.sns.core.data.source.log.LogRepository
import com.ixrevan.sns.core.services.repository.log.LogRepositoryImpl
import com.ixrevan.sns.core.services.repository.remote.RemoteRepository
import com.ixrevan.sns.core.services.repository.remote.RemoteRepositoryImpl
import com.ixrevan.sns.core.services.repository.remote.upload.UploadApi
import com.ixrevan.sns.core.services.repository.remote.upload.UploadDataSource
import com.ixrevan.sns.core.data.source.info.SdkInfoProvider
import com.ixrevan.sns.core.services.repository.sdkinfo.SdkInfoStorage
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

internal class ServiceLocator(
    private val contextRef: WeakReference<Context>,
    val session: SNSSession,
) {

    companion object {

        private var instance: ServiceLocator? = null

        // Reuses the current instance while it belongs to the same session.
        fun getOrCreate(activity: Activity, session: SNSSession): ServiceLocator {
            // The cached locator is kept only when its session is equal by == to the given one.
            // Any other session gets a new locator, whose lazy client, Retrofit and repositories
            // are built again.
            val sl = instance?.let { if (it.session == session) it else null }
                ?: ServiceLocator(WeakReference(activity.applicationContext), session)

            // The result is stored even when it was reused, so current returns it afterwards.
            return sl.also { instance = it }
        }

        /** The locator of the running session, for lookups that have only a Context; null before the start. */
        val current: ServiceLocator? get() = instance

    }

    /**
     * Only a weak reference is held, so this throws NullPointerException once the context has been
     * collected.
     */
    val context: Context get() = contextRef.get()!!.applicationContext

    var strings: Map<String, String> = mapOf()
        internal set
    /**
     * True until the owner assigns strings through the internal setter.
     */
    internal val isStringsEmpty get() = strings.isEmpty()

    var errorCodeMaps: Map<String, Map<String, String>> = mapOf()
        internal set
    /**
     * This is the inner map stored under "errorCodes", or null when that key is absent. The
     * Retrofit error adapter below reads it.
     */
    val errorCodes: Map<String, String>? get() = errorCodeMaps["errorCodes"]
    val flowName: String? get() = session.flowName

    var requiredDocs: AgreementRequest? = null
        internal set

    val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(RequiredDocsResponse::class.java, RequiredDocsDeserializer())
            .registerTypeAdapter(
                RemoteRequiredDoc.ImageReviewResult::class.java,
                RemoteRequiredDocImagePreviewResultDeserializer()
            )
            .create()
    }

    /**
     * Connect, read, write and whole-call timeouts are each 30 seconds, with a ping every 20
     * seconds. Interceptors run in the order they are added: SDK info, then auth, then logging.
     */
    val httpClient by lazy {
        val builder = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .callTimeout(30, TimeUnit.SECONDS)
            .pingInterval(20, TimeUnit.SECONDS)
            .addInterceptor(SdkInfoInterceptor(storage))
            .addInterceptor(AuthInterceptor(tokenStore))
            .addInterceptor(
                IdDocLoggingInterceptor(
                    HttpLoggingInterceptor().apply {
                        // Bodies are logged only when SdkCore.isDebug is set. The regex passed
                        // next selects applicant idDoc paths, ignoring case.
                        level = if (SdkCore.isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                    },
                    Regex("resources/applicants/\\w+/info/idDoc", RegexOption.IGNORE_CASE)
                )
            )

        builder.build()
    }

    /**
     * Every service shares session.url as its base URL, along with this client and Gson.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(session.url)
            .client(httpClient)
            .addCallAdapterFactory(
                ErrorCallAdapterFactory(
                    object : StringResolver {
                        override fun get(key: String): CharSequence? {
                            // errorCodes is read on each lookup, so codes assigned after Retrofit
                            // is built still take effect.
                            return errorCodes?.get(key)
                        }
                    }
                )
            )
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
    }

    /** A Retrofit service on this session's client, for calls outside the repositories above. */
    fun <T> api(service: Class<T>): T = retrofit.create(service)

    /**
     * Each API service is created once from the shared Retrofit instance and reused by its
     * repository.
     */
    private val docService by lazy {
        retrofit.create(DocApi::class.java)
    }

    private val uploadService by lazy {
        retrofit.create(UploadApi::class.java)
    }

    private val authService by lazy {
        retrofit.create(AuthApi::class.java)
    }

    /**
     * The same preferences-backed instance is handed to SdkInfoInterceptor and to
     * ConfigRepositoryImpl.
     */
    val storage: SdkInfoProvider by lazy {
        SdkInfoStorage(context.getSharedPreferences("idensic_mobile_sdk", Context.MODE_PRIVATE))
    }

    val localRepository: ConfigRepository by lazy {
        ConfigRepositoryImpl(authService, storage)
    }

    val remoteRepository: RemoteRepository by lazy {
        // Besides the Retrofit upload service, the upload source gets the raw client and the base
        // URL.
        RemoteRepositoryImpl(
            uploadDataSource = UploadDataSource(
                uploadService,
                httpClient,
                session.url
            )
        )
    }

    val logRepository: LogRepository by lazy {
        LogRepositoryImpl(docService)
    }

    val stringRepository = object : StringResolver {
        override fun get(key: String): CharSequence? {
            // Looks the key up in strings. A missing key is logged and null is returned.
            val ret = strings[key]
            // A miss is only logged at debug level, and callers decide on a fallback.
            if (ret == null) {
                Timber.d("StringRepository: $key is not found")
            }

            return ret
        }
    }

    val resourceStrings = object : ResourceStringProvider {
        override fun getString(id: Int): CharSequence {
            val key = context.getResources().getResourceEntryName(id)
            // The resource's entry name is used as the key. For example, an id named "sns_title"
            // returns strings["sns_title"] when present and the resource's own text otherwise.
            return stringRepository.get(key) ?: context.getResources().getText(id)
        }
    }

    val commonSettings: CommonSettings by lazy {
        CommonSettingsFactory().create()
    }

    /**
     * tokenStore holds no value of its own. Each get and setValue goes straight to
     * session.accessToken, so AuthInterceptor always sees the current token.
     */
    internal val tokenStore = object : ValueHolder<String> {

        override fun get(): String {
            return session.accessToken
        }

        override fun setValue(token: String) {
            session.accessToken = token
        }

    }

}
