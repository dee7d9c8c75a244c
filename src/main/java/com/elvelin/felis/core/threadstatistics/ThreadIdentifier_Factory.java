/*
 * Supplies ThreadIdentifier objects, which take no arguments; each get() or newInstance() call
 * builds a new one.
 */
package com.elvelin.felis.core.threadstatistics;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ThreadIdentifier_Factory implements Factory<ThreadIdentifier> {
  @Override
  public ThreadIdentifier get() {
    return newInstance();
  }

  public static ThreadIdentifier_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ThreadIdentifier newInstance() {
    return new ThreadIdentifier();
  }

  // Initialized once, when create() first reads it, so all callers share one factory.
  private static final class InstanceHolder {
    private static final ThreadIdentifier_Factory INSTANCE = new ThreadIdentifier_Factory();
  }
}
