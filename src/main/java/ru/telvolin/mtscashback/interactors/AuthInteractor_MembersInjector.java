/*
 * Fills the backendService field of an existing AuthInteractor with a BackEndService from the
 * provider. The field is written directly from another class, so it must not be private.
 */
package ru.telvolin.mtscashback.interactors;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.backend.BackEndService;

public final class AuthInteractor_MembersInjector implements MembersInjector<AuthInteractor> {
  private final Provider<BackEndService> backendServiceProvider;

  public AuthInteractor_MembersInjector(Provider<BackEndService> backendServiceProvider) {
    this.backendServiceProvider = backendServiceProvider;
  }

  public static MembersInjector<AuthInteractor> create(
      Provider<BackEndService> backendServiceProvider) {
    return new AuthInteractor_MembersInjector(backendServiceProvider);
  }

  @Override
  public void injectMembers(AuthInteractor instance) {
    // Fails fast on a null target before the provider is asked for anything, so no BackEndService
    // is fetched when there is nothing to inject into.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.backendService = backendServiceProvider.get();
  }
}
