/*
 * Common base for the MVP activities. It injects analytics and repositories, wraps the context for
 * Calligraphy, reports the screen name, and provides default routing for MvpViewBase callbacks.
 * Registration status chooses between the main page, sign-in and the sorry page, and failures
 * become ErrorData for the sorry page.
 */
package ru.telvolin.mtscashback.ui.activities

import android.content.Context
import android.util.Log

import com.arellomobile.mvp.MvpAppCompatActivity

import dagger.Lazy

import javax.inject.Inject

import retrofit2.HttpException

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.backend.RetrofitHelper
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.common.navigateToMainPage
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.common.navigateToSignIn
import ru.telvolin.mtscashback.common.navigateToSorry
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.ErrorCodeData
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.models.RegistrationStatus
import ru.telvolin.mtscashback.mvp.models.UserProfile
import ru.telvolin.mtscashback.mvp.views.MvpViewBase
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class BaseMvpActivity(val screenName: Screens) : MvpAppCompatActivity(), MvpViewBase {

    /**
     * Injection runs in the constructor because attachBaseContext, which uses analyticUtils, is
     * called before onCreate.
     */
    init {
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var analyticUtils: AnalyticsUtils


    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var sharedPrefRepository: Lazy<SharedPrefRepository>

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
        analyticUtils.setScreenName(screenName,this)
    }

    override fun navigateToRegistrationPage() {

        Log.d(this::class.java.simpleName, String.format("SUPER CALL: navigateToRegistrationPage\n"))

        navigateToRegistration()
    }

    /**
     * Subclasses may override this. Here an unknown status passes ErrorData(0) to the sorry page,
     * while FROZEN passes null.
     */
    override fun checkProfileStatus(userProfile: UserProfile) {

        Log.d(this::class.java.simpleName, String.format("SUPER_CALL: checkProfileStatus\n%s", userProfile.toString()))

        when (userProfile.userRegistrationType) {
            RegistrationStatus.REGISTERED -> navigateToMainPage()
            RegistrationStatus.IN_PROGRESS -> navigateToMainPage()
            RegistrationStatus.NOT_MEMBER -> navigateToSignIn()
            RegistrationStatus.CLOSED -> navigateToSignIn()
            RegistrationStatus.FROZEN -> navigateToSorryPage(null)
            else -> navigateToSorryPage(ErrorData(0))

        }
    }

    override fun navigateToSorryPage(data: ErrorData?) {
        navigateToSorry(data)
    }

    /**
     * For an HttpException, RetrofitHelper turns the response into ErrorData. Any other throwable
     * fails the cast, and that failure or any error while parsing lands in the catch, which shows
     * a fixed load-error message with code -1.
     */
    fun navigateToSorryPage(errorException: Throwable) {
        try {
            navigateToSorry(RetrofitHelper.getStatusError((errorException as HttpException).response()))
        } catch (e:Exception){
            navigateToSorry(ErrorData(-1,
                            "Ошибка загрузки данных",
                            ErrorCodeData()))
        }
    }


}
