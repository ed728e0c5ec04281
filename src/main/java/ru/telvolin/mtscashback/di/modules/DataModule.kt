package ru.telvolin.mtscashback.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository

/**
 * Unscoped: each injection point gets its own DataRepository and SharedPrefRepository.
 */
@Module
class DataModule {
    @Provides
    fun provideDataRepository(): DataRepository = DataRepository()

    @Provides
    fun provideSharedPrefRepository(context: Context): SharedPrefRepository = SharedPrefRepository(context)
}
