package ru.telvolin.mtscashback.mvp.models.certificateData

import java.util.Date

/**
 * Wraps the current date and time; java.util.Date is itself mutable.
 */
data class DateTimeNowData(
    var dateTimeNow: Date //текущая дата и время
)
