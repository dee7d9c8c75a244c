package com.elvelin.inventory.api;

public final class R {

    private R() {}
}
