/*
 * Sets the backendService field of a GetUserMsisdnInteractor that was created elsewhere, using the
 * BackEndService provider. The instance must already exist, and the field is written from this
 * package, so it must not be private.
 */
package ru.telvolin.mtscashback.interactors;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.telvolin.mtscashback.backend.BackEndService;

public final class GetUserMsisdnInteractor_MembersInjector
    implements MembersInjector<GetUserMsisdnInteractor> {
  private final Provider<BackEndService> backendServiceProvider;

  public GetUserMsisdnInteractor_MembersInjector(Provider<BackEndService> backendServiceProvider) {
    this.backendServiceProvider = backendServiceProvider;
  }

  public static MembersInjector<GetUserMsisdnInteractor> create(
      Provider<BackEndService> backendServiceProvider) {
    return new GetUserMsisdnInteractor_MembersInjector(backendServiceProvider);
  }

  @Override
  public void injectMembers(GetUserMsisdnInteractor instance) {
    // A null target throws a NullPointerException with this message, and nothing is fetched from
    // the provider in that case.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.backendService = backendServiceProvider.get();
  }
}
