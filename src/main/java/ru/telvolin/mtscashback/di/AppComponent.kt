/*
 * Declares the injection entry points of the app as one inject overload per receiving class. They
 * cover the application, interactors, presenters, the data repository, activities, list adapters,
 * an offer item and fragments. A class not listed here, by its own type or a supertype, has no
 * entry through this component.
 */
package ru.telvolin.mtscashback.di

import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.interactors.AuthInteractor
import ru.telvolin.mtscashback.interactors.GetUserMsisdnInteractor
import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor
import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter
import ru.telvolin.mtscashback.mvp.presenters.MainPresenter
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.ui.activities.BaseMvpActivity
import ru.telvolin.mtscashback.ui.activities.SignInActivity
import ru.telvolin.mtscashback.ui.adapters.CategoriesAdapter
import ru.telvolin.mtscashback.ui.adapters.OffersAdapter
import ru.telvolin.mtscashback.ui.adapters.SubcategoriesAdapter
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem
import ru.telvolin.mtscashback.ui.fragments.BaseMvpFragment
import ru.telvolin.mtscashback.ui.fragments.MenuFragment
import ru.telvolin.mtscashback.ui.fragments.OnboardingFragment

interface AppComponent {
    fun inject(app: App)

    fun inject(authInteractor: AuthInteractor)
    fun inject(getUserMsisdnInteractor: GetUserMsisdnInteractor)
    fun inject(getWebSsoInteractor: GetWebSsoInteractor)

    fun inject(authWebSsoPresenter: AuthWebSsoPresenter)
    fun inject(mainActivityPresenter: MainActivityPresenter)
    fun inject(mainPresenter: MainPresenter)
    fun inject(successPagePresenter: SuccessPagePresenter)

    fun inject(dataRepository: DataRepository)

    /**
     * Kotlin picks the overload by the argument's compile-time type. An activity typed as
     * BaseMvpActivity binds here, even if its runtime class is more specific.
     */
    fun inject(baseMvpActivity: BaseMvpActivity)
    fun inject(signInActivity: SignInActivity)

    fun inject(categoriesAdapter: CategoriesAdapter)
    fun inject(offersAdapter: OffersAdapter)
    fun inject(subcategoriesAdapter: SubcategoriesAdapter)

    fun inject(flexibleOfferItem: FlexibleOfferItem)

    /**
     * Fragments typed as BaseMvpFragment use this overload. The two below are chosen only when the
     * argument's static type is exactly MenuFragment or OnboardingFragment.
     */
    fun inject(baseMvpFragment: BaseMvpFragment)
    fun inject(menuFragment: MenuFragment)
    fun inject(onboardingFragment: OnboardingFragment)
}
