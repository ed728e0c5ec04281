/*
 * Static lookup tables that Moxy consults by class: presenter class to view-state provider, view
 * class to its presenter binders, and strategy class to a shared strategy instance. All three maps
 * are filled once in the static initializer and only read afterwards, and a class with no entry
 * yields null from every lookup. A new presenter or view that Moxy must handle needs its entries
 * added here.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenter;
import ru.telvolin.mtscashback.mvp.presenters.AuthWebSsoPresenterViewStateProvider;
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenter;
import ru.telvolin.mtscashback.mvp.presenters.MainActivityPresenterViewStateProvider;
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenter;
import ru.telvolin.mtscashback.mvp.presenters.SuccessPagePresenterViewStateProvider;
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity;
import ru.telvolin.mtscashback.ui.activities.AuthWebSsoActivity$$PresentersBinder;
import ru.telvolin.mtscashback.ui.activities.MainActivity;
import ru.telvolin.mtscashback.ui.activities.MainActivity$$PresentersBinder;
import ru.telvolin.mtscashback.ui.activities.RegisterSuccessActivity;
import ru.telvolin.mtscashback.ui.activities.RegisterSuccessActivity$$PresentersBinder;

/**
 * Moxy's registry, which its annotation processor would generate: the view-state provider of each
 * presenter, the presenters binders of each view and the strategy instances the view states use.
 */
public final class MoxyReflector {
  private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();

  private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();

  private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

  static {
    // Only these three presenters have providers; getViewState returns null for any other
    // presenter class.
    sViewStateProviders.put(AuthWebSsoPresenter.class, new AuthWebSsoPresenterViewStateProvider());
    sViewStateProviders.put(MainActivityPresenter.class, new MainActivityPresenterViewStateProvider());
    sViewStateProviders.put(SuccessPagePresenter.class, new SuccessPagePresenterViewStateProvider());

    sPresenterBinders.put(AuthWebSsoActivity.class,
        Collections.<Object>singletonList(new AuthWebSsoActivity$$PresentersBinder()));
    sPresenterBinders.put(MainActivity.class,
        Collections.<Object>singletonList(new MainActivity$$PresentersBinder()));
    sPresenterBinders.put(RegisterSuccessActivity.class,
        Collections.<Object>singletonList(new RegisterSuccessActivity$$PresentersBinder()));

    sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
    sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
  }

  public static Object getViewState(Class<?> presenterClass) {
    // Values are stored as Object, so a provider of the wrong type fails here with a
    // ClassCastException.
    ViewStateProvider viewStateProvider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
    if (viewStateProvider == null) {
      return null;
    }
    return viewStateProvider.getViewState();
  }

  /**
   * Returns null, not an empty list, for an unregistered view; each registered list is an
   * immutable singleton.
   */
  public static List<Object> getPresenterBinders(Class<?> delegated) {
    return sPresenterBinders.get(delegated);
  }

  /**
   * The same strategy instance is handed to every caller asking for that class.
   */
  public static Object getStrategy(Class<?> strategyClass) {
    return sStrategies.get(strategyClass);
  }
}
