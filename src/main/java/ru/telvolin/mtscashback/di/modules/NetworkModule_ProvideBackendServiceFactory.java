/*
 * Builds the BackEndService for Dagger. The get method asks the BackEndApi provider for an API and
 * passes it to the module's provideBackendService, so the service sits one step above the API in
 * the dependency chain.
 */
package ru.telvolin.mtscashback.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.telvolin.mtscashback.backend.BackEndApi;
import ru.telvolin.mtscashback.backend.BackEndService;

public final class NetworkModule_ProvideBackendServiceFactory implements Factory<BackEndService> {
  private final NetworkModule module;

  private final Provider<BackEndApi> backendApiProvider;

  public NetworkModule_ProvideBackendServiceFactory(
      NetworkModule module, Provider<BackEndApi> backendApiProvider) {
    this.module = module;
    this.backendApiProvider = backendApiProvider;
  }

  @Override
  public BackEndService get() {
    // A null service from the module throws a NullPointerException with the message below rather
    // than being returned.
    return Preconditions.checkNotNull(
        module.provideBackendService(backendApiProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BackEndService> create(
      NetworkModule module, Provider<BackEndApi> backendApiProvider) {
    return new NetworkModule_ProvideBackendServiceFactory(module, backendApiProvider);
  }
}
