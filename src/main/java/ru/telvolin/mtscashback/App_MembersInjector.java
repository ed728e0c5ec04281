/*
 * Dagger members injector for App: create wraps a provider, and injectMembers sets the instance's
 * analyticsUtils field from that provider, throwing NullPointerException for a null instance.
 */
package ru.telvolin.mtscashback;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class App_MembersInjector implements MembersInjector<App> {
  private final Provider<AnalyticsUtils> analyticsUtilsProvider;

  public App_MembersInjector(Provider<AnalyticsUtils> analyticsUtilsProvider) {
    this.analyticsUtilsProvider = analyticsUtilsProvider;
  }

  public static MembersInjector<App> create(Provider<AnalyticsUtils> analyticsUtilsProvider) {
    return new App_MembersInjector(analyticsUtilsProvider);
  }

  @Override
  public void injectMembers(App instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's get is called on every injection, so each App gets whatever that provider's
    // scope yields at that moment.
    instance.analyticsUtils = analyticsUtilsProvider.get();
  }
}
