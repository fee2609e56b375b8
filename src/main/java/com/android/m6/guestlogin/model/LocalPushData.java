/*
 * Parcelable value holding an id, a text content and a long timer, so it can be passed through a
 * Parcel. writeToParcel flattens all three into a three-element string array in the order id,
 * content, timer. The Parcel constructor, reached through CREATOR, parses them back in that same
 * order.
 */
package com.android.m6.guestlogin.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class LocalPushData implements Parcelable {
	String sContent;
	long timer;
	int mId;
	
	public LocalPushData(int id, String content, long time) {
		mId = id;
		sContent = content;
		timer = time;
	}
	
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public LocalPushData createFromParcel(Parcel in) {
            return new LocalPushData(in);
        }

        public LocalPushData[] newArray(int size) {
            return new LocalPushData[size];
        }
    };

    /**
     * Reads back the array written by writeToParcel, so its length must match the three entries
     * written. A non-numeric id or timer is logged and leaves that field at 0: for example,
     * ["x","hi","60"] gives id 0, content "hi" and timer 60.
     */
    public LocalPushData(Parcel in) {
        String data[] = new String[3];
        in.readStringArray(data);

        try {
            mId = Integer.parseInt(data[0]);
        } catch (NumberFormatException e) {
            Log.w("NumberFormatException: ", e.getMessage());
        }
        sContent = data[1];
        try {
        	timer = Long.parseLong(data[2]);
        } catch (NumberFormatException e) {
        	Log.w("NumberFormatException: ", e.getMessage());
        }
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		String[] data = {String.valueOf(mId), sContent, String.valueOf(timer)};
		dest.writeStringArray(data);
	}
	
    public String getContent() {
    	return sContent;
    }
    
    public void setContent(String content) {
    	sContent = content;
    }
    
    public long getTimer() {
    	return timer;
    }
    
    public void setTimer(long time) {
    	timer = time;
    }
    
    public int getId() {
    	return mId;
    }
    
    public void setId(int id) {
    	mId = id;
    }
}
