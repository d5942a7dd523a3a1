/*
 * Concatenates each element's string form with no separator, so listOf(1, 2).join() gives "12".
 */
package com.ixrevan.sns.core.widget.util

fun <T> Collection<T>.join(): String {
  return joinToString("")
}
