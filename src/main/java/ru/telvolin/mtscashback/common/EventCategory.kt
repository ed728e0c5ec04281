package ru.telvolin.mtscashback.common

/**
 * Each id is the literal eventCategory value sent to analytics.
 */
enum class EventCategory(val id: String) {
    CATEGORY_INTERACTION("Interactions"),
    CATEGORY_NON_INTERACTION("Non-Interactions"),
    CATEGORY_CONVERSIONS("Conversions")
}
