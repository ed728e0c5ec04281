/*
 * Moxy view state for MainView, whose two commands are both one-time navigations. Each is recorded
 * with beforeApply, sent to every attached view and then cleared by afterApply. With no view
 * attached, the command stays queued and runs when a view attaches.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

class MainViewState : MvpViewState<MainView>(), MainView {

    override fun navigateToWelcomePage() {
        val navigateToWelcomePageCommand = NavigateToWelcomePageCommand()
        mViewCommands.beforeApply(navigateToWelcomePageCommand)

        // Leaving before afterApply keeps the command queued for the next view that attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.navigateToWelcomePage()
        }

        mViewCommands.afterApply(navigateToWelcomePageCommand)
    }

    override fun navigateToRegistrationPage() {
        val navigateToRegistrationPageCommand = NavigateToRegistrationPageCommand()
        mViewCommands.beforeApply(navigateToRegistrationPageCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.navigateToRegistrationPage()
        }

        mViewCommands.afterApply(navigateToRegistrationPageCommand)
    }


    inner class NavigateToWelcomePageCommand
        : ViewCommand<MainView>("navigateToWelcomePage", OneExecutionStateStrategy::class.java) {

        override fun apply(mainView: MainView) {
            mainView.navigateToWelcomePage()
        }
    }

    /**
     * The strategy matches the OneExecutionStateStrategy annotation on
     * MvpFragmentBase.navigateToRegistrationPage.
     */
    inner class NavigateToRegistrationPageCommand
        : ViewCommand<MainView>("navigateToRegistrationPage", OneExecutionStateStrategy::class.java) {

        override fun apply(mainView: MainView) {
            mainView.navigateToRegistrationPage()
        }
    }

}
