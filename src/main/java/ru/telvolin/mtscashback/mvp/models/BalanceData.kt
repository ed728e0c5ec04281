package ru.telvolin.mtscashback.mvp.models

/**
 * Nullable because Gson leaves an absent JSON field null.
 */
data class BalanceData(val Balance: String?)
