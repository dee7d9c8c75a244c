/*
 * Builds MoshiJsonParser objects for Dagger, handing each one a lazy wrapper around the Moshi
 * provider instead of a Moshi instance.
 */
package com.elvelin.felis.core.networking.util;

import com.squareup.moshi.Moshi;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MoshiJsonParser_Factory implements Factory<MoshiJsonParser> {
  private final Provider<Moshi> moshiProvider;

  public MoshiJsonParser_Factory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public MoshiJsonParser get() {
    // DoubleCheck.lazy defers moshiProvider.get() until the parser first asks the Lazy for its
    // value, then keeps that result; each new parser gets its own Lazy.
    return newInstance(DoubleCheck.lazy(moshiProvider));
  }

  public static MoshiJsonParser_Factory create(Provider<Moshi> moshiProvider) {
    return new MoshiJsonParser_Factory(moshiProvider);
  }

  public static MoshiJsonParser newInstance(Lazy<Moshi> moshi) {
    return new MoshiJsonParser(moshi);
  }
}
