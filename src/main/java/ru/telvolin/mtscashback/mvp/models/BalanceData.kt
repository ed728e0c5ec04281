/*
 * Wraps a nullable balance string mapped from the JSON key Balance.
 */
package ru.telvolin.mtscashback.mvp.models

import com.google.gson.annotations.SerializedName

data class BalanceData(@SerializedName("Balance") val balance: String?)
