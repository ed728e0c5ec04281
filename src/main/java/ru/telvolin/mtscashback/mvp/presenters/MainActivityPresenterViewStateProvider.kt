/*
 * Returns a new MainActivityViewState on each getViewState call, giving Moxy the object that
 * records and replays MainActivityView commands.
 */
package ru.telvolin.mtscashback.mvp.presenters

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

import ru.telvolin.mtscashback.mvp.views.MainActivityViewState

class MainActivityPresenterViewStateProvider : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return MainActivityViewState()
    }
}
