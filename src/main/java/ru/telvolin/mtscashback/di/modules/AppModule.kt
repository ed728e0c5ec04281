/*
 * Binds Context to the context passed in, for other providers.
 */
package ru.telvolin.mtscashback.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

@Module
class AppModule(private val appContext: Context) {
    @Provides
    fun provideContext(): Context = appContext
}
