package com.ixrevan.sns.core.common

import com.ixrevan.sns.core.form.model.ValidationRule
import com.ixrevan.sns.core.form.model.Validator

/** True when the text is one e-mail address, by the forms' e-mail rule (which lets blank text pass). */
internal val String.isEmailValid: Boolean
    get() = isNotBlank() && Validator.isValid(ValidationRule.Email, this)
