package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.UserProfile

/**
 * Класс описывает состояние представления экрана успеха
 */
class SuccessPageViewState : MvpViewState<SuccessPageView>(), SuccessPageView {
    /**
     * Описание команды перехода на экран ошибки
     * @property errorData данные для отпрвки на экран ошибки
     */
    inner class NavigateToSorryPageCommand internal constructor( val errorData: ErrorData? ) : ViewCommand<SuccessPageView>("navigateToSorryPage", OneExecutionStateStrategy::class.java) {

        /**
         * Применение команды пперехода на экран ошибки
         * @param view показ экрана ошибки
         */
        override fun apply(view: SuccessPageView) {
            view.navigateToSorryPage(errorData)
        }
    }

    /**
     * Описание команды перехода на экран регистрации
     */
    inner class NavigateToRegistrationPageCommand internal constructor() : ViewCommand<SuccessPageView>("navigateToRegistrationPage", OneExecutionStateStrategy::class.java) {

        /**
         * Применение команды перехода на экран регистрации
         * @param view показ экрана регистрации
         */
        override fun apply(view: SuccessPageView) {
            view.navigateToRegistrationPage()
        }
    }

    /**
     * Описание команды Проверки статуса профиля
     */
    inner class CheckProfileStatusCommand internal constructor( val userProfile: UserProfile ) : ViewCommand<SuccessPageView>("checkProfileStatus", AddToEndSingleStrategy::class.java) {

        /**
         * Применение команды для проверки статуса профиля
         * @param view апрос дополнительных данных о пользователе
         */
        override fun apply(view: SuccessPageView) {
            view.checkProfileStatus(userProfile)
        }
    }

    /**
     * Переход на экран ошибки
     * @param data данные для экрана ошибки
     */
    override fun navigateToSorryPage(data: ErrorData?) {
        val command: NavigateToSorryPageCommand=
            NavigateToSorryPageCommand(data)
        // Recording the command before checking for views lets Moxy replay it to a view that
        // attaches later, even if no view is attached now.
        mViewCommands.beforeApply(command)
        // With no views attached this returns before afterApply, so a one-shot command stays
        // queued until a view attaches.
        if(mViews==null || mViews.isEmpty()) return

        for( view in mViews ){
            view.navigateToSorryPage(data)
        }

        // Under OneExecutionStateStrategy this removes the command from the queue, so the sorry
        // page opens at most once per call.
        mViewCommands.afterApply(command)

    }

    /**
     *Переход на экран регистрации
     */
    override fun navigateToRegistrationPage() {
        val command: NavigateToRegistrationPageCommand=
            NavigateToRegistrationPageCommand()
        mViewCommands.beforeApply(command)
        if(mViews==null || mViews.isEmpty()) return

        for( view in mViews ){
            view.navigateToRegistrationPage()
        }

        // The registration navigation is likewise dropped after one delivery and is not replayed
        // on re-attach.
        mViewCommands.afterApply(command)

    }

    /**
     * Проверка статуса пользователя
     * @param profile данные о пользователе
     */
    override fun checkProfileStatus(profile: UserProfile) {
        // AddToEndSingleStrategy replaces any earlier queued profile check, so a re-attached view
        // receives only the latest profile.
        val command: CheckProfileStatusCommand=
            CheckProfileStatusCommand(
                profile
            )
        mViewCommands.beforeApply(command)
        if(mViews==null || mViews.isEmpty()) return

        for( view in mViews ){
            view.checkProfileStatus(profile)
        }

        mViewCommands.afterApply(command)

    }
}
