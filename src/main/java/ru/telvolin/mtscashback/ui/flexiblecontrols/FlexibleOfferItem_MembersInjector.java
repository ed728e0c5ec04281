/*
 * Dagger members injector that fills the dataRepository and analyticsUtils fields of a
 * FlexibleOfferItem. It uses two providers it holds from construction or from create.
 */
package ru.telvolin.mtscashback.ui.flexiblecontrols;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;

public final class FlexibleOfferItem_MembersInjector implements MembersInjector<FlexibleOfferItem> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<AnalyticsUtils> analyticsUtilsProvider;

  public FlexibleOfferItem_MembersInjector(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.analyticsUtilsProvider = analyticsUtilsProvider;
  }

  public static MembersInjector<FlexibleOfferItem> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider) {
    return new FlexibleOfferItem_MembersInjector(dataRepositoryProvider, analyticsUtilsProvider);
  }

  @Override
  public void injectMembers(FlexibleOfferItem instance) {
    // A null target fails at once, before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Both providers are queried again on every call. Whether the item receives a shared or a
    // fresh instance depends on how each provider is bound.
    instance.dataRepository = dataRepositoryProvider.get();
    instance.analyticsUtils = analyticsUtilsProvider.get();
  }
}
