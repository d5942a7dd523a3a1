/*
 * Gives a pair only for exactly two parts; "a=b=c" on "=" gives null.
 */
package com.ixrevan.sns.core.form.model

fun parse(input: String, delimiter: String): KeyValue? {
    return input.split(delimiter).run {
        if (this.size == 2) KeyValue(
            this[0],
            this[1]
        ) else null
    }
}
