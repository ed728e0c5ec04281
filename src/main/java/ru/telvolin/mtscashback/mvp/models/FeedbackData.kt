package ru.telvolin.mtscashback.mvp.models

/**
 * Gson writes these names as the JSON keys Subject, Email and Message.
 */
data class FeedbackData(
    var Subject: String,
    var Email: String,
    var Message: String
)
