/*
 * Moxy view state for AuthWebSsoView. Each method wraps its arguments in a ViewCommand, records it
 * with beforeApply, calls the same method on every attached view and then calls afterApply. With
 * no view attached, a method returns right after beforeApply, so the command stays queued until a
 * view attaches. openUrl and checkProfileStatus use AddToEndSingleStrategy, which keeps only the
 * latest call with that tag. The two navigation commands use OneExecutionStateStrategy, which
 * drops them once they have run.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.UserProfile

class AuthWebSsoViewState : MvpViewState<AuthWebSsoView>(), AuthWebSsoView {

    override fun openUrl(url: String) {
        val openUrlCommand = OpenUrlCommand(url)
        mViewCommands.beforeApply(openUrlCommand)

        // Returning here skips afterApply, so a one-time command is not cleared and runs when a
        // view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.openUrl(url)
        }

        mViewCommands.afterApply(openUrlCommand)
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

    /**
     * The queued command keeps the UserProfile, so a view that attaches later gets the last
     * profile again.
     */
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
     * Holds the ErrorData, which may be null, so a replay passes the same value.
     */
    inner class NavigateToSorryPageCommand constructor(val errorData: ErrorData?)
        : ViewCommand<AuthWebSsoView>("navigateToSorryPage", OneExecutionStateStrategy::class.java) {

        override fun apply(authWebSsoView: AuthWebSsoView) {
            authWebSsoView.navigateToSorryPage(errorData)
        }
    }

    inner class NavigateToRegistrationPageCommand
        : ViewCommand<AuthWebSsoView>("navigateToRegistrationPage", OneExecutionStateStrategy::class.java) {

        override fun apply(authWebSsoView: AuthWebSsoView) {
            authWebSsoView.navigateToRegistrationPage()
        }
    }

    inner class CheckProfileStatusCommand constructor(val userProfile: UserProfile)
        : ViewCommand<AuthWebSsoView>("checkProfileStatus", AddToEndSingleStrategy::class.java) {

        override fun apply(authWebSsoView: AuthWebSsoView) {
            authWebSsoView.checkProfileStatus(userProfile)
        }
    }

    /**
     * AddToEndSingleStrategy matches on the tag "openUrl", so a new OpenUrlCommand replaces any
     * queued one.
     */
    inner class OpenUrlCommand constructor(val url: String)
        : ViewCommand<AuthWebSsoView>("openUrl", AddToEndSingleStrategy::class.java) {

        override fun apply(authWebSsoView: AuthWebSsoView) {
            authWebSsoView.openUrl(url)
        }
    }
}
