/*
 * Labels sent as the eventLabel parameter of analytics events. Each id is the exact text sent,
 * except that logSwitchMainMenu extends MainMenu with a slash and the target, giving for example
 * "MainMenu/Profile".
 */
package ru.telvolin.mtscashback.common

enum class EventLabel(val id: String) {
    LABEL_START("start"),
    LABEL_RULES_OF_ENGAGEMENT("rulesOfEngagement"),
    LABEL_RULES_OF_AGREEMENTS("rulesOfAgreements"),
    LABEL_CONFIRM_RULES("confirmRules"),
    LABEL_CASHBACK_REGISTRATION("cashbackRegistration"),
    LABEL_REGISTRATION("registration"),
    LABEL_NEXT("next"),
    LABEL_SKIP("skip"),
    LABEL_BANNER("banner"),
    LABEL_CATEGORY("category"),
    LABEL_TO_ONLINE_SHOP("toOnlineShopping"),
    LABEL_SEARCH("search"),
    LABEL_MAIN_MENU("MainMenu"),
    LABEL_SHOP_LIST("shopList"),
    LABEL_RELOAD("reload"),
    LABEL_UPDATE_CASHBACK_BALANCE("update_cashback_balance"),
    LABEL_NOTIFICATION_BAR("notification_bar"),
    LABEL_TOOLBAR("toolbar")
}
