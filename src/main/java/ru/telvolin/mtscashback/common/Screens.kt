/*
 * Gives each app screen a fixed string id. Callers that use id rather than the constant name are
 * unaffected by renaming a constant, but editing an id string changes the value everything
 * receiving it sees.
 */
package ru.telvolin.mtscashback.common

enum class Screens(val id: String) {
    SCREEN_RELOAD("Cashback-ReloadScreen"),
    WELCOME_VIDEO_SCREEN("Cashback-Video"),
    MAIN_SCREEN("Cashback-Main"),
    REGISTRATION_SCREEN("Cashback-Registration"),
    ONBOARDING("Cashback-Onboarding"),
    SHOP_SCREEN("Cashback-ShopList"),
    SEARCH_SCREEN("Cashback-SearchResults"),
    PROFILE_SCREEN("Cashback-Profile"),
    HELP_SCREEN("Cashback-Help"),
    FEEDBACK_SCREEN("Cashback-Feedback"),
    ERROR_SCREEN("Cashback-ErrorScreen"),
    AUTH_WEB_SSO("Cashback-Websso"),
    AGGREGATE_MONTHS("Cashback-Month-Aggregate"),
    MONTH_DETAIL("Cashback-Month-Detail"),
    DETAIL_CATEGORY("Cashback-Detail-Category"),
    WEB_VIEW("Cashback-Webview"),
    CERTIFICATE_PURCHASE("Cashback-PurchaseCeritficate"),
    CERTIFICATE_PURCHASE_DONE("Cashback-PurchaseCeritficateDone"),
    PROFILE_EDIT("Cashback-Profile-Edit")
}
