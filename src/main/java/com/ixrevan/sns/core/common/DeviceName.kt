package com.ixrevan.sns.core.common

import android.os.Build

/** The device as the liveness segments name it, e.g. "Google Pixel 8". */
internal fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
