/*
 * Checks the answer map of Questionnaire and the Parcelable round trip of the questionnaire
 * models. putItem returns the questionnaire, so calls chain, and it creates a section it does not
 * have yet, as s2 shows.
 */
package com.ixrevan.sns.core.form.model

import android.os.Parcel
import android.os.Parcelable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionnaireModelTest {

    @Test
    fun putAndReadItemsInSections() {
        val q = Questionnaire("q1", null)
            .ensurePath("s1")
            .putItem("s1", "name", "Ann")
            .putItem("s1", "pets", listOf("cat", "dog"))
            .putItem("s2", "age", "30")
        assertEquals("Ann", q.getValueAt("s1", "name"))
        assertEquals(listOf("cat", "dog"), q.getValuesAt("s1", "pets"))
        assertEquals("30", q.getValueAt("s2", "age"))
        assertNull(q.getValueAt("s1", "age"))
        // A null section finds nothing, even for a key that a section holds.
        assertNull(q.getValueAt(null, "name"))
        // A new value replaces the old one; ensurePath keeps what a section holds.
        q.putItem("s1", "name", "Bo").ensurePath("s1")
        assertEquals("Bo", q.getValueAt("s1", "name"))
        // getMapAt gives the raw section map, whose answers sit under the key items.
        assertEquals(setOf("name", "pets"), (q.getMapAt("s1")!!["items"] as Map<*, *>).keys)
    }

    /**
     * Writes the value, rewinds the parcel to 0 so createFromParcel reads from the start, and
     * recycles the parcel once the copy is made.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun parcelRoundTrips() {
        val item = QuestionnaireItem("i1", "Name", "desc", "text", true, null, "Your name", null, listOf(SelectOption("v", "t")))
        val response = QuestionnaireResponse("_1", "q1", "c", "true", "2024", "Title", "Desc",
            listOf(QuestionnaireSection("s1", "Section", null, null, listOf(item))))
        // The copy must equal the original, so this relies on equals comparing contents down
        // through sections, items and options.
        assertEquals(response, roundTrip(response, QuestionnaireResponse.CREATOR))

        val submit = QuestionnaireSubmitModel("q1", listOf(Questionnaire("q1", null).putItem("s1", "i1", "x")))
        assertEquals(submit, roundTrip(submit, QuestionnaireSubmitModel.CREATOR))
    }
}
