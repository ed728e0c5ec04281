/*
 * Injects a BackEndService into the backendService field of an already constructed
 * GetWebSsoInteractor. This is the same type that InteractorModule_GetWebSsoInteractorFactory
 * returns from its module.
 */
package ru.telvolin.mtscashback.interactors;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.backend.BackEndService;

public final class GetWebSsoInteractor_MembersInjector
    implements MembersInjector<GetWebSsoInteractor> {
  private final Provider<BackEndService> backendServiceProvider;

  public GetWebSsoInteractor_MembersInjector(Provider<BackEndService> backendServiceProvider) {
    this.backendServiceProvider = backendServiceProvider;
  }

  public static MembersInjector<GetWebSsoInteractor> create(
      Provider<BackEndService> backendServiceProvider) {
    return new GetWebSsoInteractor_MembersInjector(backendServiceProvider);
  }

  @Override
  public void injectMembers(GetWebSsoInteractor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again and overwrites the field, so injecting the same instance
    // twice replaces the earlier service.
    instance.backendService = backendServiceProvider.get();
  }
}
