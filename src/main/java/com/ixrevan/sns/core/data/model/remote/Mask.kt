package com.ixrevan.sns.core.data.model.remote

/**
 * A country's phone formats from the config: its dial code and the patterns of the national
 * number, where `#` stands for a digit and any other character is shown as it is ("#### ######").
 */
internal data class Mask(val countryCode: String?, val masks: List<String>?) {

    /** '+' and the dial code with a space, as the formatted number starts. */
    private val prefix: String
        get() = if (countryCode.isNullOrEmpty()) "+" else "+$countryCode "

    /** The longest formatted number, prefix included; null without patterns. */
    val maxLength: Int?
        get() = masks?.maxOfOrNull { it.length }?.plus(prefix.length)

    /** The digits of the national number, without the dial code. */
    fun getPureNumber(text: String): String = text.removePrefix(prefix.trimEnd()).filter { it.isDigit() }

    /** True when the number has as many digits as one of the patterns. */
    fun validate(text: String): Boolean {
        val digits = getPureNumber(text).length
        return masks.orEmpty().any { pattern -> pattern.count { it == '#' } == digits }
    }
}
