package ru.telvolin.mtscashback.di.modules

import android.content.Context

import dagger.Module
import dagger.Provides

import ru.telvolin.mtscashback.common.AnalyticsUtils

/**
 * Unscoped here, but the component wraps the binding in DoubleCheck, so all injections share one
 * AnalyticsUtils.
 */
@Module
class AnalyticsModule {

    @Provides
    fun provideAnalyticsUtils(context: Context): AnalyticsUtils {
        return AnalyticsUtils(context)
    }
}
