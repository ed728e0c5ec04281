/*
 * Constructing it asks App.appComponent to inject backendService, so the field is usable as soon
 * as the constructor finishes.
 */
package ru.telvolin.mtscashback.interactors

import javax.inject.Inject

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.BackEndService

class GetUserMsisdnInteractor {

    private val TAG: String = GetUserMsisdnInteractor::class.java.simpleName

    @Inject
    lateinit var backendService: BackEndService

    init {
        App.appComponent.inject(this)
    }
}
