package ru.telvolin.mtscashback.mvp.models

/**
 * -1 is used when no code is set, printing as "Code: -1".
 */
data class ErrorCodeData(val Code: Int = -1) {
    override fun toString(): String {
        return String.format("Code: %d", Code)
    }
}
