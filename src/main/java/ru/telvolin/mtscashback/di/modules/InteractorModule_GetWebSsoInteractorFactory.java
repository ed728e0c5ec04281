/*
 * Lets Dagger obtain a GetWebSsoInteractor from the module's getWebSsoInteractor method, which
 * takes no arguments here.
 */
package ru.telvolin.mtscashback.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.telvolin.mtscashback.interactors.GetWebSsoInteractor;

public final class InteractorModule_GetWebSsoInteractorFactory
    implements Factory<GetWebSsoInteractor> {
  private final InteractorModule module;

  public InteractorModule_GetWebSsoInteractorFactory(InteractorModule module) {
    this.module = module;
  }

  @Override
  public GetWebSsoInteractor get() {
    // Each get call invokes the module method again. A null return fails with a
    // NullPointerException carrying the message below.
    return Preconditions.checkNotNull(
        module.getWebSsoInteractor(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<GetWebSsoInteractor> create(InteractorModule module) {
    return new InteractorModule_GetWebSsoInteractorFactory(module);
  }
}
