package com.ixrevan.sns.core.common

import android.util.Patterns

/** True when the text is one e-mail address. */
internal val String.isEmailValid: Boolean
    get() = Patterns.EMAIL_ADDRESS.matcher(this).matches()
