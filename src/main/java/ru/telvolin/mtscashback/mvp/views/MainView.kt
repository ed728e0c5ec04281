/*
 * Contract that adds navigateToWelcomePage to MvpFragmentBase. Its OneExecutionStateStrategy
 * overrides the class-wide AddToEndSingleStrategy, so it runs once.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface MainView: MvpFragmentBase {
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun navigateToWelcomePage()
}
