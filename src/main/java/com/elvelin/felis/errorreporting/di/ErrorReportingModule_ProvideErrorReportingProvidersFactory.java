/*
 * Supplies a List of FelisErrorReportingProvider by calling
 * ErrorReportingModule.provideErrorReportingProviders with a Context from its provider.
 * DaggerErrorReportingComponent wires this class, not the Companion variant, and wraps it in
 * DoubleCheck. Used on its own, it calls the module method on every get().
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
public final class ErrorReportingModule_ProvideErrorReportingProvidersFactory implements Factory<List<FelisErrorReportingProvider>> {
  private final Provider<Context> contextProvider;

  public ErrorReportingModule_ProvideErrorReportingProvidersFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public List<FelisErrorReportingProvider> get() {
    return provideErrorReportingProviders(contextProvider.get());
  }

  public static ErrorReportingModule_ProvideErrorReportingProvidersFactory create(
      Provider<Context> contextProvider) {
    return new ErrorReportingModule_ProvideErrorReportingProvidersFactory(contextProvider);
  }

  public static List<FelisErrorReportingProvider> provideErrorReportingProviders(Context context) {
    // A null return from the module method becomes a NullPointerException here, so the component's
    // DoubleCheck never caches a null list.
    return Preconditions.checkNotNullFromProvides(ErrorReportingModule.provideErrorReportingProviders(context));
  }
}
