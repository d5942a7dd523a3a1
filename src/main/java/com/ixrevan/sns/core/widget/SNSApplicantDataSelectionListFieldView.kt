package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.core.SdkCore
import com.ixrevan.sns.core.service.icons.IconResolver

/**
 * Valued list field

Add the SNSApplicantDataSelectionListFieldView view to the layout XML file.

```xml
<com.ixrevan.sns.core.widget.SNSApplicantDataSelectionListFieldView
   android:layout_width="match_parent"
   android:layout_height="wrap_content" />
```

This view displays a list of values to select. The selected value is shown in the field.
 */
class SNSApplicantDataSelectionListFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.selectionFieldViewStyle
) : SNSApplicantDataTextFieldView(context, attrs, defStyleAttr) {

    /**
     * List
     *
     * List elements.
     */
    var items: Array<String> = arrayOf()

    init {
        inputLayout?.editText?.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showItemsDialog() }
        inputLayout?.editText?.setOnClickListener { showItemsDialog() }

        inputLayout?.endIconDrawable =
            SdkCore.iconResolver.resolve(context, IconResolver.IconType.MORE.key)
    }

    /**
     * A new dialog opens on every focus gain and every click. An empty items array shows a dialog
     * with no entries. Picking an entry sets value to that string.
     */
    private fun showItemsDialog() {
        MaterialAlertDialogBuilder(context)
            .setItems(items) { _, which -> value = items[which] }
            .create()
            .show()
    }
}
