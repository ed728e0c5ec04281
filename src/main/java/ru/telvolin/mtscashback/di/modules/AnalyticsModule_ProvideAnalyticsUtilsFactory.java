/*
 * Supplies an AnalyticsUtils to Dagger. On each request it takes a Context from the injected
 * provider and passes it to the module's provideAnalyticsUtils method.
 */
package ru.telvolin.mtscashback.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class AnalyticsModule_ProvideAnalyticsUtilsFactory implements Factory<AnalyticsUtils> {
  private final AnalyticsModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsModule_ProvideAnalyticsUtilsFactory(AnalyticsModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsUtils get() {
    // The context provider is asked again on every get call. A null result from the module becomes
    // a NullPointerException with this message and never reaches a dependent.
    return Preconditions.checkNotNull(
        module.provideAnalyticsUtils(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AnalyticsUtils> create(AnalyticsModule module,
      Provider<Context> contextProvider) {
    return new AnalyticsModule_ProvideAnalyticsUtilsFactory(module, contextProvider);
  }
}
