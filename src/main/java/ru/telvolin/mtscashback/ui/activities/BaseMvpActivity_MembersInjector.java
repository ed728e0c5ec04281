/*
 * Injects an analytics helper, a data repository and a shared-preference repository into a
 * BaseMvpActivity. Providers are held from construction, and injectMembers checks the target for
 * null, then assigns the fields in order. The first two get values obtained at once. The third
 * gets a Lazy wrapper, so the preference repository is not requested during injection.
 */
package ru.telvolin.mtscashback.ui.activities;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class BaseMvpActivity_MembersInjector implements MembersInjector<BaseMvpActivity> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;
    private final Provider<DataRepository> dataRepositoryProvider;
    private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

    public BaseMvpActivity_MembersInjector(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
        this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
    }

    public static MembersInjector<BaseMvpActivity> create(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider,
            Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
        return new BaseMvpActivity_MembersInjector(
                analyticUtilsProvider, dataRepositoryProvider, sharedPrefRepositoryProvider);
    }

    @Override
    public void injectMembers(BaseMvpActivity instance) {
        // Checked first, so a null target fails before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.analyticUtils = analyticUtilsProvider.get();
        instance.dataRepository = dataRepositoryProvider.get();
        // DoubleCheck.lazy defers the provider call until the first Lazy.get() and returns that
        // same value on later calls. A new Lazy is built for each injected activity.
        instance.sharedPrefRepository = DoubleCheck.lazy(sharedPrefRepositoryProvider);
    }
}
