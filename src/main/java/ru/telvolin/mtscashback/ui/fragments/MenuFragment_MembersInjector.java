/*
 * Dagger members injector for MenuFragment that sets its only field, analytciUtils, from the
 * provider given at construction or through create.
 */
package ru.telvolin.mtscashback.ui.fragments;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.common.AnalyticsUtils;

public final class MenuFragment_MembersInjector implements MembersInjector<MenuFragment> {
  private final Provider<AnalyticsUtils> analytciUtilsProvider;

  public MenuFragment_MembersInjector(Provider<AnalyticsUtils> analytciUtilsProvider) {
    this.analytciUtilsProvider = analytciUtilsProvider;
  }

  public static MembersInjector<MenuFragment> create(
      Provider<AnalyticsUtils> analytciUtilsProvider) {
    return new MenuFragment_MembersInjector(analytciUtilsProvider);
  }

  @Override
  public void injectMembers(MenuFragment instance) {
    // A null fragment raises NullPointerException instead of being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked once per injection call.
    instance.analytciUtils = analytciUtilsProvider.get();
  }
}
