/*
 * Registration states, each carrying an integer code from -1 (NONE) through 4.
 */
package ru.telvolin.mtscashback.mvp.models

enum class RegistrationStatus(val Code: Int) {
    NONE(-1),
    IN_PROGRESS(0),
    REGISTERED(1),
    NOT_MEMBER(2),
    CLOSED(3),
    FROZEN(4)
}
