package com.ixrevan.sns.presentation.screen.questionnary

import com.ixrevan.sns.core.form.model.QuestionnaireResponse
import com.ixrevan.sns.core.form.model.QuestionnaireSubmitModel
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The applicant's questionnaire: its definition, and the answers kept for it.
 */
internal interface QuestionnaireApi {

    @GET("applicants/{id}/questionnaire")
    suspend fun getDefinition(@Path("id") applicantId: String): QuestionnaireResponse

    /** The answers last submitted, in the shape they were sent. */
    @GET("applicants/{id}/questionnaires")
    suspend fun getAnswers(@Path("id") applicantId: String): QuestionnaireSubmitModel

    @POST("applicants/{id}/questionnaires")
    suspend fun submit(@Path("id") applicantId: String, @Body answers: QuestionnaireSubmitModel): QuestionnaireSubmitModel
}
