/*
 * Marker interface with no methods.
 */
package com.android.m6.guestlogin.listener;

public interface M6_ZaloTaskCompleted {
}
