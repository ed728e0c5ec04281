package ru.telvolin.mtscashback.mvp.models.certificateData

import java.util.Date

/**
 * availablePrice is the only nullable field; prices may be empty.
 */
data class Certificates(
    var prices: List<Int>, //массив сертификатов
    var availablePrice: Int?, //наибольший номинал сертификата превышающий сумму баланса
    var remainder: Int, //не потраченный остаток
    var expiryDate: Date //дата потраченного в текущий месяц остатка
)
