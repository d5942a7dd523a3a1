/*
 * Names the kinds of form field, from plain text to file attachments.
 */
package com.ixrevan.sns.core.form.model

internal enum class FieldType {
    text, textArea, phone, date, dateTime, bool, select, selectDropdown, multiSelect, countrySelect, fileAttachment, multiFileAttachments
}
