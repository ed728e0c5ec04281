/*
 * Moxy view state for MainActivityView, covering its own two commands and the three from
 * MvpViewBase. Each method records a command with beforeApply, returns early when no view is
 * attached, and otherwise calls every attached view and then afterApply. A command recorded with
 * no view waits in the queue and runs when a view attaches. This matters because
 * MainActivityPresenter issues its start-screen command from its constructor, when there may be no
 * view yet.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.UserProfile

class MainActivityViewState : MvpViewState<MainActivityView>(), MainActivityView{


    override fun showMainCatalog() {
        val showMainCatalogCommand = ShowMainCatalogCommand()
        mViewCommands.beforeApply(showMainCatalogCommand)

        // ShowMainCatalogCommand stays queued either way, so a view attached later still shows the
        // catalogue.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showMainCatalog()
        }

        mViewCommands.afterApply(showMainCatalogCommand)
    }

    override fun navigateToWelcomePage() {
        val navigateToWelcomePageCommand = NavigateToWelcomePageCommand()
        mViewCommands.beforeApply(navigateToWelcomePageCommand)

        // With no view, the welcome command waits here. afterApply removes it once a view has run
        // it.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.navigateToWelcomePage()
        }

        mViewCommands.afterApply(navigateToWelcomePageCommand)
    }

    override fun navigateToSorryPage(errorData: ErrorData?) {
        val navigateToSorryPageCommand = NavigateToSorryPageCommand(errorData)
        mViewCommands.beforeApply(navigateToSorryPageCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.navigateToSorryPage(errorData)
        }

        mViewCommands.afterApply(navigateToSorryPageCommand)
    }

    /**
     * Registration is a one-time navigation, so it is recorded only until a view has carried it
     * out.
     */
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

    override fun checkProfileStatus(userProfile: UserProfile) {
        val checkProfileStatusCommand = CheckProfileStatusCommand(userProfile)
        mViewCommands.beforeApply(checkProfileStatusCommand)

        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.checkProfileStatus(userProfile)
        }

        mViewCommands.afterApply(checkProfileStatusCommand)
    }

    /**
     * Uses the same tag and strategy as the AuthWebSsoViewState command, so both screens treat the
     * sorry page as a one-time event.
     */
    inner class NavigateToSorryPageCommand constructor(val errorData: ErrorData?)
        : ViewCommand<MainActivityView>("navigateToSorryPage", OneExecutionStateStrategy::class.java) {

        override fun apply(mainActivityView: MainActivityView) {
            mainActivityView.navigateToSorryPage(errorData)
        }
    }

    /**
     * OneExecutionStateStrategy here matches the annotation on navigateToWelcomePage in
     * MainActivityView.
     */
    inner class NavigateToWelcomePageCommand
        : ViewCommand<MainActivityView>("navigateToWelcomePage", OneExecutionStateStrategy::class.java) {

        override fun apply(mainActivityView: MainActivityView) {
            mainActivityView.navigateToWelcomePage()
        }
    }

    inner class NavigateToRegistrationPageCommand
        : ViewCommand<MainActivityView>("navigateToRegistrationPage", OneExecutionStateStrategy::class.java) {

        override fun apply(mainActivityView: MainActivityView) {
            mainActivityView.navigateToRegistrationPage()
        }
    }

    /**
     * AddToEndSingleStrategy replaces any queued checkProfileStatus, so only the latest profile is
     * replayed.
     */
    inner class CheckProfileStatusCommand constructor(val userProfile: UserProfile)
        : ViewCommand<MainActivityView>("checkProfileStatus", AddToEndSingleStrategy::class.java) {

        override fun apply(mainActivityView: MainActivityView) {
            mainActivityView.checkProfileStatus(userProfile)
        }
    }

    /**
     * The tag "showMainCatalog" lets AddToEndSingleStrategy replace an earlier queued command
     * instead of stacking duplicates.
     */
    inner class ShowMainCatalogCommand : ViewCommand<MainActivityView>("showMainCatalog", AddToEndSingleStrategy::class.java) {

        override fun apply(mainActivityView: MainActivityView) {
            mainActivityView.showMainCatalog()
        }
    }
}
