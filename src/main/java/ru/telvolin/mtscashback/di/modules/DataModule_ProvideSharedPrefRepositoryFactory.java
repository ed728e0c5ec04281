/*
 * Lets Dagger obtain a SharedPrefRepository. The get method asks the Context provider for a
 * Context, passes it to the module's provideSharedPrefRepository and checks the result for null.
 */
package ru.telvolin.mtscashback.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.telvolin.mtscashback.repository.SharedPrefRepository;

public final class DataModule_ProvideSharedPrefRepositoryFactory
    implements Factory<SharedPrefRepository> {
  private final DataModule module;

  /**
   * This provider is queried inside get, not in the constructor, so no Context is requested until
   * a repository is needed.
   */
  private final Provider<Context> contextProvider;

  public DataModule_ProvideSharedPrefRepositoryFactory(
      DataModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPrefRepository get() {
    return Preconditions.checkNotNull(
        module.provideSharedPrefRepository(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alternative to the constructor that adds nothing beyond calling it.
   */
  public static Factory<SharedPrefRepository> create(
      DataModule module, Provider<Context> contextProvider) {
    return new DataModule_ProvideSharedPrefRepositoryFactory(module, contextProvider);
  }
}
