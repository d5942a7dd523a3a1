package com.ixrevan.sns.core.common

/**
 * Looks a text up by key; null when there is none.
 */
internal interface StringResolver {
    fun get(key: String): CharSequence?
}
