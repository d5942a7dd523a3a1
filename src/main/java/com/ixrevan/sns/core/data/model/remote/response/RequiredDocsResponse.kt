package com.ixrevan.sns.core.data.model.remote.response

import com.ixrevan.sns.core.data.model.remote.RemoteRequiredDoc

/**
 * The applicant's documents; the server sends them as one object keyed by type
 * (RequiredDocsDeserializer).
 */
internal class RequiredDocsResponse(val items: List<RemoteRequiredDoc>)
