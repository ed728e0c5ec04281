/*
 * Injects a SubcategoriesAdapter's analyticUtils field from one stored provider. Each
 * injectMembers call rejects a null adapter, then calls the provider's get() once and assigns the
 * result.
 */
package ru.telvolin.mtscashback.ui.adapters;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class SubcategoriesAdapter_MembersInjector implements MembersInjector<SubcategoriesAdapter> {
    private final Provider<AnalyticsUtils> analyticUtilsProvider;

    public SubcategoriesAdapter_MembersInjector(Provider<AnalyticsUtils> analyticUtilsProvider) {
        this.analyticUtilsProvider = analyticUtilsProvider;
    }

    /**
     * Static factory doing the same as the public constructor, but returning the injector typed as
     * the MembersInjector interface.
     */
    public static MembersInjector<SubcategoriesAdapter> create(
            Provider<AnalyticsUtils> analyticUtilsProvider) {
        return new SubcategoriesAdapter_MembersInjector(analyticUtilsProvider);
    }

    @Override
    public void injectMembers(SubcategoriesAdapter instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.analyticUtils = analyticUtilsProvider.get();
    }
}
