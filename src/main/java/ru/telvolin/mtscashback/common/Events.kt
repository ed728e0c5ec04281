/*
 * Event names passed to Firebase as the name of each logged event. select_content and
 * view_item_list match Firebase's standard event names, while the other entries are custom names.
 */
package ru.telvolin.mtscashback.common

enum class Events(val id : String) {
    EVENT_CLICK_START("OWOX_click_start"),
    EVENT_CLICK_LICENSE("OWOX_click_rules"),
    EVENT_CLICK_AGREEMENTS("OWOX_click_aggre"),
    EVENT_CLICK_CONFIRM_RULES("OWOX_confirm_rules"),
    EVENT_CLICK_REGISTRATION("OWOX_click_registration"),
    EVENT_REGISTRATION_INAPP("OWOX_registration_inapp"),
    EVENT_CLICK_SKIP("OWOX_click_skip"),
    EVENT_SELECT_CONTENT("select_content"),
    EVENT_VIEW_ITEM_LIST("view_item_list"),
    EVENT_SEARCH("OWOX_search"),
    EVENT_SWITCH_MAIN_MENU("OWOX_switch_menu"),
    EVENT_RELOAD_APP("OWOX_reload_app"),
    EVENT_UPDATE_DATA("OWOX_update_data"),
    EVENT_CLICK_PROFILE_EDIT("OWOX_click_profile_edit")

}
