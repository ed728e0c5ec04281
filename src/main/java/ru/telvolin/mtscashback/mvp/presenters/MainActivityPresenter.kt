/*
 * Picks the start screen once, when the presenter is built. It shows the welcome page until the
 * video has been shown, then registration if the stored auth token is empty, and otherwise the
 * main catalogue. Injection runs first because these checks read SharedPrefRepository.
 */
package ru.telvolin.mtscashback.mvp.presenters

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter

import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.mvp.views.MainActivityView
import ru.telvolin.mtscashback.repository.SharedPrefRepository

@InjectViewState
class MainActivityPresenter : MvpPresenter<MainActivityView>() {
    @Inject
    lateinit var sharedPrefRepository: SharedPrefRepository

    private var authToken = ""

    init {
        App.appComponent.inject(this)
        if (!sharedPrefRepository.wasVideoShown) {
            viewState.navigateToWelcomePage()
        } else {
            authToken=sharedPrefRepository.getAuthToken()

            if (authToken.isEmpty()){
                viewState.navigateToRegistrationPage()
            } else {
                viewState.showMainCatalog()
            }
        }
    }
}
