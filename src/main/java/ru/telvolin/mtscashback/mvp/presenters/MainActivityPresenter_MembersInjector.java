/*
 * Gives an existing MainActivityPresenter its SharedPrefRepository by writing the
 * sharedPrefRepository field from the provider. This is the same repository type that
 * DataModule_ProvideSharedPrefRepositoryFactory builds from a Context.
 */
package ru.telvolin.mtscashback.mvp.presenters;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class MainActivityPresenter_MembersInjector
    implements MembersInjector<MainActivityPresenter> {
  private final Provider<SharedPrefRepository> sharedPrefRepositoryProvider;

  public MainActivityPresenter_MembersInjector(
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
    this.sharedPrefRepositoryProvider = sharedPrefRepositoryProvider;
  }

  public static MembersInjector<MainActivityPresenter> create(
      Provider<SharedPrefRepository> sharedPrefRepositoryProvider) {
    return new MainActivityPresenter_MembersInjector(sharedPrefRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivityPresenter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked on every injectMembers call rather than once in the constructor, so
    // repeated injection reassigns the field with a fresh get result.
    instance.sharedPrefRepository = sharedPrefRepositoryProvider.get();
  }
}
