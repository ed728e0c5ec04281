/*
 * Pairs an Msisdn with a Code, both non-null strings.
 */
package ru.telvolin.mtscashback.mvp.models

data class AuthData(val Msisdn: String, val Code: String)
