/*
 * Contract for setting bottom navigation, a notification bar and toolbar properties.
 * setToolbarProps defaults the titles to empty text and the flags to false, so callers name only
 * what they change.
 */
package ru.telvolin.mtscashback.mvp.views

interface BaseFragmentListener {
    fun setBottomNavState(visible: Boolean)
    fun setCloseToTop(isClose: Boolean)
    fun setNotificationBar(text: String?, bgId: Int?)
    fun setToolbarProps(title: CharSequence? = "",
                        subtitle: CharSequence? = "",
                        backArrow: Boolean = false,
                        logo: Boolean = false,
                        menu: Boolean = false,
                        cancel: Boolean = false)
}
