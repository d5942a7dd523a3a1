package com.ixrevan.sns.core.widget

import android.content.Context
import android.util.AttributeSet
import com.ixrevan.sns.R.attr as AttrIds
import com.ixrevan.sns.R.style as DefStyles

/**
 * Date field

Add the SNSApplicantDataDateFieldView view to the layout XML file.

```xml
<com.ixrevan.sns.core.widget.SNSApplicantDataDateFieldView
   android:layout_width="match_parent"
   android:layout_height="wrap_content" />
```
 */
open class SNSApplicantDataDateFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AttrIds.dateFieldViewStyle,
    defStyleRes: Int = DefStyles.dateFieldView
) : SNSApplicantDataBaseFieldView(context, attrs, defStyleAttr, defStyleRes)
