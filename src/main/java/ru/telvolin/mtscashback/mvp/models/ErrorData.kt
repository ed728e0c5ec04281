package ru.telvolin.mtscashback.mvp.models

/**
 * Defaults let ErrorData(0) carry only a code: Message "" and Details Code -1.
 */
data class ErrorData(
    var Code: Int = -1,
    var Message: String = "",
    val Details: ErrorCodeData = ErrorCodeData()
) {
    override fun toString(): String {
        return String.format("Code: %s\nMessage: %s\nDetails: %s\n", Code, Message, Details.toString())
    }
}
