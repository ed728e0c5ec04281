/*
 * Names four profile fields, the same four that MemberProfile holds.
 */
package ru.telvolin.mtscashback.mvp.models.memberProfile

enum class MemberFieldTypes{
    NAME,
    GENDER,
    BIRTHDATE,
    EMAIL
}
