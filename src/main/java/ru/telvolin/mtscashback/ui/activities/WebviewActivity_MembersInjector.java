/*
 * Sets a WebviewActivity's analytics helper, data repository and preference repository fields, the
 * same three assigned by the BaseMvpActivity injector. The providers sit in final fields set by
 * the constructor or the create factory. Every injectMembers call reads them again, so each
 * injected activity receives values from fresh get() calls.
 */
package ru.telvolin.mtscashback.ui.activities;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class WebviewActivity_MembersInjector implements MembersInjector<WebviewActivity> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;
    private final Provider<DataRepository> dataRepositoryProvider;
    private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

    public WebviewActivity_MembersInjector(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
        this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
    }

    public static MembersInjector<WebviewActivity> create(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        return new WebviewActivity_MembersInjector(
                analyticUtilsProvider, dataRepositoryProvider, sharedPrefRepositoryProvider);
    }

    @Override
    public void injectMembers(WebviewActivity instance) {
        // A null activity throws NullPointerException before any provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assignments run in order. If one provider throws, the fields already set keep their
        // values.
        instance.analyticUtils = analyticUtilsProvider.get();
        instance.dataRepository = dataRepositoryProvider.get();
        // Wrapped in a Lazy, so the repository is requested only when the activity first calls
        // get() on it.
        instance.sharedPrefRepository = DoubleCheck.lazy(sharedPrefRepositoryProvider);
    }
}
