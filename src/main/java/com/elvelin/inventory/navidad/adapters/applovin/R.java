package com.elvelin.inventory.navidad.adapters.applovin;

public final class R {
  private R() {}
}
