package com.ixrevan.sns.core.common

/**
 * The text of a string resource, as the server may override it.
 */
internal interface ResourceStringProvider {
    fun getString(id: Int): CharSequence
}
