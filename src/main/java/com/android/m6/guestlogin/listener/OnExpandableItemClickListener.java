/*
 * Click on an expandable item: its index, view and frame layout params.
 */
package com.android.m6.guestlogin.listener;

import android.view.View;
import android.widget.FrameLayout;

public interface OnExpandableItemClickListener {
    void onExpandableItemClickListener(int index, View view, FrameLayout.LayoutParams params);
}
