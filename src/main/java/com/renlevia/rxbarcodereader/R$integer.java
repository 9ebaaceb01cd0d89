/*
 * Exposes a single integer resource identifier as a compile-time constant.
 */
package com.renlevia.rxbarcodereader;

public final class R$integer {
    public static final int google_play_services_version = 2131427344;

    private R$integer() {
    }
}
