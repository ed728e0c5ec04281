package ru.telvolin.mtscashback.mvp.models

import ru.telvolin.mtscashback.common.formatPhoneNumber

data class UserProfile(
    val Msisdn: String,
    private val Status: ProfileStatus,
    private val AccountType: String,
    private val TerminalId: Int,
) {
    fun getPhoneNumber(): String {
        return Msisdn.formatPhoneNumber()
    }

    fun getUserRegistrationType(): RegistrationStatus {
        return Status.status
    }

    fun getUserType(): TypeUser {
        // Matching is exact and case-sensitive, so "B2B" or " b2c" yields TypeUser.NONE.
        return when (AccountType) {
            "b2b" -> TypeUser.B2B
            "b2c" -> TypeUser.B2C
            else -> TypeUser.NONE
        }
    }

    fun getTerminalUserId(): String {
        return TerminalId.toString()
    }

    override fun toString(): String {
        // Status appears through its own toString; TerminalId is converted to text to match %s.
        return String.format(
            "Msisdn: %s\nStatus: %s\nAccount type: %s\n TerminalID: %s",
            Msisdn,
            Status,
            AccountType,
            TerminalId.toString()
        )
    }
}
