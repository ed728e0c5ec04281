/*
 * Screen shown after successful registration, acting as SuccessPageView.
 * RegisterSuccessActivity$$PresentersBinder fills its presenter.
 */
package ru.telvolin.mtscashback.ui.activities

import android.os.Bundle

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.R
import ru.telvolin.mtscashback.common.navigateToRegistration
import ru.telvolin.mtscashback.common.navigateToSorry
import ru.telvolin.mtscashback.common.Screens
import ru.telvolin.mtscashback.mvp.models.ErrorData
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter
import ru.telvolin.mtscashback.mvp.views.SuccessPageView

class RegisterSuccessActivity : BaseMvpActivity(Screens.REGISTRATION_SCREEN),  SuccessPageView {

    /**
     * Reading this before the binder assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var successPagePresenter: SuccessPagePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registation_success)
        App.appComponent.inject(this)
    }

    /**
     * The user is sent back to registration only when navigateToSorry returns true; false leaves
     * navigation to that call.
     */
    override fun navigateToSorryPage(errorData: ErrorData?) {
        if (navigateToSorry(errorData)) {
            navigateToRegistration()
        }
    }

}
