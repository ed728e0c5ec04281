/*
 * Wraps Firebase Analytics so that screens can report user actions as named events. Each log
 * method fixes an event, screen, category, action and label and hands them to logEvent. logEvent
 * adds the page type and tab worked out from the screen and, for content clicks or list views, an
 * array of promotion bundles built by getPromotionBundle. The single FirebaseAnalytics handle is
 * created by initAnalyticSystems, so that call must come before setUserId, setScreenName or any
 * log method.
 */
package ru.telvolin.mtscashback.common

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import ru.telvolin.mtscashback.mvp.models.bannerData.BannerData
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogCategory
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogOffer
import ru.telvolin.mtscashback.mvp.models.catalogData.CatalogSubcategory

@Suppress("unused")
class AnalyticsUtils(private val context: Context) {
    /**
     * Set only by initFirebase; reading it before that throws
     * UninitializedPropertyAccessException, which is why initAnalyticSystems must run first.
     */
    private lateinit var firebaseInstanse: FirebaseAnalytics

    /**
     * Public setup entry; its only step is initFirebase.
     */
    fun initAnalyticSystems() {
        initFirebase()
    }

    private fun initFirebase() {
        firebaseInstanse = FirebaseAnalytics.getInstance(context)
    }

    //установка Id пользователя
    fun setUserId(pTerminalUserID: String) {
        firebaseInstanse.setUserId(pTerminalUserID)
    }

    //назначение имени текущей вкладке
    fun setScreenName(screenName: Screens, activity: Activity) {
        // Passes the screen's id as the screen name and null as the class override, so Firebase
        // reports the activity's own class name.
        firebaseInstanse.setCurrentScreen(activity, screenName.id, null)
    }

    //Получение pageType(Тип страницы для pageview-хита) для каждой вкладки
    fun getPageType(screen: Screens) : PageType {
        // Several screens share a page type: reload, welcome video and main all map to
        // PAGETYPE_CASHBACK_MAIN, while registration, onboarding and web SSO auth all map to the
        // registration type. Any screen not listed also falls back to PAGETYPE_CASHBACK_MAIN.
        when (screen) {
            Screens.SCREEN_RELOAD -> return PageType.PAGETYPE_CASHBACK_MAIN
            Screens.WELCOME_VIDEO_SCREEN -> return PageType.PAGETYPE_CASHBACK_MAIN
            Screens.MAIN_SCREEN -> return PageType.PAGETYPE_CASHBACK_MAIN
            Screens.REGISTRATION_SCREEN -> return PageType.PAGETYPE_CASHBACK_REGISTRATION
            Screens.ONBOARDING -> return PageType.PAGETYPE_CASHBACK_REGISTRATION
            Screens.SHOP_SCREEN -> return PageType.PAGETYPE_CASHBACK_SHOPLIST
            Screens.SEARCH_SCREEN -> return PageType.PAGETYPE_CASHBACK_SEARCHRESULT
            Screens.PROFILE_SCREEN -> return PageType.PAGETYPE_CASHBACK_PROFILE
            Screens.HELP_SCREEN -> return PageType.PAGETYPE_CASHBACK_HELP
            Screens.FEEDBACK_SCREEN -> return PageType.PAGETYPE_CASHBACK_HELP
            Screens.ERROR_SCREEN -> return PageType.PAGETYPE_CASHBACK_ERROR
            Screens.AUTH_WEB_SSO -> return PageType.PAGETYPE_CASHBACK_REGISTRATION
            Screens.DETAIL_CATEGORY -> return PageType.PAGETYPE_CASHBACK_DETAIL_CATEGORY
            Screens.PROFILE_EDIT -> return PageType.PAGETYPE_PROFILE_EDIT
            else -> return PageType.PAGETYPE_CASHBACK_MAIN
        }
    }

    //Получение Tab для каждого Screen
    fun getTabFromScreen(screen: Screens): String? {
        // Only the main, help, feedback and profile screens carry a tab; every other screen gives
        // null, which logEvent stores as a null tab entry.
        when (screen) {
            Screens.MAIN_SCREEN -> return "Cashback-Main"
            Screens.FEEDBACK_SCREEN, Screens.HELP_SCREEN -> return "Cashback-Help"
            Screens.PROFILE_SCREEN -> return "Cashback-Profile"
            else -> return null
        }
    }

