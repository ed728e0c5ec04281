package ru.telvolin.mtscashback.mvp.models

import com.google.gson.annotations.SerializedName

/**
 * Defaults let ErrorData(0) carry only a code: Message "" and Details Code 0, the code that the
 * sorry page reads.
 */
data class ErrorData(
    var Code: Int = -1,
    @SerializedName("Message") var message: String = "",
    @SerializedName("Details") val details: ErrorCodeData = ErrorCodeData(Code)
) {
    override fun toString(): String {
        return String.format("Code: %s\nMessage: %s\nDetails: %s\n", Code, message, details.toString())
    }
}
