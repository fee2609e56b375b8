/*
 * Single callback asking the game to force guest-account protection.
 */
package com.android.m6.guestlogin.listener;

public interface IForceRGAListener {
    void onForceProtectGuestAccount();
}
