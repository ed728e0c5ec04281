/*
 * Supplies an OffersAdapter with an analytics helper and a data repository. Both providers arrive
 * through the constructor or create. After a null adapter is refused, each injectMembers call
 * fetches both values at once, in that order.
 */
package ru.telvolin.mtscashback.ui.adapters;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;

public final class OffersAdapter_MembersInjector implements MembersInjector<OffersAdapter> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;
    private final Provider<DataRepository> dataRepositoryProvider;

    public OffersAdapter_MembersInjector(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
        this.dataRepositoryProvider = dataRepositoryProvider;
    }

    public static MembersInjector<OffersAdapter> create(
            Provider<AnalyticsUtils> analyticUtilsProvider,
            Provider<DataRepository> dataRepositoryProvider) {
        return new OffersAdapter_MembersInjector(analyticUtilsProvider, dataRepositoryProvider);
    }

    @Override
    public void injectMembers(OffersAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.analyticUtils = analyticUtilsProvider.get();
        // Fetched at once rather than through a Lazy, so the repository must be obtainable at
        // injection time. A failure here leaves analyticUtils already set.
        instance.dataRepository = dataRepositoryProvider.get();
    }
}
