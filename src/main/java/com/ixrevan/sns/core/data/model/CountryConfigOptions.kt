package com.ixrevan.sns.core.data.model

import com.google.gson.Gson

/** The config's options say to skip the approved result screen. */
internal fun CountryConfig.shouldSkipApproved(gson: Gson) = isOptionSet(gson, "skipApprovedScreen")

internal fun CountryConfig.shouldSkipRejected(gson: Gson) = isOptionSet(gson, "skipRejectedScreen")

internal fun CountryConfig.shouldSkipPending(gson: Gson) = isOptionSet(gson, "skipPendingScreen")

/** The config's options say to scale liveness segments wider than 720 px down. */
internal fun CountryConfig.isDownscaleEnabled(gson: Gson) = isOptionSet(gson, "downscaleImages")

// An option may come as a boolean or as the string "true"; a missing one is off.
private fun CountryConfig.isOptionSet(gson: Gson, key: String): Boolean =
    gson.toJsonTree(options?.get(key)).let { it.isJsonPrimitive && it.asBoolean }
