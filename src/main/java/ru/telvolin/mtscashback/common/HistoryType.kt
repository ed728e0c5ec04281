package ru.telvolin.mtscashback.common

/**
 * id is private and equals the ordinal for both entries.
 */
enum class HistoryType(private val id: Int) {
    /**
     * Тип начисления кешбэка
     */
    Accurals(0),

    /**
     * Тип списания кешбэка
     */
    WriteOff(1)
}
