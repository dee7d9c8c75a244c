/*
 * Implements ErrorReportingComponent. Calling factory().create(context) checks the Context for
 * null and builds a component whose one exposed method returns the list of
 * FelisErrorReportingProvider objects. The Context is wrapped in an InstanceFactory. The list
 * provider built on it is wrapped in DoubleCheck, so the list is built on the first request and
 * the same list is returned after that.
 */
package com.elvelin.felis.errorreporting.di;

import android.content.Context;

import com.elvelin.felis.errorreporting.FelisErrorReportingProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.List;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerErrorReportingComponent {
  private DaggerErrorReportingComponent() {
  }

  public static ErrorReportingComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements ErrorReportingComponent.Factory {
    @Override
    public ErrorReportingComponent create(Context context) {
      // Rejects a null Context here, before any provider is built.
      Preconditions.checkNotNull(context);
      return new ErrorReportingComponentImpl(context);
    }
  }

  private static final class ErrorReportingComponentImpl implements ErrorReportingComponent {
    private final ErrorReportingComponentImpl errorReportingComponentImpl = this;

    private Provider<Context> contextProvider;

    private Provider<List<FelisErrorReportingProvider>> provideErrorReportingProvidersProvider;

    private ErrorReportingComponentImpl(Context contextParam) {

      initialize(contextParam);

    }

    private void initialize(final Context contextParam) {
      // InstanceFactory returns this same Context object on every get().
      this.contextProvider = InstanceFactory.create(contextParam);
      // Wires ErrorReportingModule_ProvideErrorReportingProvidersFactory, not the Companion
      // variant, so the list comes from ErrorReportingModule.provideErrorReportingProviders.
      this.provideErrorReportingProvidersProvider = DoubleCheck.provider(ErrorReportingModule_ProvideErrorReportingProvidersFactory.create(contextProvider));
    }

    @Override
    public List<FelisErrorReportingProvider> getErrorReportingProviderList() {
      return provideErrorReportingProvidersProvider.get();
    }
  }
}
