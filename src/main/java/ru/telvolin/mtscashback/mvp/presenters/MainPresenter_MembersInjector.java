/*
 * Completes a MainPresenter by writing four fields: a Context, a DataRepository, a
 * SharedPrefRepository and an AnalyticsUtils. The last three match the types produced by the
 * DataModule and AnalyticsModule factories. Each field is assigned directly, so it must be visible
 * from this package, and nothing is set until injectMembers runs.
 */
package ru.telvolin.mtscashback.mvp.presenters;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class MainPresenter_MembersInjector implements MembersInjector<MainPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

  private final Provider<AnalyticsUtils> analyticsUtilsProvider;

  public MainPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider) {
    this.contextProvider = contextProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
    this.analyticsUtilsProvider = analyticsUtilsProvider;
  }

  /**
   * Arguments follow the same order as the constructor and as the field assignments in
   * injectMembers.
   */
  public static MembersInjector<MainPresenter> create(
      Provider<Context> contextProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider,
      Provider<AnalyticsUtils> analyticsUtilsProvider) {
    return new MainPresenter_MembersInjector(
        contextProvider,
        dataRepositoryProvider,
        sharedPrefRepositoryProvider,
        analyticsUtilsProvider);
  }

  @Override
  public void injectMembers(MainPresenter instance) {
    // A null presenter throws a NullPointerException before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assignments run top to bottom. If one provider throws, the later fields keep their previous
    // values.
    instance.context = contextProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
    instance.sharedPrefRepository = sharedPrefRepositoryProvider.get();
    instance.analyticsUtils = analyticsUtilsProvider.get();
  }
}
