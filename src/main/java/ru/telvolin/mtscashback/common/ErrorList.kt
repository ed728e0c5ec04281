package ru.telvolin.mtscashback.common

/**
 * Error codes that open the sorry page, each with its own texts there; any other code is shown
 * as a toast.
 */
val ERROR_LIST = listOf(0, 101, 102, 103, 104, 105, 403)
