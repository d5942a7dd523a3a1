package com.ixrevan.sns.core.data.model.remote

/**
 * The server's record of one uploaded image (the reply of `POST …/info/idDoc`).
 */
internal data class RemoteIdDoc(
    val idDocType: String? = null,
    val idDocSubType: String? = null,
    val country: String? = null,
    /** The step the image was uploaded for. */
    val docSetType: String? = null,
    var imageId: String? = null,
    val fileName: String? = null,
    /** What the server found wrong with the image; empty when nothing. */
    val warnings: List<Warning>? = null,
) {
    /** message may hold "{docTypes}", for the titles of docTypes. */
    data class Warning(
        val message: String? = null,
        val docTypes: List<String>? = null,
        val hint: String? = null,
        val canContinue: Boolean? = null,
    )
}
