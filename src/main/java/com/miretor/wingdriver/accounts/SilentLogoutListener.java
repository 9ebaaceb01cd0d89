/*
 * Single-method callback for a silent logout, which is handed the Runnable onAccountReady.
 */
package com.miretor.wingdriver.accounts;

public interface SilentLogoutListener {
    void logoutSilent(Runnable onAccountReady);
}
