/*
 * Carries feedback Subject, Email and Message text; message serializes under key Message.
 */
package ru.telvolin.mtscashback.mvp.models

import com.google.gson.annotations.SerializedName

data class FeedbackData(
    var Subject: String,
    var Email: String,
    @SerializedName("Message") var message: String
)
