/*
 * Start-screen contract on top of MvpViewBase. showMainCatalog is kept as the latest state for
 * replay, while navigateToWelcomePage overrides that default to run only once.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface MainActivityView : MvpViewBase{
    fun showMainCatalog()
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun navigateToWelcomePage()
}
