/*
 * Holds a BackEndService that App.appComponent injects during construction, so backendService is
 * set once the constructor returns.
 */
package ru.telvolin.mtscashback.interactors

import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.BackEndService

class AuthInteractor {

    private val TAG: String = AuthInteractor::class.java.simpleName

    @Inject
    lateinit var backendService: BackEndService

    init {
        App.appComponent.inject(this)
    }
}
