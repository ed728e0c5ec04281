/*
 * Base fragment that gets an AnalyticsUtils from App.appComponent during construction, so that
 * component must exist before any instance.
 */
package ru.telvolin.mtscashback.ui.fragments

import com.arellomobile.mvp.MvpAppCompatFragment
import javax.inject.Inject
import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.common.AnalyticsUtils

open class MenuFragment : MvpAppCompatFragment() {

    @Inject
    lateinit var analytciUtils: AnalyticsUtils

    init {
        App.appComponent.inject(this)
    }
}
