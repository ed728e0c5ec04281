package ru.telvolin.mtscashback.common

/**
 * Each id is the literal eventAction value sent to analytics.
 */
enum class EventAction(val id: String) {
    ACTION_CLICK("click"),
    ACTION_SHOW("show"),
    ACTION_SWITCH("switch"),
    ACTION_SUCCESS("success"),
    ACTION_APPLY("apply")
}
