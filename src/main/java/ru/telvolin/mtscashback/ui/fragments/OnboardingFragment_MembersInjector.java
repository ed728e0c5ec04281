/*
 * Dagger members injector for OnboardingFragment. It holds providers for analytics, the data
 * repository and the shared preferences repository. injectMembers assigns the first two as ready
 * instances and the third as a lazy handle.
 */
package ru.telvolin.mtscashback.ui.fragments;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class OnboardingFragment_MembersInjector implements MembersInjector<OnboardingFragment> {
  private final Provider<AnalyticsUtils> analyticUtilsProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

  public OnboardingFragment_MembersInjector(
      Provider<AnalyticsUtils> analyticUtilsProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
    this.analyticUtilsProvider = analyticUtilsProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
  }

  public static MembersInjector<OnboardingFragment> create(
      Provider<AnalyticsUtils> analyticUtilsProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
    return new OnboardingFragment_MembersInjector(
        analyticUtilsProvider, dataRepositoryProvider, sharedPrefRepositoryProvider);
  }

  @Override
  public void injectMembers(OnboardingFragment instance) {
    // Rejects null before any field is written, so a failed call leaves nothing half-injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Analytics is resolved first and the data repository second; each call to injectMembers asks
    // both providers again.
    instance.analyticUtils = analyticUtilsProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
    // DoubleCheck.lazy returns a handle whose first get calls the provider and whose later gets
    // return that same cached instance.
    instance.sharedPrefRepository = DoubleCheck.lazy(sharedPrefRepositoryProvider);
  }
}
