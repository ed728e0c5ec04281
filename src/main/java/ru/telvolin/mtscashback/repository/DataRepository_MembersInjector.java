/*
 * Fills the fields of an existing DataRepository from three providers: analytics helper,
 * shared-preference repository and backend service. The providers are stored once. Each
 * injectMembers call asks every provider for a value and writes it straight into the target's
 * fields, so those fields must be visible from this package.
 */
package ru.telvolin.mtscashback.repository;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.backend.BackEndService;
import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class DataRepository_MembersInjector implements MembersInjector<DataRepository> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;
    private final Provider<SharedPrefRepository> sharedPreferenceProvider;
    private final Provider<BackEndService> backendServiceProvider;

    public DataRepository_MembersInjector(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<SharedPrefRepository> sharedPreferenceProvider,
            Provider<BackEndService> backendServiceProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
        this.sharedPreferenceProvider = sharedPreferenceProvider;
        this.backendServiceProvider = backendServiceProvider;
    }

    public static MembersInjector<DataRepository> create(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<SharedPrefRepository> sharedPreferenceProvider,
            Provider<BackEndService> backendServiceProvider) {
        return new DataRepository_MembersInjector(
                analyticUtilsProvider, sharedPreferenceProvider, backendServiceProvider);
    }

    @Override
    public void injectMembers(DataRepository instance) {
        // A null target is rejected before any provider is asked, so bad input triggers no
        // provider work.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in this order. If a provider throws, fields assigned before it keep their
        // new values and the rest stay unchanged.
        instance.analyticUtils = analyticUtilsProvider.get();
        instance.sharedPreference = sharedPreferenceProvider.get();
        instance.backendService = backendServiceProvider.get();
    }
}
