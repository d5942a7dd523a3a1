/*
 * Checks how StatusIcons.setIconState shows an IconState on different views: the stroke colour of
 * a TextInputLayout, the tint of an ImageView, and the activated flag of other views inside a
 * container. The context wraps the application in Theme_SNS, since the Material text field needs a
 * Material theme to be built.
 */
package com.ixrevan.sns.core.widget

import android.view.ContextThemeWrapper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.ixrevan.sns.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatusIconsTest {

    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_SNS)
    private val red = context.getColor(R.color.sns_state_rejected)

    @Test
    fun textFieldStrokeIsRedWhileRejectedThenDefaultAgain() {
        val field = TextInputLayout(context)
        StatusIcons.setIconState(field, IconState.REJECTED)
        // While rejected, the box stroke takes the sns_state_rejected colour.
        assertEquals(red, field.boxStrokeColor)
        StatusIcons.setIconState(field, IconState.INIT)
        assertNotEquals(red, field.boxStrokeColor)
        // The state is also kept in the view's tag under sns_tag_icon_state.
        assertEquals(IconState.INIT, field.getTag(R.id.sns_tag_icon_state))
    }

    @Test
    fun containerPassesStateToImagesAndViews() {
        val image = ImageView(context)
        val other = View(context)
        val row = LinearLayout(context).apply {
            addView(image)
            addView(other)
        }
        // Setting the state on the row reaches both children: the ImageView is tinted, and the
        // plain view is marked activated only for REJECTED.
        StatusIcons.setIconState(row, IconState.APPROVED)
        assertEquals(context.getColor(R.color.sns_state_approved), image.imageTintList?.defaultColor)
        assertFalse(other.isActivated)

        StatusIcons.setIconState(row, IconState.REJECTED)
        assertEquals(red, image.imageTintList?.defaultColor)
        assertTrue(other.isActivated)

        StatusIcons.setIconState(row, IconState.INIT)
        // INIT clears the tint to null rather than setting a default colour.
        assertNull(image.imageTintList)
        assertFalse(other.isActivated)
    }
}
