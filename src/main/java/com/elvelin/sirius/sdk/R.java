package com.elvelin.sirius.sdk;

public final class R {
    private R() {
        // Empty Constructor
    }
}
