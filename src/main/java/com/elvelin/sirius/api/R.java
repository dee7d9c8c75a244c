package com.elvelin.sirius.api;

public final class R {
    private R() {
        // Empty Constructor
    }
}
