/*
 * A value that can be read and replaced, like the session token.
 */
package com.ixrevan.sns.core

internal interface ValueHolder<T> {
    fun get(): T
    fun setValue(value: T)
}
