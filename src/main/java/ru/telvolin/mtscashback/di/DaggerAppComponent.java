/*
 * Builds and holds the object graph for the app's dependency injection, then fills the injectable
 * members of the app, its screens, presenters, adapters, interactors and data repository on
 * request. A caller gets a Builder, must supply an AppModule, and calls build(); the other four
 * modules default to new instances. The constructor runs initialize once, which wires module
 * factories into providers in dependency order. Providers wrapped in DoubleCheck create their
 * object lazily on first get() and then hand back that same instance for the life of this
 * component. Each inject method only delegates to a prepared MembersInjector that reads from these
 * shared providers.
 */
package ru.telvolin.mtscashback.di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import ru.telvolin.mtscashback.App;
import ru.telvolin.mtscashback.App_MembersInjector;
import ru.telvolin.mtscashback.backend.BackEndApi;
import ru.telvolin.mtscashback.backend.BackEndService;
import ru.telvolin.mtscashback.common.AnalyticsUtils;
import ru.telvolin.mtscashback.di.modules.AnalyticsModule;
import ru.telvolin.mtscashback.di.modules.AnalyticsModule_ProvideAnalyticsUtilsFactory;
import ru.telvolin.mtscashback.di.modules.AppModule;
import ru.telvolin.mtscashback.di.modules.AppModule_ProvideContextFactory;
import ru.telvolin.mtscashback.di.modules.DataModule;
import ru.telvolin.mtscashback.di.modules.DataModule_ProvideDataRepositoryFactory;
import ru.telvolin.mtscashback.di.modules.DataModule_ProvideSharedPrefRepositoryFactory;
import ru.telvolin.mtscashback.di.modules.InteractorModule;
import ru.telvolin.mtscashback.di.modules.InteractorModule_GetWebSsoInteractorFactory;
import ru.telvolin.mtscashback.di.modules.NetworkModule;
import ru.telvolin.mtscashback.di.modules.NetworkModule_ProvideBackendApiFactory;
import ru.telvolin.mtscashback.di.modules.NetworkModule_ProvideBackendServiceFactory;
import ru.telvolin.mtscashback.di.modules.NetworkModule_ProvideGsonFactory;
import ru.telvolin.mtscashback.di.modules.NetworkModule_ProvideOkHttpClientFactory;
import ru.telvolin.mtscashback.di.modules.NetworkModule_ProvideRetrofitHttpsFactory;
import ru.telvolin.mtscashback.interactors.AuthInteractor;
import ru.telvolin.mtscashback.interactors.AuthInteractor_MembersInjector;
import ru.telvolin.mtscashback.interactors.GetUserMsisdnInteractor;
import ru.telvolin.mtscashback.interactors.GetUserMsisdnInteractor_MembersInjector;
import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor;
import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor_MembersInjector;
import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter;
import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter_MembersInjector;
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter;
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter_MembersInjector;
import ru.telvolin.mtscashback.mvp.presenters.MainPresenter;
import ru.telvolin.mtscashback.mvp.presenters.MainPresenter_MembersInjector;
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter;
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter_MembersInjector;
import ru.telvolin.mtscashback.repository.DataRepository;
import ru.telvolin.mtscashback.repository.DataRepository_MembersInjector;
import ru.telvolin.mtscashback.repository.SharedPrefRepository;
import ru.telvolin.mtscashback.ui.activities.BaseMvpActivity;
import ru.telvolin.mtscashback.ui.activities.BaseMvpActivity_MembersInjector;
import ru.telvolin.mtscashback.ui.activities.SignInActivity;
import ru.telvolin.mtscashback.ui.activities.SignInActivity_MembersInjector;
import ru.telvolin.mtscashback.ui.activities.WebviewActivity;
import ru.telvolin.mtscashback.ui.activities.WebviewActivity_MembersInjector;
import ru.telvolin.mtscashback.ui.adapters.CategoriesAdapter;
import ru.telvolin.mtscashback.ui.adapters.CategoriesAdapter_MembersInjector;
import ru.telvolin.mtscashback.ui.adapters.OffersAdapter;
import ru.telvolin.mtscashback.ui.adapters.OffersAdapter_MembersInjector;
import ru.telvolin.mtscashback.ui.adapters.SubcategoriesAdapter;
import ru.telvolin.mtscashback.ui.adapters.SubcategoriesAdapter_MembersInjector;
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem;
import ru.telvolin.mtscashback.ui.flexiblecontrols.FlexibleOfferItem_MembersInjector;
import ru.telvolin.mtscashback.ui.fragments.BannerFragment;
import ru.telvolin.mtscashback.ui.fragments.BannerFragment_MembersInjector;
import ru.telvolin.mtscashback.ui.fragments.BaseMvpFragment;
import ru.telvolin.mtscashback.ui.fragments.BaseMvpFragment_MembersInjector;
import ru.telvolin.mtscashback.ui.fragments.MenuFragment;
import ru.telvolin.mtscashback.ui.fragments.MenuFragment_MembersInjector;
import ru.telvolin.mtscashback.ui.fragments.OnboardingFragment;
import ru.telvolin.mtscashback.ui.fragments.OnboardingFragment_MembersInjector;

