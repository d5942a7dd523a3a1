/*
 * Stand-in for the verification backend: its checks of an uploaded picture, whose findings the
 * upload answers with as warnings.
 */
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

/** Shorter sides below this are too small to read. */
const val MIN_IMAGE_SIDE = 400

/** Mean luma (0-255) below this is too dark. */
const val MIN_IMAGE_BRIGHTNESS = 40

/**
 * A picture of [docType] that is too small to read must be taken again; a too dark one may be kept.
 * Content that is no image (a video) is not checked.
 */
fun imageWarnings(bytes: ByteArray, docType: String): JsonArray {
    val warnings = JsonArray()
    val image = ImageIO.read(ByteArrayInputStream(bytes)) ?: return warnings
    fun warn(message: String, canContinue: Boolean) = warnings.add(JsonObject().apply {
        addProperty("message", message)
        add("docTypes", JsonArray().apply { add(docType) })
        addProperty("hint", docType)
        addProperty("canContinue", canContinue)
    })
    // Luma of every 4th pixel in each direction; transparent pixels show no light, so they don't count.
    val luma = (0 until image.width step 4).flatMap { x -> (0 until image.height step 4).map { y -> image.getRGB(x, y) } }
        .filter { it ushr 24 != 0 }
        .map { ((it shr 16 and 255) * 299 + (it shr 8 and 255) * 587 + (it and 255) * 114) / 1000 }
    when {
        minOf(image.width, image.height) < MIN_IMAGE_SIDE -> warn("{docTypes}: the picture is too small to read.", false)
        luma.isNotEmpty() && luma.average() < MIN_IMAGE_BRIGHTNESS -> warn("{docTypes}: the picture is too dark.", true)
    }
    return warnings
}
