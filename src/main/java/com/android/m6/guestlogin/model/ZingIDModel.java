/*
 * Plain holder for a user name and password pair, both public fields.
 */
package com.android.m6.guestlogin.model;

public class ZingIDModel {
	public String userName;
	public String passWord;
}
