/*
 * Holds the nullable Link string that the web SSO request returns.
 */
package ru.telvolin.mtscashback.mvp.models

data class LinkData(val Link: String?)
