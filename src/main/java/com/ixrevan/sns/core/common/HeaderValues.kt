package com.ixrevan.sns.core.common

import java.net.URLEncoder

/**
 * OkHttp accepts only ASCII in header values, so free text is sent URL-encoded; the server decodes
 * it.
 */
internal fun String.toHeaderValue(): String = URLEncoder.encode(this, "UTF-8")
