/*
 * Holds one key and its value as plain text.
 */
package com.ixrevan.sns.core.form.model

data class KeyValue(val key: String, val value: String)
