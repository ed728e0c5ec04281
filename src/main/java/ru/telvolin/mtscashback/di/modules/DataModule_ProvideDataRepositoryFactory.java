/*
 * Lets Dagger obtain a DataRepository by calling the module's no-argument provideDataRepository
 * method each time get is called.
 */
package ru.telvolin.mtscashback.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.telvolin.mtscashback.repository.DataRepository;

public final class DataModule_ProvideDataRepositoryFactory implements Factory<DataRepository> {
  private final DataModule module;

  public DataModule_ProvideDataRepositoryFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public DataRepository get() {
    // A null from the module throws a NullPointerException with the message below instead of
    // reaching an injected field.
    return Preconditions.checkNotNull(
        module.provideDataRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataRepository> create(DataModule module) {
    return new DataModule_ProvideDataRepositoryFactory(module);
  }
}
