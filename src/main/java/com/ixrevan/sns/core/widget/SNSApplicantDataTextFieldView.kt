package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles

/**
 * Text field

Add the SNSApplicantDataTextFieldView view to the layout XML file.

```xml
<com.ixrevan.sns.core.widget.SNSApplicantDataTextFieldView
   android:layout_width="match_parent"
   android:layout_height="wrap_content" />
```
 */
open class SNSApplicantDataTextFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.textFieldViewStyle,
    defStyleRes: Int = DefStyles.textFieldView
) : SNSApplicantDataBaseFieldView(context, attrs, defStyleAttr, defStyleRes)
