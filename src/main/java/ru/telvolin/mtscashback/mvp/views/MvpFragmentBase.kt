/*
 * Base view contract with a single navigateToRegistrationPage command. It runs once through
 * OneExecutionStateStrategy rather than being kept for replay.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

interface MvpFragmentBase: MvpView {
    @StateStrategyType(value = OneExecutionStateStrategy::class)
    fun navigateToRegistrationPage()
}
