/*
 * Moves a timestamp to today's date in the device's local time zone, keeping its hour, minute and
 * second; milliseconds become zero.
 */
package com.android.m6.utils;

import java.util.Date;

public class NotifyTimerConvert{
    public static long convert(long milliSeconds){
        Date dateRequest = new Date(milliSeconds);
        Date dateNow = new Date(System.currentTimeMillis());

        // E.g. an input of 22:15:30 yesterday gives 22:15:30 today, which may already lie before
        // now.
        Date currentDate = new Date(dateNow.getYear(),
                                dateNow.getMonth(),
                                dateNow.getDate(),
                                dateRequest.getHours(),
                                dateRequest.getMinutes(),
                                dateRequest.getSeconds());
        long newMilliSeconds = currentDate.getTime();
        return  newMilliSeconds;
    }
}
