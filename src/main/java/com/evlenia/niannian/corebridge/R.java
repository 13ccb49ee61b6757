package com.evlenia.niannian.corebridge;

public final class R {
    private R() {
    }
}
