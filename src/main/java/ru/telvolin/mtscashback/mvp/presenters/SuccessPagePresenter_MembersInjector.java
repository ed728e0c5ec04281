/*
 * Completes a SuccessPagePresenter by writing its dataRepository, sharedPrefRepository and context
 * fields from three providers. Unlike the other presenter injectors, it takes the Context provider
 * last, both in the constructor and in assignment order.
 */
package ru.telvolin.mtscashback.mvp.presenters;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class SuccessPagePresenter_MembersInjector
    implements MembersInjector<SuccessPagePresenter> {
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

  /**
   * Held as a provider rather than a Context, so a value is only requested when injectMembers
   * runs.
   */
  private final Provider<Context> contextProvider;

  public SuccessPagePresenter_MembersInjector(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider,
      Provider<Context> contextProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<SuccessPagePresenter> create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider,
      Provider<Context> contextProvider) {
    return new SuccessPagePresenter_MembersInjector(
        dataRepositoryProvider, sharedPrefRepositoryProvider, contextProvider);
  }

  @Override
  public void injectMembers(SuccessPagePresenter instance) {
    // Null is rejected before any provider is called, so no repository or Context is fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dataRepository = dataRepositoryProvider.get();
    instance.sharedPrefRepository = sharedPrefRepositoryProvider.get();
    // The Context is assigned last. If an earlier provider throws, this field is left unchanged.
    instance.context = contextProvider.get();
  }
}
