/*
 * Supplies a List of FelisErrorReportingProvider by calling
 * ErrorReportingModule.Companion.provideErrorReportingProviders with a Context taken from a
 * provider. Each get() reads the Context and calls the companion method again, with no caching. A
 * null result is turned into an exception instead of being passed on.
 */
package com.elvelin.felis.errorreporting.di;

import android.content.Context;

import com.elvelin.felis.errorreporting.FelisErrorReportingProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ErrorReportingModule_Companion_ProvideErrorReportingProvidersFactory implements Factory<List<FelisErrorReportingProvider>> {
  private final Provider<Context> contextProvider;

  public ErrorReportingModule_Companion_ProvideErrorReportingProvidersFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public List<FelisErrorReportingProvider> get() {
    return provideErrorReportingProviders(contextProvider.get());
  }

  // Only stores the provider; no list is built until get() is called.
  public static ErrorReportingModule_Companion_ProvideErrorReportingProvidersFactory create(
      Provider<Context> contextProvider) {
    return new ErrorReportingModule_Companion_ProvideErrorReportingProvidersFactory(contextProvider);
  }

  public static List<FelisErrorReportingProvider> provideErrorReportingProviders(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the companion method returns null,
    // so callers never receive a null list.
    return Preconditions.checkNotNullFromProvides(ErrorReportingModule.Companion.provideErrorReportingProviders(context));
  }
}
