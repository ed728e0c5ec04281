/*
 * Presenter for MainView that only holds injected dependencies and defines no behaviour of its
 * own. Injection runs in init, so App.appComponent must exist before any instance is built, and
 * reading a field that injection left unset throws UninitializedPropertyAccessException.
 */
package ru.telvolin.mtscashback.mvp.presenters

import android.content.Context
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import javax.inject.Inject
import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.mvp.views.MainView
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository

@InjectViewState
class MainPresenter : MvpPresenter<MainView>() {

    @Inject
    lateinit var context: Context
    @Inject
    lateinit var dataRepository: DataRepository
    @Inject
    lateinit var sharedPrefRepository: SharedPrefRepository
    @Inject
    lateinit var analyticsUtils: AnalyticsUtils

    init {
        App.appComponent.inject(this)
    }
}
