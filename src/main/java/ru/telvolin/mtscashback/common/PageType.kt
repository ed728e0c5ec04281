/*
 * Names the app's screens. Each constant carries a fixed string id, such as Cashback-Main for the
 * main page, readable through the public id property.
 */
package ru.telvolin.mtscashback.common

enum class PageType(val id: String) {
    PAGETYPE_CASHBACK_MAIN("Cashback-Main"),
    PAGETYPE_CASHBACK_REGISTRATION("Cashback-Registration"),
    PAGETYPE_CASHBACK_SHOPLIST("Cashback-ShopList"),
    PAGETYPE_CASHBACK_SEARCHRESULT("Cashback-SearchResults"),
    PAGETYPE_CASHBACK_PROFILE("Cashback-Profile"),
    PAGETYPE_PROFILE_EDIT("Cashback-Profile_Edit"),
    PAGETYPE_CASHBACK_HELP("Cashback-InfoPage"),
    PAGETYPE_CASHBACK_ERROR("Cashback-ErrorPage"),
    PAGETYPE_CASHBACK_DETAIL_CATEGORY("Cashback-DetailCategory")

}