/**
 * Implements the AppComponent contract; objects are obtained only through the inject methods, not
 * through provision getters.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Providers and injectors are assigned once in initialize and not reassigned afterwards, so
   * every injector sees the same provider instances, and therefore the same cached singletons.
   */
  private Provider<Context> provideContextProvider;

  private Provider<AnalyticsUtils> provideAnalyticsUtilsProvider;

  /**
   * A MembersInjector holds provider references, not values, so building one does not create any
   * dependency; the values are pulled only when injectMembers runs.
   */
  private MembersInjector<App> appMembersInjector;

  private Provider<DataRepository> provideDataRepositoryProvider;

  private Provider<SharedPrefRepository> provideSharedPrefRepositoryProvider;

  private MembersInjector<WebviewActivity> webviewActivityMembersInjector;

  private MembersInjector<SignInActivity> signInActivityMembersInjector;

  /**
   * Gson, OkHttpClient, Retrofit, BackEndApi and BackEndService form one chain: each later
   * provider takes the earlier ones as inputs, so one OkHttpClient and one Gson back the single
   * Retrofit instance.
   */
  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitHttpsProvider;

  private Provider<BackEndApi> provideBackendApiProvider;

  private Provider<BackEndService> provideBackendServiceProvider;

  private MembersInjector<GetUserMsisdnInteractor> getUserMsisdnInteractorMembersInjector;

  private MembersInjector<AuthInteractor> authInteractorMembersInjector;

  private MembersInjector<GetWebSsoInteractor> getWebSsoInteractorMembersInjector;

  /**
   * Unlike the other interactors, GetWebSsoInteractor is also provided as an object (from
   * InteractorModule) so it can be handed to AuthWebSsoPresenter, besides having its own members
   * injector.
   */
  private Provider<GetWebSsoInteractor> getWebSsoInteractorProvider;

  private MembersInjector<AuthWebSsoPresenter> authWebSsoPresenterMembersInjector;

  private MembersInjector<MainPresenter> mainPresenterMembersInjector;

  private MembersInjector<MainActivityPresenter> mainActivityPresenterMembersInjector;

  private MembersInjector<SuccessPagePresenter> successPagePresenterMembersInjector;

  private MembersInjector<OnboardingFragment> onboardingFragmentMembersInjector;

  private MembersInjector<BannerFragment> bannerFragmentMembersInjector;

  private MembersInjector<OffersAdapter> offersAdapterMembersInjector;

  private MembersInjector<SubcategoriesAdapter> subcategoriesAdapterMembersInjector;

  private MembersInjector<CategoriesAdapter> categoriesAdapterMembersInjector;

  private MembersInjector<DataRepository> dataRepositoryMembersInjector;

  private MembersInjector<BaseMvpActivity> baseMvpActivityMembersInjector;

  private MembersInjector<BaseMvpFragment> baseMvpFragmentMembersInjector;

  private MembersInjector<MenuFragment> menuFragmentMembersInjector;

  private MembersInjector<FlexibleOfferItem> flexibleOfferItemMembersInjector;

  /**
   * Private so instances come only from Builder.build, which guarantees every module field is
   * non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers; the returned Builder still needs appModule set before build succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Steps run in dependency order: each factory receives provider fields that earlier statements
   * already assigned, so moving a statement above the provider it uses would pass a null provider
   * into that factory.
   */
  private void initialize(final Builder builder) {
    // Context comes from the caller-supplied AppModule and is the root of the graph; analytics,
    // shared preferences, the HTTP client and several presenters all draw from it.
    this.provideContextProvider =
        DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));

    // DoubleCheck makes analytics a per-component singleton: the first get() calls the module,
    // later calls return the cached object, so App, screens and adapters share one instance.
    this.provideAnalyticsUtilsProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideAnalyticsUtilsFactory.create(
                builder.analyticsModule, provideContextProvider));

    // App receives analytics only; the provider is read when inject(App) is called, not here.
    this.appMembersInjector = App_MembersInjector.create(provideAnalyticsUtilsProvider);

    // The data repository provider needs only the module, while the shared-preferences provider
    // below also needs Context.
    this.provideDataRepositoryProvider =
        DoubleCheck.provider(DataModule_ProvideDataRepositoryFactory.create(builder.dataModule));

    this.provideSharedPrefRepositoryProvider =
        DoubleCheck.provider(
            DataModule_ProvideSharedPrefRepositoryFactory.create(
                builder.dataModule, provideContextProvider));

    // WebviewActivity, SignInActivity, the base activity and the fragments get the same three
    // providers, so they observe one data repository and one preferences repository.
    this.webviewActivityMembersInjector =
        WebviewActivity_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.signInActivityMembersInjector =
        SignInActivity_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.provideGsonProvider =
        DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(builder.networkModule));

    // The HTTP client is built from Context, so it is not created until the first consumer asks
    // for it, for example the first Retrofit or AuthWebSsoPresenter injection.
    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClientFactory.create(
                builder.networkModule, provideContextProvider));

    // Retrofit combines the cached Gson and OkHttpClient; both are forced to exist the first time
    // Retrofit is requested.
    this.provideRetrofitHttpsProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitHttpsFactory.create(
                builder.networkModule, provideGsonProvider, provideOkHttpClientProvider));

    this.provideBackendApiProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideBackendApiFactory.create(
                builder.networkModule, provideRetrofitHttpsProvider));

    // BackEndService wraps the BackEndApi; it is the only networking object injected into
    // interactors and into DataRepository.
    this.provideBackendServiceProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideBackendServiceFactory.create(
                builder.networkModule, provideBackendApiProvider));

    // The three interactor injectors all share the one cached BackEndService, so calls through any
    // interactor go through the same Retrofit and OkHttpClient.
    this.getUserMsisdnInteractorMembersInjector =
        GetUserMsisdnInteractor_MembersInjector.create(provideBackendServiceProvider);

    this.authInteractorMembersInjector =
        AuthInteractor_MembersInjector.create(provideBackendServiceProvider);

    this.getWebSsoInteractorMembersInjector =
        GetWebSsoInteractor_MembersInjector.create(provideBackendServiceProvider);

    this.getWebSsoInteractorProvider =
        DoubleCheck.provider(
            InteractorModule_GetWebSsoInteractorFactory.create(builder.interactorModule));

    // This presenter gets the raw OkHttpClient along with the web SSO interactor, reaching the
    // same client instance used under Retrofit.
    this.authWebSsoPresenterMembersInjector =
        AuthWebSsoPresenter_MembersInjector.create(
            provideContextProvider,
            provideDataRepositoryProvider,
            provideOkHttpClientProvider,
            getWebSsoInteractorProvider);

    // Order of providers here must match the parameter order of the injector's create method;
    // swapping two providers of different types would not compile, but two of the same type would
    // silently misroute.
    this.mainPresenterMembersInjector =
        MainPresenter_MembersInjector.create(
            provideContextProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider,
            provideAnalyticsUtilsProvider);

    this.mainActivityPresenterMembersInjector =
        MainActivityPresenter_MembersInjector.create(provideSharedPrefRepositoryProvider);

    this.successPagePresenterMembersInjector =
        SuccessPagePresenter_MembersInjector.create(
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider,
            provideContextProvider);

    this.onboardingFragmentMembersInjector =
        OnboardingFragment_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.bannerFragmentMembersInjector =
        BannerFragment_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.offersAdapterMembersInjector =
        OffersAdapter_MembersInjector.create(
            provideAnalyticsUtilsProvider, provideDataRepositoryProvider);

    this.subcategoriesAdapterMembersInjector =
        SubcategoriesAdapter_MembersInjector.create(provideAnalyticsUtilsProvider);

    this.categoriesAdapterMembersInjector =
        CategoriesAdapter_MembersInjector.create(provideAnalyticsUtilsProvider);

    // DataRepository is itself a provided singleton and also an injection target; its members
    // (analytics, preferences, backend) are filled only when inject(DataRepository) is called with
    // the instance.
    this.dataRepositoryMembersInjector =
        DataRepository_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideSharedPrefRepositoryProvider,
            provideBackendServiceProvider);

    this.baseMvpActivityMembersInjector =
        BaseMvpActivity_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.baseMvpFragmentMembersInjector =
        BaseMvpFragment_MembersInjector.create(
            provideAnalyticsUtilsProvider,
            provideDataRepositoryProvider,
            provideSharedPrefRepositoryProvider);

    this.menuFragmentMembersInjector =
        MenuFragment_MembersInjector.create(provideAnalyticsUtilsProvider);

    // FlexibleOfferItem lists the repository provider before analytics, the reverse of
    // OffersAdapter, which matches its own injector's create signature.
    this.flexibleOfferItemMembersInjector =
        FlexibleOfferItem_MembersInjector.create(
            provideDataRepositoryProvider, provideAnalyticsUtilsProvider);
  }

  /**
   * Each inject method below only forwards to the matching injector; the target's injected fields
   * are unset until this call returns, so callers must invoke it before using them.
   */
  @Override
  public void inject(App application) {
    // Calling inject again on the same or a new App repeats the field assignment with the same
    // cached singletons, not fresh objects.
    appMembersInjector.injectMembers(application);
  }

  @Override
  public void inject(SignInActivity signInActivity) {
    signInActivityMembersInjector.injectMembers(signInActivity);
  }

  @Override
  public void inject(GetUserMsisdnInteractor getUserMsisdnInteractor) {
    getUserMsisdnInteractorMembersInjector.injectMembers(getUserMsisdnInteractor);
  }

  @Override
  public void inject(AuthInteractor authInteractor) {
    authInteractorMembersInjector.injectMembers(authInteractor);
  }

  /**
   * This fills members of a GetWebSsoInteractor the caller already holds; it does not touch the
   * instance cached in getWebSsoInteractorProvider unless that instance is passed in.
   */
  @Override
  public void inject(GetWebSsoInteractor getWebSsoInteractor) {
    getWebSsoInteractorMembersInjector.injectMembers(getWebSsoInteractor);
  }

  @Override
  public void inject(AuthWebSsoPresenter authWebSsoPresenter) {
    authWebSsoPresenterMembersInjector.injectMembers(authWebSsoPresenter);
  }

  @Override
  public void inject(MainPresenter mainPresenter) {
    mainPresenterMembersInjector.injectMembers(mainPresenter);
  }

  @Override
  public void inject(MainActivityPresenter mainActivityPresenter) {
    mainActivityPresenterMembersInjector.injectMembers(mainActivityPresenter);
  }

  @Override
  public void inject(SuccessPagePresenter successPagePresenter) {
    successPagePresenterMembersInjector.injectMembers(successPagePresenter);
  }

  @Override
  public void inject(OnboardingFragment onboardingFragment) {
    onboardingFragmentMembersInjector.injectMembers(onboardingFragment);
  }

  @Override
  public void inject(OffersAdapter offersAdapter) {
    offersAdapterMembersInjector.injectMembers(offersAdapter);
  }

  @Override
  public void inject(SubcategoriesAdapter subcategoriesAdapter) {
    subcategoriesAdapterMembersInjector.injectMembers(subcategoriesAdapter);
  }

  @Override
  public void inject(CategoriesAdapter categoriesAdapter) {
    categoriesAdapterMembersInjector.injectMembers(categoriesAdapter);
  }

  /**
   * Passing the repository obtained from provideDataRepositoryProvider here is what gives that
   * shared instance its analytics, preferences and backend members.
   */
  @Override
  public void inject(DataRepository dataRepository) {
    dataRepositoryMembersInjector.injectMembers(dataRepository);
  }

  /**
   * Base activity and base fragment have their own injectors, so a subclass injected through this
   * method gets only the members the base class declares.
   */
  @Override
  public void inject(BaseMvpActivity baseMvpActivity) {
    baseMvpActivityMembersInjector.injectMembers(baseMvpActivity);
  }

  @Override
  public void inject(BaseMvpFragment baseMvpFragment) {
    baseMvpFragmentMembersInjector.injectMembers(baseMvpFragment);
  }

  @Override
  public void inject(MenuFragment menuFragment) {
    menuFragmentMembersInjector.injectMembers(menuFragment);
  }

  /**
   * FlexibleOfferItem receives the shared repository and analytics; each item instance needs its
   * own inject call.
   */
  @Override
  public void inject(FlexibleOfferItem flexibleOfferItem) {
    flexibleOfferItemMembersInjector.injectMembers(flexibleOfferItem);
  }

  /**
   * Collects module instances before construction; only appModule has a setter, so the other four
   * modules are always the defaults built in build().
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private AppModule appModule;

    private InteractorModule interactorModule;

    private AnalyticsModule analyticsModule;

    private DataModule dataModule;

    private Builder() {}

    /**
     * Validates and fills modules, then constructs the component; each call makes a new component
     * with its own fresh set of singletons.
     */
    public AppComponent build() {
      // AppModule has no default because it supplies Context; for example, builder().build()
      // without appModule throws IllegalStateException whose message is AppModule's canonical name
      // followed by "must be set".
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Missing modules are created with no-arg constructors, so these four modules need no
      // outside input to build.
      if (analyticsModule == null) {
        this.analyticsModule = new AnalyticsModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (interactorModule == null) {
        this.interactorModule = new InteractorModule();
      }
      // Passing this lets the constructor read the now non-null module fields directly during
      // initialize.
      return new DaggerAppComponent(this);
    }

    /**
     * Returns the builder so calls chain, as in builder().appModule(m).build().
     */
    public Builder appModule(AppModule appModule) {
      // A null argument is rejected here with NullPointerException from checkNotNull, earlier than
      // the IllegalStateException that build() would raise.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
