/*
 * Holds a nullable Msisdn string, so callers must check it for null.
 */
package ru.telvolin.mtscashback.mvp.models

data class MsisdnData(val Msisdn: String?)
