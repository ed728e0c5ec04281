package ru.telvolin.mtscashback.ui.fragments

import android.view.View
import com.arellomobile.mvp.MvpAppCompatFragment
import dagger.Lazy
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import ru.telvolin.mtscashback.App
import ru.telvolin.mtscashback.common.AnalyticsUtils
import ru.telvolin.mtscashback.repository.DataRepository
import ru.telvolin.mtscashback.repository.SharedPrefRepository
import ru.telvolin.mtscashback.ui.activities.BaseMvpActivity

/**
 * Base of the app's fragments: injected repositories and analytics, subscriptions that end with the
 * fragment's view, and the sorry page through the host activity.
 */
open class BaseMvpFragment : MvpAppCompatFragment() {

    init {
        App.appComponent.inject(this)
    }

    @Inject
    lateinit var analyticUtils: AnalyticsUtils

    @Inject
    lateinit var dataRepository: DataRepository

    @Inject
    lateinit var sharedPrefRepository: Lazy<SharedPrefRepository>

    val compositeDisposible = CompositeDisposable()

    private val viewDestroyed = PublishSubject.create<Unit>()

    /**
     * Ends the stream when the fragment's view is destroyed.
     */
    fun <T> bindToLifecycle(): ObservableTransformer<T, T> =
            ObservableTransformer { upstream -> upstream.takeUntil(viewDestroyed) }

    /**
     * The support library 28 Fragment has no requireView(): the view, or an exception while there is none.
     */
    fun requireView(): View =
            view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")


    fun navigateToSorryPage(errorException: Throwable) {
        (activity as? BaseMvpActivity)?.navigateToSorryPage(errorException)
    }

    override fun onDestroyView() {
        viewDestroyed.onNext(Unit)
        super.onDestroyView()
    }

    override fun onDestroy() {
        compositeDisposible.clear()
        super.onDestroy()
    }
}
