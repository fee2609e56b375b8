/*
 * Four wallet outcome callbacks: success, cancelled, failure and still processing, none of them
 * carrying data.
 */
package com.android.m6.guestlogin.listener;

public interface SO6WalletListener {
    void onWalletSuccess();

    void onWalletCancelled();

    void onWalletFailure();

    void onWalletProcessing();
}
