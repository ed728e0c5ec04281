/*
 * Declares a contract of two no-argument methods, onNextPage and onSkip, without default bodies.
 */
package ru.telvolin.mtscashback.ui.fragments.fragmentsInterface

interface IBaseOnboarding {
    fun onNextPage()
    fun onSkip()
}
