/*
 * Registration outcomes: success, refusal reasons, and retry or unavailability cases.
 */
package ru.telvolin.mtscashback.mvp.models

enum class UserRegistration {
    Registered,
    NotRegistered,
    NotMtsSub,
    UserHasBlock,
    IndividualsOnly,
    TryLater,
    TryAgain,
    ServiceIsUnavailable
}