    //Отправка событий в Firebase-аналитику с параметрами
    @Suppress("SameParameterValue")
    fun logEvent(
        event: Events,
        screen: Screens,
        eventCategory: EventCategory,
        eventAction: EventAction,
        eventLabel: String,
        eventContent: String?,
        searchKeyword: String?,
        promotions: ArrayList<Bundle>? = null
    ) {
        // A fresh bundle is built for each event. Null arguments such as eventContent,
        // searchKeyword, tab or promotions are put as null values rather than left out, so every
        // event carries the same nine keys.
        val bundle = Bundle()
        bundle.putString("screenName", screen.id)
        // The page type is derived from the screen rather than passed in, so changing getPageType
        // changes the pageType of every event sent for that screen.
        bundle.putString("pageType", getPageType(screen).id)
        bundle.putString("eventCategory", eventCategory.id)
        bundle.putString("eventAction", eventAction.id)
        bundle.putString("eventLabel", eventLabel)
        bundle.putString("eventContent", eventContent)
        bundle.putString("searchKeyword", searchKeyword)
        bundle.putString("tab", getTabFromScreen(screen))
        // Content clicks pass one promotion and logViewOffersItems passes one per offer; the other
        // callers leave it null.
        bundle.putParcelableArrayList("promotions", promotions)
        // The enum id becomes the Firebase event name, and the bundle becomes its parameters.
        firebaseInstanse.logEvent(event.id, bundle)
    }

    //Кнопочка старт
    fun logClickStartButton() {
        // Reported against the welcome video screen, so its page type resolves to
        // PAGETYPE_CASHBACK_MAIN and its tab to null.
        logEvent(
            Events.EVENT_CLICK_START,
            Screens.WELCOME_VIDEO_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_START.id,
            null,
            null
        )
    }

    //Клик на шторке на экране редактирования профиля
    fun logClickProfileEditNotificationBar() {
        // Shares its event and screen with logClickProfileEditToolBar; only the label tells the
        // two apart.
        logEvent(
            Events.EVENT_CLICK_PROFILE_EDIT,
            Screens.PROFILE_EDIT,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_NOTIFICATION_BAR.id,
            null,
            null
        )
    }
    //Клик в тулбаре на экране редактирования профиля
    fun logClickProfileEditToolBar() {
        // Same event as the notification bar click, told apart only by the toolbar label.
        logEvent(
            Events.EVENT_CLICK_PROFILE_EDIT,
            Screens.PROFILE_EDIT,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_TOOLBAR.id,
            null,
            null
        )
    }

    //Клик на баннере
    fun logClickOnBanner(bannerData: BannerData, position: Int) {
        // The banner title fills eventContent and also both item_id and item_name of the single
        // promotion. The position is sent unchanged, so a caller passing 0 for the first banner
        // yields creative_slot "0".
        logEvent(
            Events.EVENT_SELECT_CONTENT,
            Screens.MAIN_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_BANNER.id,
            bannerData.title,
            null,
            arrayListOf(
                getPromotionBundle(
                    bannerData.title,
                    bannerData.title,
                    "topSlider",
                    position.toString()
                )
            )
        )
    }

    //Клик на оффере перейти в магазин
    fun logClickOnOffer(
        screenName: Screens,
        catalogOffer: CatalogOffer,
        creative_name: String,
        position: Int
    ) {
        // The offer's hashId becomes the promotion item_id, and its name is used for both
        // item_name and eventContent. creative_name comes from the caller, and the slot is the
        // position as a string.
        logEvent(
            Events.EVENT_SELECT_CONTENT,
            screenName,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_TO_ONLINE_SHOP.id,
            catalogOffer.name,
            null,
            arrayListOf(
                getPromotionBundle(
                    catalogOffer.hashId,
                    catalogOffer.name,
                    creative_name,
                    position.toString()
                )
            )
        )
    }

    //клик на категории
    fun logClickOnCategory(
        screenName: Screens,
        catalogCategory: CatalogCategory,
        creative_name: String,
        position: Int
    ) { logEvent(
            Events.EVENT_SELECT_CONTENT,
            screenName,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_CATEGORY.id,
            catalogCategory.name,
            null,
            arrayListOf(
                getPromotionBundle(
                    catalogCategory.sectionId.toString(),
                    catalogCategory.name,
                    creative_name,
                    position.toString()
                )
            )
        )
    }

    //Клик на подкатегории
    fun logClickOnCategory(
        screenName: Screens,
        catalogSubCategory: CatalogSubcategory,
        creative_name: String,
        position: Int
    ) { logEvent(
            Events.EVENT_SELECT_CONTENT,
            screenName,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_CATEGORY.id,
            catalogSubCategory.name,
            null,
            arrayListOf(
                getPromotionBundle(
                    catalogSubCategory.sectionId.toString(),
                    catalogSubCategory.name,
                    creative_name,
                    position.toString()
                )
            )
        )
    }

    //логирование показа списка офферов на данной вкладке
    fun logViewOffersItems(screenName: Screens, offersList: List<CatalogOffer>) {
        // Builds one promotion per offer in list order, each tagged with the creative name
        // "shopList".
        val promotionsBundle = ArrayList<Bundle>()
        offersList.forEach{
            // The slot is indexOf plus one, so for distinct offers A, B, C the slots are "1", "2",
            // "3".
            promotionsBundle.add( getPromotionBundle(
                it.hashId,
                it.name,
                "shopList",
                (offersList.indexOf(it)+1).toString()
                )
            )
        }
        // Sent as a non-interaction show event with no content or keyword; the whole list travels
        // in the promotions array, and an empty list still sends the event with an empty array.
        logEvent(
                Events.EVENT_VIEW_ITEM_LIST,
                screenName,
                EventCategory.CATEGORY_NON_INTERACTION,
                EventAction.ACTION_SHOW,
                EventLabel.LABEL_SHOP_LIST.id,
                null,
                null,
                promotionsBundle
        )
    }


