/*
 * Adds openUrl to the MvpViewBase commands. The class-level AddToEndSingleStrategy keeps only its
 * latest call for replay.
 */
package ru.telvolin.mtscashback.mvp.views

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface AuthWebSsoView : MvpViewBase {

    fun openUrl(url: String)
}
