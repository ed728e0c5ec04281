/*
 * Gives a CategoriesAdapter its analytics helper. The single provider is kept from construction,
 * and after a null check on the adapter, its get() result is written to analyticUtils on every
 * injectMembers call.
 */
package ru.telvolin.mtscashback.ui.adapters;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class CategoriesAdapter_MembersInjector implements MembersInjector<CategoriesAdapter> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;

    public CategoriesAdapter_MembersInjector(Provider<AnalyticsUtils> analyticUtilsProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
    }

    public static MembersInjector<CategoriesAdapter> create(Provider<AnalyticsUtils> analyticUtilsProvider) {
        return new CategoriesAdapter_MembersInjector(analyticUtilsProvider);
    }

    @Override
    public void injectMembers(CategoriesAdapter instance) {
        // Rejects a null adapter with NullPointerException before calling the provider.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.analyticUtils = analyticUtilsProvider.get();
    }
}
