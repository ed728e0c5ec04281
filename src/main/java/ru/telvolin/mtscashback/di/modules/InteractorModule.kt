/*
 * Provides a new GetWebSsoInteractor, which injects its own BackEndService when it is constructed.
 */
package ru.telvolin.mtscashback.di.modules

import dagger.Module
import dagger.Provides

import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor

@Module
class InteractorModule {

    @Provides
    fun getWebSsoInteractor(): GetWebSsoInteractor = GetWebSsoInteractor()
}
