/*
 * Tells Moxy how to create and inject the single presenter of AuthWebSsoActivity. Each
 * getPresenterFields call returns a new one-item list, providePresenter builds a fresh
 * AuthWebSsoPresenter when Moxy needs one, and bind writes it into the activity's
 * authWebSsoPresenter field.
 */
package ru.telvolin.mtscashback.ui.activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter

class `AuthWebSsoActivity$$PresentersBinder` : PresenterBinder<AuthWebSsoActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<AuthWebSsoActivity>> {
        val presentersList: MutableList<PresenterField<AuthWebSsoActivity>> = ArrayList()
        presentersList.add(authWebSsoPresenterBinder())
        return presentersList
    }

    inner class authWebSsoPresenterBinder : PresenterField<AuthWebSsoActivity>("authWebSsoPresenter", PresenterType.LOCAL, null, AuthWebSsoPresenter::class.java) {
        override fun bind(target: AuthWebSsoActivity, presenter: MvpPresenter<*>?) {
            // The cast throws if Moxy passes null or a presenter of another type.
            target.authWebSsoPresenter = presenter as AuthWebSsoPresenter
        }

        override fun providePresenter(delegateView: AuthWebSsoActivity): MvpPresenter<*> {
            return AuthWebSsoPresenter()
        }
    }
}
