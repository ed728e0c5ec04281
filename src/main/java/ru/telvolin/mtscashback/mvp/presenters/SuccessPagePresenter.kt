/*
 * Presenter for SuccessPageView. Its only work is filling dataRepository, sharedPrefRepository and
 * context from App.appComponent at construction, and it issues no view commands.
 */
package ru.telvolin.mtscashback.mvp.presenters

import android.content.Context

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.mvp.views.SuccessPageView
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository

@InjectViewState
class SuccessPagePresenter : MvpPresenter<SuccessPageView>() {

    @Inject
    lateinit var dataRepository: DataRepository
    @Inject
    lateinit var sharedPrefRepository: SharedPrefRepository
    @Inject
    lateinit var context: Context

    init {
        App.appComponent.inject(this)

    }
}
