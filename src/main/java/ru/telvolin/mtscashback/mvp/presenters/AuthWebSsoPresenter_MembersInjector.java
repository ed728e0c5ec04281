/*
 * Completes an AuthWebSsoPresenter after construction by writing four fields from four providers:
 * a Context, a DataRepository, an OkHttpClient and a GetWebSsoInteractor. The fields are assigned
 * directly from this package, so they must be non-private. They are set only when injectMembers is
 * called.
 */
package ru.telvolin.mtscashback.mvp.presenters;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor;
import ru.telvolin.mtscashback.repository.DataRepository;

public final class AuthWebSsoPresenter_MembersInjector
    implements MembersInjector<AuthWebSsoPresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<OkHttpClient> httpClientProvider;

  private final Provider<GetWebSsoInteractor> getWebSsoIteractorProvider;

  public AuthWebSsoPresenter_MembersInjector(
      Provider<Context> contextProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GetWebSsoInteractor> getWebSsoIteractorProvider) {
    this.contextProvider = contextProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.httpClientProvider = httpClientProvider;
    this.getWebSsoIteractorProvider = getWebSsoIteractorProvider;
  }

  public static MembersInjector<AuthWebSsoPresenter> create(
      Provider<Context> contextProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<OkHttpClient> httpClientProvider,
      Provider<GetWebSsoInteractor> getWebSsoIteractorProvider) {
    return new AuthWebSsoPresenter_MembersInjector(
        contextProvider, dataRepositoryProvider, httpClientProvider, getWebSsoIteractorProvider);
  }

  @Override
  public void injectMembers(AuthWebSsoPresenter instance) {
    // A null presenter throws before any provider is queried, so none of the four dependencies is
    // fetched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are filled in the order the providers are declared. If one provider throws, the
    // fields after it keep whatever values they held before.
    instance.context = contextProvider.get();
    instance.dataRepository = dataRepositoryProvider.get();
    instance.httpClient = httpClientProvider.get();
    instance.getWebSsoIteractor = getWebSsoIteractorProvider.get();
  }
}
