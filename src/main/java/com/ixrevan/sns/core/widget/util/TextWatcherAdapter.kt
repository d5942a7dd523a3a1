/*
 * TextWatcher base with no-op before and after callbacks, so subclasses implement only
 * onTextChanged.
 */
package com.ixrevan.sns.core.widget.util

import android.text.Editable
import android.text.TextWatcher

internal abstract class TextWatcherAdapter : TextWatcher {
  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

  override fun afterTextChanged(s: Editable?) = Unit
}
