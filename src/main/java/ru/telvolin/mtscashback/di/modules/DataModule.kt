package ru.telvolin.mtscashback.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository

/**
 * Unscoped here, but the component wraps both bindings in DoubleCheck, so all injection points
 * share one DataRepository and one SharedPrefRepository.
 */
@Module
class DataModule {
    @Provides
    fun provideDataRepository(): DataRepository = DataRepository()

    @Provides
    fun provideSharedPrefRepository(context: Context): SharedPrefRepository = SharedPrefRepository(context)
}
