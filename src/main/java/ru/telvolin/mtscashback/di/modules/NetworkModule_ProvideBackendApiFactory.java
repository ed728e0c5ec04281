/*
 * Builds the BackEndApi for Dagger. The get method pulls a Retrofit instance from its provider and
 * hands it to the module's provideBackendApi, so the API is built from whatever Retrofit the graph
 * supplies.
 */
package ru.telvolin.mtscashback.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.telvolin.mtscashback.backend.BackEndApi;

public final class NetworkModule_ProvideBackendApiFactory implements Factory<BackEndApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideBackendApiFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BackEndApi get() {
    // Retrofit is requested on every get call. A null API from the module throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideBackendApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BackEndApi> create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideBackendApiFactory(module, retrofitProvider);
  }
}
