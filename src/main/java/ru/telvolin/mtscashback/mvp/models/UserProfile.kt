/*
 * Holds a user profile that Gson builds from JSON, and derives views from its raw fields: a
 * formatted phone number, the registration state, the account category and the terminal id as
 * text. Only msisdn has an explicit key; the private fields are matched by their own names.
 */
package ru.telvolin.mtscashback.mvp.models

import com.google.gson.annotations.SerializedName
import ru.telvolin.mtscashback.common.formatPhoneNumber

data class UserProfile(
    @SerializedName("Msisdn") val msisdn: String,
    private val Status: ProfileStatus,
    private val AccountType: String,
    private val TerminalId: Int,
) {
    val phoneNumber: String get() {
        return msisdn.formatPhoneNumber()
    }

    val userRegistrationType: RegistrationStatus get() {
        return Status.status
    }

    val userType: TypeUser get() {
        // Matching is exact and case-sensitive: "b2b" gives B2B, but "B2B" or an empty string
        // gives NONE.
        return when (AccountType) {
            "b2b" -> TypeUser.B2B
            "b2c" -> TypeUser.B2C
            else -> TypeUser.NONE
        }
    }

    val terminalUserId: String get() {
        return TerminalId.toString()
    }

    override fun toString(): String {
        return String.format(
            "Msisdn: %s\nStatus: %s\nAccount type: %s\n TerminalID: %s",
            msisdn,
            Status,
            AccountType,
            TerminalId.toString()
        )
    }
}
