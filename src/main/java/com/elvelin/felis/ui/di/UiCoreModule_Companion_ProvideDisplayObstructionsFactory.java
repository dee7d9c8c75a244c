/*
 * Supplies a DisplayObstructions for a FragmentActivity by passing that activity to
 * UiCoreModule.Companion.provideDisplayObstructions.
 */
package com.elvelin.felis.ui.di;

import androidx.fragment.app.FragmentActivity;

import com.elvelin.felis.ui.obstructions.DisplayObstructions;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UiCoreModule_Companion_ProvideDisplayObstructionsFactory implements Factory<DisplayObstructions> {
  private final Provider<FragmentActivity> activityProvider;

  public UiCoreModule_Companion_ProvideDisplayObstructionsFactory(
      Provider<FragmentActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public DisplayObstructions get() {
    // Gets the activity anew on each call and builds no cached result.
    return provideDisplayObstructions(activityProvider.get());
  }

  public static UiCoreModule_Companion_ProvideDisplayObstructionsFactory create(
      Provider<FragmentActivity> activityProvider) {
    return new UiCoreModule_Companion_ProvideDisplayObstructionsFactory(activityProvider);
  }

  public static DisplayObstructions provideDisplayObstructions(FragmentActivity activity) {
    // A null from the module method raises a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(UiCoreModule.Companion.provideDisplayObstructions(activity));
  }
}