    //переключение вкладок в бар меню
    fun logSwitchMainMenu(screenName: Screens, to: String) {
        // The label joins the menu label and the target with a slash, so switching to "Profile"
        // gives "MainMenu/Profile".
        logEvent(
            Events.EVENT_SWITCH_MAIN_MENU,
            screenName,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_SWITCH,
            EventLabel.LABEL_MAIN_MENU.id + "/" + to,
            null,
            null
        )
    }

    /**
     * Counted as a conversion rather than an interaction, like logRegistrationSuccess.
     */
    fun logClickOnRegistration() {
        logEvent(
            Events.EVENT_CLICK_REGISTRATION,
            Screens.REGISTRATION_SCREEN,
            EventCategory.CATEGORY_CONVERSIONS,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_CASHBACK_REGISTRATION.id,
            null,
            null
        )
    }

    fun logRegistrationSuccess() {
        // Logged with ACTION_SUCCESS, which separates a completed registration from the click
        // logged by logClickOnRegistration.
        logEvent(
            Events.EVENT_REGISTRATION_INAPP,
            Screens.REGISTRATION_SCREEN,
            EventCategory.CATEGORY_CONVERSIONS,
            EventAction.ACTION_SUCCESS,
            EventLabel.LABEL_REGISTRATION.id,
            null,
            null
        )
    }

    //Клик по чекбоксу согласия с условиями
    fun logCheckboxRegistrationRules(isCheckedState : Boolean) {
        // The checkbox state goes into eventContent as "on" when checked and "off" when unchecked.
        logEvent(
            Events.EVENT_CLICK_CONFIRM_RULES,
            Screens.REGISTRATION_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_APPLY,
            EventLabel.LABEL_CONFIRM_RULES.id,
            if (isCheckedState) "on" else "off",
            null
        )
    }

    //Клик на ссылку лицензионного соглашения
    fun logLicenseUrl() {
        // Uses the rules-of-engagement label, while logAgreementsUrl uses the rules-of-agreements
        // label; both are tied to the registration screen.
        logEvent(
            Events.EVENT_CLICK_LICENSE,
            Screens.REGISTRATION_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_RULES_OF_ENGAGEMENT.id,
            null,
            null
        )
    }

    //Клик на ссылку правил
    fun logAgreementsUrl() {
        logEvent(
            Events.EVENT_CLICK_AGREEMENTS,
            Screens.REGISTRATION_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_RULES_OF_AGREEMENTS.id,
            "",
            ""
        )
    }

    //переход по поинтам onboarding - хранится номер страницы
    fun logOnboadrinNext(pointId: Int) {
        // The onboarding page number goes into eventContent as text, so page 2 gives "2". The next
        // label sets it apart from logOnboadrinSkip, which sends the same event.
        logEvent(
            Events.EVENT_CLICK_SKIP,
            Screens.ONBOARDING,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_NEXT.id,
            pointId.toString(),
            null
        )
    }

    //нажатие кнопки пропустить на onboarding
    fun logOnboadrinSkip() {
        logEvent(
            Events.EVENT_CLICK_SKIP,
            Screens.ONBOARDING,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_SKIP.id,
            null,
            null
        )
    }

    //обновление приложения по кнопке
    fun logUpdateApp() {
        // Tied to SCREEN_RELOAD, whose page type is PAGETYPE_CASHBACK_MAIN and whose tab is null.
        logEvent(
            Events.EVENT_RELOAD_APP,
            Screens.SCREEN_RELOAD,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_RELOAD.id,
            null,
            null
        )
    }

    //обновление данных по кешбеку
    fun logCashbackBalance() {
        // Reported on the profile screen, so it carries the tab "Cashback-Profile".
        logEvent(
            Events.EVENT_UPDATE_DATA,
            Screens.PROFILE_SCREEN,
            EventCategory.CATEGORY_INTERACTION,
            EventAction.ACTION_CLICK,
            EventLabel.LABEL_UPDATE_CASHBACK_BALANCE.id,
            null,
            null
        )
    }

    /**
     * Builds one entry of the promotions array under the item and creative parameter keys; null
     * ids or names are stored as null values.
     */
    private fun getPromotionBundle(itemID: String?, itemName: String?, creativeName: String?, position: String ) : Bundle {
        val promotionBundle = Bundle()
        promotionBundle.putString("item_id", itemID)
        promotionBundle.putString("item_name", itemName)
        promotionBundle.putString("creative_name", creativeName)
        promotionBundle.putString("creative_slot", position)
        return promotionBundle
    }

}
