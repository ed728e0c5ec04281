package ru.telvolin.mtscashback.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import ru.telvolin.mtscashback.common.AnalyticsUtils

/**
 * Unscoped, so each injection of AnalyticsUtils builds a new instance.
 */
@Module
class AnalyticsModule {

    @Provides
    fun provideAnalyticsUtils(context: Context): AnalyticsUtils {
        return AnalyticsUtils(context)
    }
}
