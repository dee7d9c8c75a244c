/*
 * Builds a DisplayObstructions for one Activity, using services taken from a FelisCoreComponent.
 * The factory checks both inputs and creates a component that keeps them. On each request the
 * component puts together a fresh DisplayObstructionsImpl. That object gets a
 * ChainObstructionsProvider over a list of three providers. Only the
 * AndroidApiObstructionsProvider is held once per component, so the impl and the chain share it.
 */
package com.elvelin.felis.ui.di;

import android.app.Activity;

import com.elvelin.felis.core.di.FelisCoreComponent;
import com.elvelin.felis.core.info.EnvironmentInfo;
import com.elvelin.felis.ui.obstructions.DisplayObstructions;
import com.elvelin.felis.ui.obstructions.DisplayObstructionsImpl;
import com.elvelin.felis.ui.obstructions.ObstructionProvider;
import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider;
import com.elvelin.felis.ui.obstructions.provider.AndroidApiObstructionsProvider_Factory;
import com.elvelin.felis.ui.obstructions.provider.ChainObstructionsProvider;
import com.elvelin.felis.ui.obstructions.provider.DefaultObstructionsProvider;
import com.elvelin.felis.ui.obstructions.provider.ManufacturerObstructionsProvider;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.List;

public final class DaggerDisplayObstructionsComponent {
  private DaggerDisplayObstructionsComponent() {
  }

  /**
   * Each call returns a new stateless Factory, so callers may hold it or ask again.
   */
  public static DisplayObstructionsComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements DisplayObstructionsComponent.Factory {
    @Override
    public DisplayObstructionsComponent create(FelisCoreComponent felisCoreComponent,
        Activity activity) {
      // Fails at once with a NullPointerException if either argument is null, rather than later
      // inside a provider method.
      Preconditions.checkNotNull(felisCoreComponent);
      Preconditions.checkNotNull(activity);
      return new DisplayObstructionsComponentImpl(felisCoreComponent, activity);
    }
  }

  private static final class DisplayObstructionsComponentImpl implements DisplayObstructionsComponent {
    private final FelisCoreComponent felisCoreComponent;

    private final Activity activity;

    private final DisplayObstructionsComponentImpl displayObstructionsComponentImpl = this;

    /**
     * Reads EnvironmentInfo from the core component each time it is asked; it is only the input to
     * the memoized provider below.
     */
    private Provider<EnvironmentInfo> getEnvironmentInfoProvider;

    /**
     * Wrapped in DoubleCheck, so the first get() builds the instance and every later get() on this
     * component returns that same object.
     */
    private Provider<AndroidApiObstructionsProvider> androidApiObstructionsProvider;

    private DisplayObstructionsComponentImpl(FelisCoreComponent felisCoreComponentParam,
        Activity activityParam) {
      this.activity = activityParam;
      this.felisCoreComponent = felisCoreComponentParam;
      initialize(felisCoreComponentParam, activityParam);
    }

    /**
     * Not cached: every call builds a new instance from the core component's current
     * EnvironmentInfo.
     */
    private ManufacturerObstructionsProvider manufacturerObstructionsProvider() {
      return new ManufacturerObstructionsProvider(Preconditions.checkNotNullFromComponent(felisCoreComponent.getEnvironmentInfo()));
    }

    private DefaultObstructionsProvider defaultObstructionsProvider() {
      return new DefaultObstructionsProvider(Preconditions.checkNotNullFromComponent(felisCoreComponent.getEnvironmentInfo()));
    }

    private List<ObstructionProvider> listOfObstructionProvider() {
      // Arguments go in a fixed order: config, Android API provider, manufacturer provider,
      // default provider. The module method decides how the list is built from them.
      return DisplayObstructionsModule_Companion_ProvideObstructionProvidersListFactory.provideObstructionProvidersList(Preconditions.checkNotNullFromComponent(felisCoreComponent.getConfig()), androidApiObstructionsProvider.get(), manufacturerObstructionsProvider(), defaultObstructionsProvider());
    }

    private ChainObstructionsProvider chainObstructionsProvider() {
      return new ChainObstructionsProvider(listOfObstructionProvider());
    }

    private DisplayObstructionsImpl displayObstructionsImpl() {
      // androidApiObstructionsProvider.get() runs here and again inside
      // chainObstructionsProvider(); because of DoubleCheck both calls yield one instance.
      return new DisplayObstructionsImpl(activity, Preconditions.checkNotNullFromComponent(felisCoreComponent.getDefaultCoroutineScope()), Preconditions.checkNotNullFromComponent(felisCoreComponent.getDefaultDispatcher()), androidApiObstructionsProvider.get(), chainObstructionsProvider());
    }

    private void initialize(final FelisCoreComponent felisCoreComponentParam,
        final Activity activityParam) {
      this.getEnvironmentInfoProvider = new GetEnvironmentInfoProvider(felisCoreComponentParam);
      // Must run from the constructor before any provider method, since those methods read
      // androidApiObstructionsProvider.
      this.androidApiObstructionsProvider = DoubleCheck.provider(AndroidApiObstructionsProvider_Factory.create(getEnvironmentInfoProvider));
    }

    @Override
    public DisplayObstructions getDisplayObstructions() {
      // Not scoped: two calls return two separate DisplayObstructionsImpl objects and two chains,
      // which share only the Android API provider.
      return displayObstructionsImpl();
    }

    private static final class GetEnvironmentInfoProvider implements Provider<EnvironmentInfo> {
      private final FelisCoreComponent felisCoreComponent;

      GetEnvironmentInfoProvider(FelisCoreComponent felisCoreComponent) {
        this.felisCoreComponent = felisCoreComponent;
      }

      @Override
      public EnvironmentInfo get() {
        // A null EnvironmentInfo from the core component raises a NullPointerException here, not
        // in the provider that gets it.
        return Preconditions.checkNotNullFromComponent(felisCoreComponent.getEnvironmentInfo());
      }
    }
  }
}
