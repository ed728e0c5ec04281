/*
 * Injects a SignInActivity's analyticUtils, dataRepository and sharedPrefRepository fields plus
 * its own analyticsUtils field, using three providers captured at construction. After the null
 * check, the first two are filled at once, sharedPrefRepository gets a deferred Lazy, and
 * analyticsUtils is filled last.
 */
package ru.telvolin.mtscashback.ui.activities;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class SignInActivity_MembersInjector implements MembersInjector<SignInActivity> {
    /**
     * A single provider serves two fields, analyticUtils and analyticsUtils.
     */
    private final Provider<AnalyticsUtils> analyticUtilsAndAnalyticsUtilsProvider;
    private final Provider<DataRepository> dataRepositoryProvider;
    private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

    public SignInActivity_MembersInjector(
            Provider<AnalyticsUtils> analyticUtilsAndAnalyticsUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        this.analyticUtilsAndAnalyticsUtilsProvider = analyticUtilsAndAnalyticsUtilsProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
        this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
    }

    public static MembersInjector<SignInActivity> create(
            Provider<AnalyticsUtils> analyticUtilsAndAnalyticsUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        return new SignInActivity_MembersInjector(
                analyticUtilsAndAnalyticsUtilsProvider, dataRepositoryProvider, sharedPrefRepositoryProvider);
    }

    @Override
    public void injectMembers(SignInActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // get() is called here and again at the end, once per field. The two fields hold the same
        // object only if this provider hands out a shared instance.
        instance.analyticUtils = analyticUtilsAndAnalyticsUtilsProvider.get();
        instance.dataRepository = dataRepositoryProvider.get();
        // The preference repository is fetched on the first Lazy.get() and kept for later calls,
        // so injection itself never touches that provider.
        instance.sharedPrefRepository = DoubleCheck.lazy(sharedPrefRepositoryProvider);
        instance.analyticsUtils = analyticUtilsAndAnalyticsUtilsProvider.get();
    }
}
