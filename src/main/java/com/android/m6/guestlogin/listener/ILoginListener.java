/*
 * Single callback passing the integer id of a clicked item.
 */
package com.android.m6.guestlogin.listener;

public interface ILoginListener {
    void onClick(int id);
}
