package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.UserProfile

// Тут храним общие методы для View классов, которые используются не в одном классе, а по проекту
// хранятся по принципу исключения дублирования кода
interface MvpViewBase: MvpView {

    /**
     * One-shot command. errorData may be null when no error body could be read.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun navigateToSorryPage(errorData: ErrorData?)

    /**
     * One-shot, so a recreated view does not reopen registration.
     */
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun navigateToRegistrationPage()

    /**
     * Only the latest profile is kept, and it is replayed after the view is recreated.
     */
    @StateStrategyType(AddToEndSingleStrategy::class)
    fun checkProfileStatus(userProfile: UserProfile)
}
