/*
 * Wires SuccessPagePresenter into RegisterSuccessActivity for Moxy. getPresenterFields returns a
 * single field descriptor. Its providePresenter creates a fresh presenter, and its bind stores
 * that presenter in the activity's lateinit successPagePresenter.
 */
package ru.telvolin.mtscashback.ui.activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter

class `RegisterSuccessActivity$$PresentersBinder` : PresenterBinder<RegisterSuccessActivity>() {

    override fun getPresenterFields(): MutableList<PresenterField<RegisterSuccessActivity>> {
        val presentersList: MutableList<PresenterField<RegisterSuccessActivity>> = ArrayList()
        presentersList.add(successPagePresenterBinder())
        return presentersList
    }

    /**
     * Describes the field "successPagePresenter" as a LOCAL presenter with a null tag, of type
     * SuccessPagePresenter.
     */
    inner class successPagePresenterBinder : PresenterField<RegisterSuccessActivity>("successPagePresenter", PresenterType.LOCAL, null, SuccessPagePresenter::class.java) {
        override fun bind(target: RegisterSuccessActivity, presenter: MvpPresenter<*>?) {
            // A null presenter or one of another type makes this cast throw.
            target.successPagePresenter = presenter as SuccessPagePresenter
        }

        override fun providePresenter(delegateView: RegisterSuccessActivity): MvpPresenter<*> {
            return SuccessPagePresenter()
        }
    }
}
