/*
 * Wraps the JSON Code field; Kotlin callers that omit it get -1.
 */
package ru.telvolin.mtscashback.mvp.models

import com.google.gson.annotations.SerializedName

data class ErrorCodeData(@SerializedName("Code") val code: Int = -1) {
    override fun toString(): String {
        return String.format("Code: %d", code)
    }
}
