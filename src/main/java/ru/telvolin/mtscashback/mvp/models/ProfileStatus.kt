/*
 * Turns a numeric profile code into a RegistrationStatus. Codes 0 to 4 map in order to
 * IN_PROGRESS, REGISTERED, NOT_MEMBER, CLOSED and FROZEN, and any other code gives NONE.
 */
package ru.telvolin.mtscashback.mvp.models

data class ProfileStatus(val Code: Int, private val Description: String) {

    /**
     * Maps the numeric status code to a registration status.
     */
    val status: RegistrationStatus get() {
        return when (Code) {
            0 -> {
                RegistrationStatus.IN_PROGRESS
            }
            1 -> {
                RegistrationStatus.REGISTERED
            }
            2 -> {
                RegistrationStatus.NOT_MEMBER
            }
            3 -> {
                RegistrationStatus.CLOSED
            }
            4 -> {
                RegistrationStatus.FROZEN
            }
            else -> {
                RegistrationStatus.NONE
            }
        }
    }

    /**
     * For example, Description Active with Code 1 prints as Active (1).
     */
    override fun toString(): String {
        return String.format("%s (%d)", Description, Code)
    }
}
