/*
 * Two gender constants, matching the uppercased strings that getGenderName compares against.
 */
package ru.telvolin.mtscashback.mvp.models.memberProfile

enum class Gender {
    MALE,
    FEMALE
}
