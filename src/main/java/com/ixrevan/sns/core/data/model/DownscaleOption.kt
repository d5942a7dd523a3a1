package com.ixrevan.sns.core.data.model

import com.google.gson.Gson

/**
 * The config's `downscaleImages` option: true when it is a JSON true or "true"; off when missing.
 */
internal fun CountryConfig.isDownscaleEnabled(gson: Gson): Boolean =
    gson.toJsonTree(options?.get("downscaleImages")).let { it.isJsonPrimitive && it.asBoolean }
