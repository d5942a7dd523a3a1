/*
 * Formats and validates phone input for a chosen country inside an SNSFlaggedInputLayout. attach
 * must run first: it stores the layout, hooks the text watcher and the flag click, and sets the
 * initial country. On each user edit the watcher looks up the country's Mask for config, rewrites
 * the text in that pattern and reports validity through onValidChanged. Picking a country from the
 * flag clears the text. pureNumber and isValid read the current text through the last applied
 * mask.
 */
package com.ixrevan.sns.core.widget.mask

import android.text.InputFilter
import android.text.InputType
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.ixrevan.sns.R.drawable as Drawables
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.data.model.CountryConfig
import com.ixrevan.sns.core.data.model.CountryMaskProvider
import com.ixrevan.sns.core.data.model.remote.Mask
import com.ixrevan.sns.core.ui.country.CountryFlags
import com.ixrevan.sns.core.ui.country.CountrySelector
import com.ixrevan.sns.core.widget.SNSFlaggedInputLayout
import com.ixrevan.sns.core.widget.util.TextWatcherAdapter
import com.ixrevan.sns.core.widget.util.join

internal class PhoneMaskController(
    private var config: CountryConfig,
    private val onValidChanged: ((Boolean) -> Unit)? = null
) {

    private var country: CountrySelector.Country? = null
    private var mask: Mask? = null
    private var inputLayout: SNSFlaggedInputLayout? = null

    /**
     * Every other method reaches the field through the inputLayout stored here, so they do nothing
     * useful before this call.
     */
    fun attach(inputLayout: SNSFlaggedInputLayout, countries: List<CountrySelector.Country>, selected: CountrySelector.Country?) {
        this.inputLayout = inputLayout

        inputLayout.editText?.inputType = InputType.TYPE_CLASS_PHONE
        inputLayout.editText?.addTextChangedListener(textWatcher)
        // The flag view takes the place of the start icon, which is hidden.
        inputLayout.isStartIconCheckable = false
        inputLayout.setStartIconVisible(false)
        inputLayout.setStartIconTintList(null)
        inputLayout.flagView.setOnClickListener {
            showCountryPicker(countries, it)
        }

        // With a non-null country this clears the text, which fires the watcher and applies that
        // country's mask right away.
        setCountry(selected)
    }

    private val textWatcher = object : TextWatcherAdapter() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Skips the change made by setFormattedText; without this, writing the formatted text
            // would run applyMask again from inside itself.
            if (inputLayout?.tag != "#") {
                applyMask()
                onValidChanged?.invoke(isValid)
            }
        }

    }

    /**
     * Null while the field has no text or before any mask has been applied.
     */
    internal val pureNumber: String?
        get() = inputText?.let { mask?.getPureNumber(inputText.toString()) }

    internal val isValid: Boolean
        get() = isMaskValid(inputText)

    private val inputText: CharSequence?
        get() = inputLayout?.editText?.text

    private fun applyMask() {
        // A country with no configured mask gets a free pattern of up to 15 digits; the mask is
        // looked up again on every edit, so it follows the current country.
        val currentMask = CountryMaskProvider.masks(config)?.get(country?.code) ?: Mask("", listOf("###############"))
        mask = currentMask

        // Replaces all filters with a length limit taken from the mask, or 15 when it has none.
        inputLayout?.editText?.filters = arrayOf(InputFilter.LengthFilter(mask?.maxLength ?: 15))
        // Sorted shortest first, so the first pattern longer than the text is the closest fit, and
        // the longest is used when none is longer.
        val sortedMasks = currentMask.masks?.sortedWith(LengthComparator()) ?: return

        val currentInputLen = inputText?.length ?: 0
        var likelyMask = sortedMasks.firstOrNull { it.length > currentInputLen } ?: sortedMasks.last()

        inputText?.let { text ->
            mask?.let {
                // Separators are inserted only where the number already reaches that position.
                // Example: pattern "###-####" with number "5551234" gets '-' at index 3, giving
                // "555-1234".
                var pureNb = it.getPureNumber(text.toString())?.toMutableList() ?: mutableListOf()

                for (i in likelyMask.indices) {
                    if (pureNb.size > i) {
                        when {
                            likelyMask[i] == ' ' && pureNb[i] != ' ' -> pureNb.add(i, ' ')
                            likelyMask[i] == '-' && pureNb[i] != '-' -> pureNb.add(i, '-')
                            likelyMask[i] == '(' && pureNb[i] != '(' -> pureNb.add(i, '(')
                            likelyMask[i] == ')' && pureNb[i] != ')' -> pureNb.add(i, ')')
                            likelyMask[i] == '+' && pureNb[i] != '+' -> pureNb.add(i, '+')
                        }
                    }
                }

                // Example: country code "1" turns "555-1234" into "+1 555-1234".
                pureNb.add(0, '+')
                val countryCode = it.countryCode
                if (!countryCode.isNullOrEmpty()) {
                    pureNb.addAll(1, countryCode.toList())
                    pureNb.add(countryCode.length + 1, ' ')
                }

                // With no country code and no digits the result is only "+", which is not written
                // back.
                if (pureNb.size > 1) {
                    setFormattedText(pureNb.join())
                }
            }
        }
    }

    internal class LengthComparator : Comparator<String> {

        /**
         * Compares by length only, with null placed first.
         */
        override fun compare(o1: String?, o2: String?): Int {
            return compareValues(o1?.length, o2?.length)
        }

    }

    private fun showCountryPicker(countries: List<CountrySelector.Country>, view: View) {
        SdkCore.countrySelector.show(view.context, countries, object : CountrySelector.CountrySelectListener {
            // Selecting a country replaces the stored one and clears the field.
            override fun onCountrySelected(country: CountrySelector.Country) {
                setCountry(country)
            }
        })
    }

    private fun setCountry(country: CountrySelector.Country?) {
        // flagSet is true only when a country was given and a context and the edit text were both
        // available. A null country leaves the stored country unchanged.
        val flagSet = country?.let { selected ->
            this.country = selected

            inputLayout?.editText?.context?.let { context ->
                val flag = CountryFlags.flagFor(selected, context)
                inputLayout?.flagView?.setImageDrawable(flag)
                // Clearing fires the watcher, which writes the new country's "+code " prefix.
                inputLayout?.editText?.let { editText ->
                    editText.setText("")
                    true
                }
            }
        } ?: false

        if (!flagSet) {
            inputLayout?.flagView?.setImageDrawable(
                ResourcesCompat.getDrawable(
                    inputLayout?.flagView!!.resources,
                    Drawables.defaultFlag,
                    inputLayout?.flagView!!.context.theme
                )
            )
        }
    }

    // The "#" tag marks a programmatic text change so the text watcher skips it
    private fun setFormattedText(text: CharSequence) {
        inputLayout?.tag = "#"
        inputLayout?.editText?.setText(text)
        inputLayout?.let {
            // Moves the cursor to the end so typing continues after any inserted separators.
            it.editText?.setSelection(it.editText?.length() ?: 0)
        }
        // setText notifies watchers before this line runs, so the tag is cleared only after the
        // watcher has skipped the change.
        inputLayout?.tag = null
    }

    /**
     * False when there is no text or before any mask has been applied.
     */
    private fun isMaskValid(text: CharSequence?) : Boolean {
        text ?: return false
        return mask?.validate(text.toString()) ?: false
    }

    companion object


}
