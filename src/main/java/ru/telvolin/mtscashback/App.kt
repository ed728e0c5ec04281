/*
 * Starts app-wide services once per process in onCreate: crash reporting, vector drawable support,
 * the default font, the Dagger graph, analytics and a global RxJava error handler. The built
 * AppComponent is kept in the companion so other code can reach it. Injecting this App fills
 * analyticsUtils, which has to happen before analytics is started.
 */
package ru.telvolin.mtscashback

import android.app.Application
import android.support.v7.app.AppCompatDelegate
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.di.AppComponent
import ru.telvolin.mtscashback.di.DaggerAppComponent
import ru.telvolin.mtscashback.di.modules.AppModule
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class App : Application() {


    /**
     * Filled by appComponent.inject(this); reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var analyticsUtils: AnalyticsUtils

    override fun onCreate() {
        super.onCreate()

        Fabric.with(this, Crashlytics())

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Lato-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        )

        appComponent = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .build()
        // Must run before initAnalyticSystems below, because that call reads the injected
        // analyticsUtils.
        appComponent.inject(this)

        analyticsUtils.initAnalyticSystems()

        // Errors RxJava could not deliver are swallowed
        RxJavaPlugins.setErrorHandler { e ->
            if (e is UndeliverableException) {
                // Every branch returns and the fall-through does nothing as well, so any error
                // that reaches this handler is dropped rather than passed to RxJava's default of
                // rethrowing it on the thread.
                return@setErrorHandler
            }

            if (e is IOException || e is InterruptedException) {
                return@setErrorHandler
            }

            if (e is NullPointerException || e is IllegalArgumentException) {
                return@setErrorHandler
            }

            if (e is IllegalStateException) {
                return@setErrorHandler
            }

        }

    }




    companion object {
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appComponent: AppComponent
    }
}
