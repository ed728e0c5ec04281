/*
 * Pairs a profile field's mutable value with its cashback amount; either may be null.
 */
package ru.telvolin.mtscashback.mvp.models.memberProfile

data class MemberField(var value: String?, var cashBackAmount: Int?) {

}
