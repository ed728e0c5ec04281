/*
 * Plugs MainActivity into the Moxy MVP library's presenter binding. getPresenterFields returns one
 * field descriptor. When asked, that descriptor builds a fresh MainActivityPresenter and writes it
 * into the activity's mainActivityPresenter property.
 */
package ru.telvolin.mtscashback.ui.activities

import com.arellomobile.mvp.MvpPresenter
import com.arellomobile.mvp.PresenterBinder
import com.arellomobile.mvp.presenter.PresenterField
import com.arellomobile.mvp.presenter.PresenterType

import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter

class `MainActivity$$PresentersBinder` : PresenterBinder<MainActivity>(){
    override fun getPresenterFields(): MutableList<PresenterField<MainActivity>> {
        val presenters : MutableList<PresenterField<MainActivity>> = mutableListOf<PresenterField<MainActivity>>()
        presenters.add(mainActivityPresenterBinder())
        return presenters

    }

    inner class mainActivityPresenterBinder(): PresenterField<MainActivity>(
            "mainActivityPresenter",
            PresenterType.LOCAL,null,
            MainActivityPresenter::class.java){

        override fun bind(target: MainActivity?, presenter: MvpPresenter<*>?) {
            // Both the non-null assertion and the cast throw at bind time if the target is null or
            // the presenter has a different type.
            target!!.mainActivityPresenter = (presenter as  MainActivityPresenter)
        }
        override fun providePresenter(delegateView: MainActivity): MvpPresenter<*> {
            return MainActivityPresenter()
        }

    }

}
